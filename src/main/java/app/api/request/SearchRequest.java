/*
 * Sends the user's search text as a GET to /busca.json and turns the reply into a list of
 * OptionGroup sections, with caching turned off. The reply is an array of sections, each with a
 * "grupo" key and a "resultados" array; parseResponse builds one OptionItem per result and chooses
 * the model class for its data from the group key. sectionNames maps group keys to localized
 * titles and is filled once in the constructor from the application context. parseResponse and
 * buildStore share currentObject: parseResponse sets it for each result before buildStore reads
 * it, so buildStore depends on being called from that loop.
 */
package app.api.request;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.Coupon;
import app.model2.Espetaculo;
import app.model2.Event;
import app.model2.Floor;
import app.model2.Movie;
import app.model2.Offer;
import app.model2.OptionGroup;
import app.model2.OptionItem;
import app.model2.Promotion;
import app.model2.Store2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe que realiza a busca por uma string do usuário.
 */
public final class SearchRequest extends CookieRequest {

	public String query;
	public HashMap<String, String> sectionNames;
	public JSONObject currentObject;

	public SearchRequest(RequestListener rl, String query, String sessionId) {
		super(rl, sessionId);

		this.query = query;
		
		// Lookups in this map are case-sensitive, even though parseResponse ignores case when it
		// matches the fixed keys to choose a model class.
		this.sectionNames = new HashMap<String, String>();
		this.sectionNames.put("eventos", RalratroPlazaApplication.appContext.getString(R.string.secao_eventos));
		this.sectionNames.put("servicos", RalratroPlazaApplication.appContext.getString(R.string.secao_servicos_do_shopping));
		this.sectionNames.put("filmes", RalratroPlazaApplication.appContext.getString(R.string.secao_cinema));
		this.sectionNames.put("lojas", RalratroPlazaApplication.appContext.getString(R.string.secao_lojas));
		this.sectionNames.put("alimentacao", RalratroPlazaApplication.appContext.getString(R.string.secao_alimentacao));
		this.sectionNames.put("ofertas", RalratroPlazaApplication.appContext.getString(R.string.secao_vitrine));
		this.sectionNames.put("promos", RalratroPlazaApplication.appContext.getString(R.string.secao_promocoes));
		this.sectionNames.put("espetaculos",  RalratroPlazaApplication.appContext.getString(R.string.secao_teatro));
		this.sectionNames.put("cupom", RalratroPlazaApplication.appContext.getString(R.string.secao_cupons));
		this.sectionNames.put(RalratroPlazaApplication.appContext.getString(R.string.area_alimentacao_expansao), RalratroPlazaApplication.appContext.getString(R.string.secao_area_alimentacao_expansao));
		this.sectionNames.put(RalratroPlazaApplication.appContext.getString(R.string.area_loja_expansao), RalratroPlazaApplication.appContext.getString(R.string.secao_area_lojas_expansao));
	}

	@Override
	public final String getPath() {
		StringBuilder path = new StringBuilder();
		String encodestring = "";
		try {
			// URLEncoder uses form encoding, so spaces become '+': "cafe bar" gives
			// termo=cafe+bar. If encoding throws, encodestring stays empty and the path ends in
			// termo=.
			encodestring = URLEncoder.encode(this.query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		path.append(String.format("/busca.json?termo=%s", encodestring));
		return path.toString();
	}
	
	@Override
	public final String getMethod() {
		return "GET";
	}
	
	@Override
	public final HttpEntity getEntity() {
		return null;
	}

	@Override
	public final Object parseResponse(String response) {
		try {
			JSONArray jsonResultList = new JSONArray(response);
			ArrayList<OptionGroup> optionsList = new ArrayList<OptionGroup>();
			
			for (int i = 0; i < jsonResultList.length(); i++) {
				JSONObject jsonSectionResult = jsonResultList.getJSONObject(i);
				OptionGroup option = new OptionGroup();
				
				JSONArray jsonResults = jsonSectionResult.getJSONArray("resultados");
				for (int j = 0; j < jsonResults.length(); j++) {
					OptionItem optionItem = new OptionItem();
					
					JSONObject jsonResult = jsonResults.getJSONObject(j);
					
					// Reset for every result, so a result without "objeto" does not reuse the
					// previous result's object.
					currentObject = null;
			        if (!jsonResult.isNull("objeto")) {
			        	currentObject = jsonResult.getJSONObject("objeto");
			        }
					
					// These three keys are required; a missing one throws and aborts the whole
					// parse.
					optionItem.label = jsonResult.getString("titulo");
					
					optionItem.key = jsonResult.getString("subtitulo");
					
					optionItem.value = jsonResult.getString("id");
					
					// The item description is the localized title when the group is known, and the
					// raw group key otherwise; an unknown "xyz" stays "xyz".
					String description = jsonSectionResult.getString("grupo");
					if(sectionNames.get(description) != null) {
						description = sectionNames.get(jsonSectionResult.getString("grupo"));
					}
					
					optionItem.description = description;
					
					// Fixed group keys are matched ignoring case; lojas and alimentacao, like the
					// two expansion areas below, build a Store2 with its floors through
					// buildStore.
					if (currentObject != null) {
						String sectionName = jsonSectionResult.getString("grupo");
						
						if (sectionName.equalsIgnoreCase("eventos")) {
							optionItem.data = new Event(currentObject);
						}
						else if (sectionName.equalsIgnoreCase("filmes")) {
							optionItem.data = new Movie(currentObject);
						}
						else if (sectionName.equalsIgnoreCase("lojas") || sectionName.equalsIgnoreCase("alimentacao")) {
							optionItem.data = buildStore();
						}
						else if (sectionName.equalsIgnoreCase("ofertas")) {
							Offer offer = new  Offer(currentObject);
							if (!currentObject.isNull("loja")) {
					        	JSONObject jsonStore = currentObject.getJSONObject("loja");
					        	offer.store = new Store2(jsonStore);
					        }
							optionItem.data = offer;
						}
						else if (sectionName.equalsIgnoreCase("promos")) {
							Promotion promo = new  Promotion(currentObject);
							if (!currentObject.isNull("loja")) {
					        	JSONObject jsonStore = currentObject.getJSONObject("loja");
					        	promo.store = new Store2(jsonStore);
					        }
							optionItem.data = promo;
						}
						else if (sectionName.equalsIgnoreCase("espetaculos")) {
							optionItem.data = new Espetaculo(currentObject);
						}
						else if (sectionName.equalsIgnoreCase("cupom") && RalratroPlazaApplication.isCouponEnabled()) {
							Coupon coupon = new Coupon(currentObject);
				            
					        if (!currentObject.isNull("loja")) {
					        	JSONObject jsonStore = currentObject.getJSONObject("loja");
					        	coupon.store = new Store2(jsonStore);
					        }
					        optionItem.data = coupon;
						}
						else if (sectionName.equals(RalratroPlazaApplication.appContext.getString(R.string.area_loja_expansao)) || sectionName.equals(RalratroPlazaApplication.appContext.getString(R.string.area_alimentacao_expansao))) {
							optionItem.data = buildStore();
						}
					}
					
					// nao devemos exibir itens sem objeto, exceto os servicos.
					if(optionItem.data == null) {
						// A servicos item is kept even without data, so consumers may see a null
						// data for it; items from every other group are dropped through continue.
						String actualSectionName = jsonSectionResult.getString("grupo");
							
						if(!actualSectionName.equalsIgnoreCase("servicos")) {
							continue;
						}
					}
					
					option.options.add(optionItem);
				}
				
				// A section is added only if at least one item survived; its title is null when
				// the group key is absent from sectionNames, whereas the item description falls
				// back to the raw key.
				if(option.options != null && option.options.size() > 0) {
					option.title = sectionNames.get(jsonSectionResult.getString("grupo"));
					optionsList.add(option);
				}
				
			}
			
			return optionsList;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	@Override
	public final boolean useCache() {
		// Em qualquer caso, faremos essa requisicao sem cache.
		return false;
	}
	
	/**
	 * Builds a Store2 from currentObject, which must hold a "pisos" array. Every floor is added,
	 * but latitude, longitude and floorId come only from the first floor whose geolocalizacao is
	 * not null; for floors [A without location, B with, C with], floorId is B's id and C's
	 * location is ignored.
	 */
	public final Store2 buildStore() {
		try {
			Store2 store = new Store2(currentObject);
	    	
	        ArrayList<Floor> floors = new ArrayList<Floor>();
	        JSONArray jsonFloors = currentObject.getJSONArray("pisos");
	        boolean foundLocation = false;
	        for (int i = 0; i < jsonFloors.length(); i++) {
	            JSONObject jsonFloor = jsonFloors.getJSONObject(i).getJSONObject("piso");
	            Floor floor = new Floor(jsonFloor);
	            floors.add(floor);
	            if(!foundLocation) { 
	            	if(jsonFloor.isNull("geolocalizacao") == false) {
	            		JSONObject jsonLocation = jsonFloor.getJSONObject("geolocalizacao");
	            		if(jsonLocation.isNull("latitude") == false) {
	            			store.latitude = (float) jsonLocation.getDouble("latitude");
	            		}
	            		if(jsonLocation.isNull("longitude") == false) {
	            			store.longitude = (float) jsonLocation.getDouble("longitude");
	            		}
	            		// floorId is set even when both coordinates are null, because only
	            		// geolocalizacao itself is checked.
	            		store.floorId = jsonFloor.getInt("id");
	            		foundLocation = true;
	            	}
	            }
	        }
	        
	        store.floors = floors;
	        return store;
		} catch (Throwable e) {
			// JSON errors, such as a missing "pisos" or "id", are rethrown unchanged and end
			// parseResponse as well.
			throw sneakyThrow(e);
		}
	}

	/** Relanca a excecao sem precisar declara-la. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast throws the original throwable unchanged; the return type only lets
		// callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
