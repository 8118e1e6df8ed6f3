/*
 * Fetches the signed-in customer's profile with an uncached GET to "/conta/me.json" and builds a
 * Customer from the reply's "cliente" object. Caching is turned off so each call returns the
 * current account data.
 */
package app.api.request;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.model2.Customer;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileRequest extends CookieRequest {
	public ProfileRequest(RequestListener listener, String cookie) {
		super(listener, cookie);
	}

	@Override public Integer doInBackground(Void... params) {
		return super.doInBackground(params);
	}

	@Override public void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}

	@Override public boolean useCache() {
		return false;
	}

	@Override public String getPath() {
		return "/conta/me.json";
	}

	@Override public String getMethod() {
		return "GET";
	}

	@Override public HttpEntity getEntity() {
		return null;
	}

	@Override public Object parseResponse(String response) throws JSONException, ErroConexaoException {
		// A missing or null "cliente" becomes error -1001 rather than an empty Customer.
		if (new JSONObject(response).isNull("cliente")) {
			throw new ErroConexaoException(-1001);
		}

		JSONObject o = new JSONObject(response).getJSONObject("cliente");
		return new Customer(o);
	}
}
