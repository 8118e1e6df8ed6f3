/*
 * Fetches the offers of one store with a GET to "/lojas/<id>/ofertas.json" and returns them as a
 * List of Offer. Each array element wraps its data in an "oferta" object. When that object holds a
 * non-null "loja", a Store2 is built from it and attached to the offer.
 */
package app.api.request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model2.Offer;
import app.model2.Store2;

public final class StoreOffersRequest extends CookieRequest {
	/**
	 * Must be non-null with a valid id when getPath runs.
	 */
	public Store2 store;

	public StoreOffersRequest(RequestListener listener, Store2 store, String cookie) {
		super(listener, cookie);
		this.store = store;
	}


	@Override public String getPath() {
		String path = "/lojas/" + store.id + "/ofertas.json";
		return path;
	}

	@Override public String getMethod() {
		return "GET";
	}

	@Override public HttpEntity getEntity() {
		return null;
	}

	@Override public Object parseResponse(String response) throws JSONException {
		JSONArray jsonArray = new JSONArray(response);

		List<Offer> offers = new ArrayList<Offer>();
		{
			for (int i = 0; i < jsonArray.length(); i++) {
				// Every element must contain "oferta"; if one lacks it, the whole parse fails with
				// JSONException.
				JSONObject jsonObject = jsonArray.getJSONObject(i).getJSONObject("oferta");

				Offer o = new Offer(jsonObject);
				if (!jsonObject.isNull("loja")) {
					JSONObject jLoja = jsonObject.getJSONObject("loja");
					Store2 loja = new Store2(jLoja);
					// Offers without "loja" keep the store the Offer constructor gave them; the
					// requesting store is not filled in.
					o.store = loja;
				}

				offers.add(o);
			}
		}

		return offers;
	}
}
