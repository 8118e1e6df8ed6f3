/*
 * Runs one HTTP request on an AsyncTask worker thread and reports the outcome to a TokenListener.
 * Subclasses supply the base URL, path, method, optional headers, a body entity and a response
 * parser. doInBackground calls executeRequest, which calls performRequest to connect, send and
 * read, and then calls parseResponse. executeRequest turns each failure into an
 * ErroConexaoException in the exception field and returns -1, or it returns 0 on success.
 * onPostExecute uses that code to pick onSuccess or onFailure, and the listener can then read the
 * response, body, statusCode and result fields filled along the way.
 */
package app.parking.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public abstract class BaseRequestTask extends AsyncTask<Void, Void, Integer> {

  /**
   * Reads the whole stream into memory one byte at a time, then decodes it as text. Gzip data is
   * inflated first and read as UTF-8, while plain data uses the platform default charset.
   */
  public static String readStream(BufferedInputStream in) throws IOException {
    in = new BufferedInputStream(in, 8192);
    ByteArrayBuffer baf = new ByteArrayBuffer(1024);
    int current = 0;

    while ((current = in.read()) != -1) {
      baf.append((byte) current);
    }

    // A gzip header begins with bytes 0x1f 0x8b. Combined little-endian they give 0x1f | 0x8b00 =
    // 0x8b1f, the value of GZIP_MAGIC, so only data of two or more bytes with that start is
    // inflated.
    byte[] data = baf.toByteArray();

    //Verifica se o conteúdo do stream possui compactação gzip.
    boolean isGZIP = data.length >= 2
        && GZIPInputStream.GZIP_MAGIC == (((int) data[0] & 0xff) | ((data[1] << 8) & 0xff00));

    String response = null;

    if(isGZIP)  {
      GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(data));
      try {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((current = gis.read()) != -1) {
          bos.write(current);
        }
        bos.close();
        response = new String(bos.toByteArray(), "UTF-8");
      } catch (IOException ex) {
        // A decompression failure is logged and passed on to the caller.
        ex.printStackTrace();
        throw ex;
      } finally {
        gis.close();
      }
    } else {
      response = new String(data);
    }

    return response;
  }

  public BaseRequestTask(Context context, TokenListener listener) {
    this.listener = listener;
    this.context = context;
  }

  public abstract String getBaseUrl();

  /**
   * By default no extra headers are sent, because applyHeaders returns early on null.
   */
  public Map<String, String> getHeaders() {
    return null;
  }

  public abstract HttpEntity getEntity();

  public abstract String getMethod();

  public abstract String getPath();

  public abstract Object parseResponse(String response) throws ErroConexaoException, JSONException;

  public ErroConexaoException exception;

  public Object result;

  public String response;

  /**
   * Returns an empty string until executeRequest stores a success body, or performRequest stores
   * error-stream text.
   */
  public String getResponse() {
    if (response != null) {
      return response;
    }

    return "";
  }

  public TokenListener listener;

  public String body;

  /**
   * Stays 0 until performRequest reads a response code.
   */
  public Integer statusCode = Integer.valueOf(0);

  public Context context;

  /**
   * Each gateway URL getter returns null when the framework instance or that garage's
   * configuration is missing.
   */
  public final String getNeposUrl() {
    if (MBFrameworkEstacionamento.getInstance(context) == null || MBFrameworkEstacionamento.getInstance(context).getMBGaragemNepos() == null) {
      return null;
    } else
      return MBFrameworkEstacionamento.getInstance(context).getMBGaragemNepos().getUrlGateway();
  }

  public final String getWpsUrl() {
    if (MBFrameworkEstacionamento.getInstance(context) == null || MBFrameworkEstacionamento.getInstance(context).getMBGaragemWPS() == null) {
      return null;
    } else
      return MBFrameworkEstacionamento.getInstance(context).getMBGaragemWPS().getUrlGateway();
  }

  public final String getLinkcUrl() {
    if (MBFrameworkEstacionamento.getInstance(context) == null || MBFrameworkEstacionamento.getInstance(context).getMBGaragemLinkc() == null)
      return null;
    else
      return MBFrameworkEstacionamento.getInstance(context).getMBGaragemLinkc().url;
  }

  public final int getStatusCode() {
    return statusCode;
  }

  public String getBody() {
    if (body != null) {
      return body;
    }

    return "";
  }

  /**
   * Joins base URL and path with no separator, so one of them must carry the slash between them.
   */
  public String buildUrl() {
    return getBaseUrl() + getPath();
  }

  @Override
  public final void onCancelled() {}

  /**
   * An AsyncTask runs only once, so calling start a second time on the same task throws
   * IllegalStateException.
   */
  public void start() {
    this.execute();
  }

  /**
   * Called between request stages so that a cancel stops the work early. executeRequest records
   * the -800 error and returns -1.
   */
  public final void checkCancelled() throws ErroConexaoException {
    if (this.isCancelled()) {
      throw new ErroConexaoException(this.context, -800);
    }
  }

  /**
   * Maps only 401, 404 and 500 to errors. For any other code it returns normally, and
   * performRequest ends in its final generic exception, which executeRequest records as -500. For
   * example, a 403 passes here, reaches the last throw, and is reported as -500.
   */
  public void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
    if (statusCode == 401) {
      throw new ErroConexaoException(this.context, -401);
    }

    if (statusCode == 404) {
      throw new ErroConexaoException(this.context, -404);
    }

    if (statusCode == 500) {
      throw new ErroConexaoException(this.context, -500);
    }
  }

  /**
   * The IOException subclasses are caught before IOException itself, since Java rejects a subclass
   * catch placed after its superclass. FileNotFoundException gives -1002 and a socket timeout
   * gives -408.
   */
  public final Integer executeRequest() {
    try {
      response = performRequest();
      result = parseResponse(response);
      return 0;
    } catch (ErroConexaoException e) {
      e.printStackTrace();
      exception = e;
      return -1;
    } catch (JSONException e) {
      e.printStackTrace();
      exception = new ErroConexaoException(context, -1001);
      return -1;
    } catch (FileNotFoundException fnfEx) {
      fnfEx.printStackTrace();
      exception = new ErroConexaoException(context, -1002);
      return -1;
    } catch (SocketTimeoutException e) {
      e.printStackTrace();
      exception = new ErroConexaoException(context, -408);
      return -1;
    } catch (IOException e) {
      e.printStackTrace();

      // A general I/O failure is sorted by connectivity. With a connected active network it counts
      // as a server error, -500; otherwise it counts as no connection, -1000.
      ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = cm.getActiveNetworkInfo();

      if (info != null && info.isConnected()) {
        exception = new ErroConexaoException(context, -500);
      } else {
        exception = new ErroConexaoException(context, -1000);
      }

      return -1;
    } catch (Exception e) {
      e.printStackTrace();
      exception =  new ErroConexaoException(context, -500);
      return -1;
    }
  }

  /**
   * inicia a requisicao corrente
   * @param params parametros da requisicao (nao utilizados)
   * @return resultado da requisicao
   */
  @Override
  public final Integer doInBackground(Void... params) {
    // Runs on the AsyncTask worker thread; the returned code goes to onPostExecute on the main
    // thread.
    return executeRequest();
  }


  /**
   * executa a requisição corrente e retorna sua resposta
   * @return String da resposta
   */
  public final String performRequest() throws Exception {
    URL url = null;

    HttpURLConnection urlConnection = null;
    BufferedInputStream in = null;

    try {
      url = new URL(buildUrl());
    } catch (IOException e) {
      throw e;
    }

    try {

      urlConnection = (HttpURLConnection) url.openConnection();

      if (urlConnection != null) {
        // Allows 60 seconds to connect and 120 seconds to read. A read timeout surfaces as
        // SocketTimeoutException and becomes -408.
        urlConnection.setConnectTimeout(60000);
        urlConnection.setReadTimeout(120000);
        urlConnection.setDoInput(true);
        urlConnection.setRequestMethod(getMethod());
        urlConnection.setUseCaches(true);

        // Headers must be set before getOutputStream or getResponseCode opens the connection,
        // because request properties can't be changed once connected.
        applyHeaders(urlConnection);
        checkCancelled();

        if (getMethod().equals("GET") || getMethod().equals("DELETE")) {
          urlConnection.setDoOutput(false);
        } else {
          urlConnection.setDoOutput(true);

          // enviar dados quando o metodo nao for GET ou DELETE
          checkCancelled();
          writeBody(urlConnection.getOutputStream());
        }

        checkCancelled();

        // If reading the code throws, it is read again. Only a 401 is let through, so checkStatus
        // can report it as -401; any other code rethrows the original error.
        try {
          statusCode = urlConnection.getResponseCode();
        } catch (IOException e) {
          statusCode = urlConnection.getResponseCode();
          if(statusCode != 401){
            throw e;
          }
        }

        List cookies = (List)urlConnection.getHeaderFields().get("Set-Cookie");
        if ((cookies != null) && (cookies.size() > 0)) {
          String sessionId = (String)cookies.get(0);

        }

        checkCancelled();

        // Codes 200, 201, 203 and 208 return the body. Any other code reads the error stream into
        // response before checkStatus runs, and that stream can be null when the server sent no
        // body.
        switch (statusCode) {
          case HttpURLConnection.HTTP_OK:
          case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
          case HttpURLConnection.HTTP_CREATED:
          case 208:



            String responseString;
            in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
            responseString = readStream(in);
            return responseString;
          default:


            String errorString = "";
            if(urlConnection.getErrorStream() != null) {
              in = new BufferedInputStream(urlConnection.getErrorStream(), 8192);

              errorString = readStream(in);
            }
            response = errorString;
            checkStatus(statusCode, errorString);
        }
      } else {
        throw new Exception("Objeto da conexão está nulo.");
      }
    } catch (IOException e) {
      throw e;
    } finally {
      // Runs on both return and throw, so the stream is closed and the connection released on
      // every path.
      if (in != null) {
        in.close();
      }

      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }

    // Reached only when checkStatus lets a non-success code pass.
    throw new Exception();
  }

  /**
   * Each entry goes through setRequestProperty, which replaces any earlier value for the same key.
   */
  public final void applyHeaders(HttpURLConnection urlConnection) {
    Iterator<Map.Entry<String, String>> iterator;
    Map<String, String> headers = this.getHeaders();
    if (headers == null) {
      return;
    }

    iterator = headers.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, String> entry = iterator.next();
      urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Converts the entity to UTF-8 text and keeps it in body so getBody can show what was sent. It
   * then writes the text and closes both the writer and the stream; a null entity writes nothing.
   */
  public final void writeBody(OutputStream outputStream) throws IOException {
    HttpEntity entity;

    entity = getEntity();
    if (entity == null) {
      return;
    }

    body = EntityUtils.toString(entity, "UTF-8");

    if (body == null) {
      return;
    }

    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
    bw.write(body);
    bw.flush();
    bw.close();
    outputStream.close();
  }

  /**
   * metodo de callback executado após o termino da doInBackground
   * @param resultado resultado da requisicao
   */
  @Override
  public final void onPostExecute(Integer resultado) {
    if (listener == null) {
      return;
    }

    // The listener receives the task itself, so it can read result, exception, statusCode and
    // response.
    if (resultado.intValue() == 0) {
      listener.onSuccess(this);
    } else {
      listener.onFailure(this);
    }
  }
}
