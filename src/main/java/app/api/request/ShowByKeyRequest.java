/*
 * Looks up a show by its key and returns an Espetaculo built from the reply's "espetaculo" object.
 * It reuses everything from EventRequest2 except the path and the parsing.
 */
package app.api.request;

import app.model2.Espetaculo;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShowByKeyRequest extends EventRequest2 {
	public ShowByKeyRequest(RequestListener listener, String chave, String cookie) {
		super(listener, chave, cookie);
	}

	@Override public String getPath() {
		// key is the field inherited from EventRequest2, set from the chave passed to the
		// constructor.
		return "/api/v1/espetaculos/chave/" + key + ".json";
	}

	@Override public Object parseResponse(String response) throws JSONException {
		JSONObject o = new JSONObject(response).getJSONObject("espetaculo");
		Espetaculo espetaculo = new Espetaculo(o);
		return espetaculo;
	}
}
