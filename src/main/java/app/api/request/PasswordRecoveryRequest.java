/*
 * Requests password recovery for a login by POSTing it form-encoded and not cached. A success
 * reply is a JSON array of messages, which parseResponse joins into one string for the listener. A
 * 400 reply is turned into ErroConexaoException(-400) whose message joins the "errors" array the
 * same way; all other statuses go to the parent.
 */
package app.api.request;

import br.com.ralratro.mobitsplaza.EntrarContaActivity;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PasswordRecoveryRequest extends CookieRequest {

	public String login;
	
	public PasswordRecoveryRequest(EntrarContaActivity activity, String login, String apiCookie) {
		super(activity, apiCookie);
		
		this.login = login;
	}

	@Override public String getPath() {
		return "/conta/recuperar_senha.json";
	}

	@Override public String getMethod() {
		return "POST";
	}

	@Override public boolean useCache() {
		return false;
	}

	@Override public HttpEntity getEntity() throws UnsupportedEncodingException {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		
		nvps.add(new BasicNameValuePair("login", login));
		
		return new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
	}

	@Override public Object parseResponse(String response) throws JSONException {
		JSONArray array = new JSONArray(response);
		
		String message = "";
		// The messages are joined with "\n" between them, so ["Sent","Check mail"] becomes
		// "Sent\nCheck mail". An empty array gives "".
		for (int i = 0; i < array.length(); i++) {
			if (i != 0) {
				message += "\n";
			}
			// Each element goes through toString, so entries that are not strings (numbers,
			// objects) are also turned into text rather than rejected.
			message += array.get(i).toString();
		}
		
		return message;
	}
	
	@Override public void checkStatusCode(int responseCode, String response) throws JSONException, ErroConexaoException {
		if (responseCode == 400) {
			// The 400 body must be an object with an "errors" array; otherwise a JSONException is
			// thrown instead of the -400 error.
			JSONArray array = new JSONObject(response).getJSONArray("errors");
			String message = "";
			for (int i = 0; i < array.length(); i++) {
				if (i != 0) {
					message += "\n";
				}
				message += array.get(i).toString();
			}
			
			throw new ErroConexaoException(-400, message);
		}
		
		super.checkStatusCode(responseCode, response);
	}
	
}
