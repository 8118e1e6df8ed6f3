package app.api.request;

import android.os.Handler;
import android.os.Message;

import app.model2.News;
import br.com.ralratro.mobitsplaza.ListarNoticiasActivity.NoticiasHandler;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Responsible for performing the news query and parsing the XML (called in a separated thread)
 * 
 */
public final class NewsFetchThread extends Thread {
	
	/**
	 * 0 means success. Failures set a negative code: -700 for XML or parser setup errors, -1002
	 * when the file is not found, -600 for a bad URL, and -500 for any other I/O or unexpected
	 * error.
	 */
	public int resultCode;
	public Handler handler;
	public boolean running = false;
	
	public NewsFetchThread( NoticiasHandler handler) {
		this.handler = handler;
		resultCode = 0;
	}
	
	/**
	 * The switch has only a default branch, so every environment gets the same news URL.
	 */
	public static String getNewsUrl(){
		switch( BaseRequest.environment ){
		default:
			return RalratroPlazaApplication.getBaseUrl() + "/noticias.xml";
		}
	}

	@Override
	public final void run() {
		ArrayList<News> items = null;
		try {
			NewsXmlParser xp = new NewsXmlParser();
			items = xp.obterPromocoes(getNewsUrl());
			resultCode = 0;
			
		} catch (SAXException e) {
			e.printStackTrace();
			resultCode = -700;
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			resultCode = -1002;
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			resultCode = -600;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			resultCode = -700;
			
		} catch (IOException e) {
			// FileNotFoundException and MalformedURLException are IOExceptions, so their catches
			// must stay above this one or they could never be reached.
			e.printStackTrace();
			resultCode = -500;
			
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = -500;
		}
		// A message is sent on every path. On any failure obj is null, so the receiver can tell a
		// failure only from the null list or from resultCode.
		Message m = handler.obtainMessage();
		m.obj = items;
		handler.sendMessage(m);

	}
	
	/**
	 * Handles search for XML file containing news
	 */
	public static final class NewsXmlParser extends DefaultHandler {
		
		public ArrayList<News> items = new ArrayList<News>();
		
		public StringBuffer textBuffer = new StringBuffer();
		
		public boolean insideItem=false; //set once an item element has started
		public News corrente = new News(); //News currently being read
		
		public int contador=0; //counter for the number of read items

		
		/**
		 * Returns a list with News initialized from the XML
		 * @param url The XML URL
		 * @return A list with parsed items
		 * @throws SAXException
		 * @throws IOException
		 * @throws ParserConfigurationException
		 */
		public final ArrayList<News> obterPromocoes(String url) throws SAXException, IOException, ParserConfigurationException {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// endElement matches local names ("encoded" of content:encoded), which a parser reports only with namespaces on
			spf.setNamespaceAware(true);
			// não resolve entidades externas do XML
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException | ParserConfigurationException e) {
				// parser sem suporte a essas opções
			}
	         SAXParser sp = spf.newSAXParser();
	         
	         URL obj = new URL(url);
	        
	     	HttpURLConnection con = (HttpURLConnection) obj.openConnection();
	     	
	     	if (con == null)
	 			throw new MalformedURLException("URL retornou conexão nula.");
	     	// Caching must be on so the only-if-cached request below can be answered from the
	     	// cache when offline.
	     	con.setUseCaches(true);
			con.setRequestProperty("MP_API_KEY", RalratroPlazaApplication.getServerApiKey());
	 		//Sem rede, usa apenas o cache
	 		if( ! RalratroPlazaApplication.isNetworkConnected()){
	 			con.setRequestProperty("Cache-Control", "only-if-cached");
	 			// addRequestProperty keeps both Cache-Control values. max-stale is 60*60*24*28 =
	 			// 2,419,200 seconds.
	 			con.addRequestProperty("Cache-Control", "max-stale=" + 60 * 60 * 24 * 28); //4 semanas
	 		}
	     	
	         InputStream is = null;
	         try {
	        	 is = new BufferedInputStream(con.getInputStream(), 8192);
	        	 sp.parse(is, this);
	         } finally {
	        	 if (is != null) {
	        		 try {
	        			 is.close();
	        		 } catch (IOException e) {
	        			 e.printStackTrace();
	        		 }
	        	 }
	        	 con.disconnect();
	         }
	         
	         return items;
		}
		
		//parsing events configuration (pick up tags)
		@Override
		public final void characters(char[] ch, int start, int length) {
			// This can be called several times for one text node, so text is appended. The buffer
			// is reset in startElement, so at endElement it holds the text since the last opening
			// tag.
			textBuffer.append(new String(ch, start, length));
		}
		
		@Override
		public final void endElement(String uri, String localName, String qName) {
			//pick up news entry title
			if (localName.equalsIgnoreCase("title")) {
				// contador <= 15 lets counts 0 through 15 pass, so at most 16 items are kept.
				// After that their fields are ignored.
				if (insideItem && contador <= 15)
	            	   corrente.titulo = textBuffer.toString();
				
			//pick up news entry introduction image URL
			} else if (localName.equalsIgnoreCase("introductionImage")) {
				if (insideItem && contador <= 15)
					corrente.imageUrl = textBuffer.toString();
				
			//pick up news entry description
			} else if (localName.equalsIgnoreCase("description")) {
				if (insideItem && contador <= 15)
	            	   corrente.description = textBuffer.toString();
				
			//pick up news entry content:encoded
			} else if (localName.equalsIgnoreCase("encoded")) {
				if (insideItem && contador <= 15)
	            	   corrente.corpo = textBuffer.toString();
			//pick up news entry publish date
			} else if (localName.equalsIgnoreCase("pubDate")) {
				if (insideItem && contador <= 15){
					// Locale.US lets English day and month names parse on any device locale. If
					// parsing fails, publishDate is set to null.
					DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
					Date date = null;
					try {
						date = dateFormat.parse(textBuffer.toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					corrente.data = date;;
					
				}
			//pick up link to the item on the web
			} else if (localName.equalsIgnoreCase("link")) {
				if (insideItem && contador <= 15){
	            	   corrente.url = textBuffer.toString();
				}
			}
			
			//pick up newsfeed items
			if (localName.equalsIgnoreCase("item")) {
				if (insideItem && contador <= 15) {
					items.add(corrente);
					// A fresh News is created after each stored item, so the next item starts with
					// empty fields.
					corrente = new News();
					contador++;
				}
			}

			
		}

		@Override
		public final void startElement(String uri, String localName, String qName, Attributes attributes) {
			textBuffer = new StringBuffer();
			
			if (localName.equalsIgnoreCase("item"))
				insideItem = true;
		}

	}

}
