/*
 * Registers a customer account by POSTing form-encoded fields to "/conta/clientes.json", and turns
 * the "cliente" object in the reply into a Customer. Callers fill the public fields before the
 * request runs, because getEntity reads them at send time. checkStatusCode runs on the status
 * before parsing. It maps 401, 409, 422 and 423 to ErroConexaoException codes of the same number
 * with a minus sign, and passes other codes to the parent. For 422 it builds a readable message
 * from the server's per-field validation errors, using string resources from the stored Context.
 */
package app.api.request;

import android.content.Context;
import android.content.res.Resources;

import app.model2.Customer;
import app.util.TextFormatter;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ClientRequest extends CookieRequest {

	/**
	 * Needed only for the 422 path, where it looks up localized labels; it must be non-null
	 * whenever a 422 can occur.
	 */
	public Context context;
	public String cpf;
	public String name;
	public String email;
	public String gender;
	public String birthDate;
	public String token;
	public String password;
	public String facebookId;
	
	public String ntkCode;
	public String ntkToken;
	public String ntkKey;
	
	public String ddd;
	public String phone;

	public String zipCode;

	public String mobilicidadeCode;
	public String mobilicidadeToken;
	public String mobilicidadeRefreshToken;

	public String neposCode;
	public String neposToken;
	public String neposKey;
	
	public ClientRequest(Context context, RequestListener listener, String cookie) {
		super(listener, cookie);
		this.context = context;
	}

	@Override public String getPath() {
		return "/conta/clientes.json";
	}

	@Override public String getMethod() {
		return "POST";
	}

	@Override public boolean useCache() {
		return false;
	}

	@Override public HttpEntity getEntity() throws UnsupportedEncodingException {
		List<NameValuePair> nvps = new ArrayList<>();
		
		// These six pairs are added even when the value is null. Every later field is sent only
		// when it is set, so unset optional fields are left out of the form.
		nvps.add(new BasicNameValuePair("cpf", cpf));
		nvps.add(new BasicNameValuePair("nome", name));
		nvps.add(new BasicNameValuePair("email", email));
		nvps.add(new BasicNameValuePair("sexo", gender));
		nvps.add(new BasicNameValuePair("data_nascimento", birthDate));
	    nvps.add(new BasicNameValuePair("token", token));

		if (password != null) {
			nvps.add(new BasicNameValuePair("senha", password));
		}
		if (facebookId != null) {
			nvps.add(new BasicNameValuePair("fb_id", facebookId));
		}
		if (ntkCode != null) {
			nvps.add(new BasicNameValuePair("ntk_codigo", ntkCode));
		}
		if (ntkToken != null) {
			nvps.add(new BasicNameValuePair("ntk_token", ntkToken));
		}
		if (ntkKey != null) {
			nvps.add(new BasicNameValuePair("ntk_chave", ntkKey));
		}
		if (ddd != null) {
			nvps.add(new BasicNameValuePair("ddd", ddd));
		}
		if (phone != null) {
			nvps.add(new BasicNameValuePair("telefone", phone));
		}
		if (zipCode != null) {
			nvps.add(new BasicNameValuePair("cep", zipCode));
		}

		if (mobilicidadeCode != null) {
			nvps.add(new BasicNameValuePair("mobilicidade_codigo", mobilicidadeCode));
		}
		if (mobilicidadeToken != null) {
			nvps.add(new BasicNameValuePair("mobilicidade_token", mobilicidadeToken));
		}
		if (mobilicidadeRefreshToken != null) {
			nvps.add(new BasicNameValuePair("mobilicidade_refresh_token", mobilicidadeRefreshToken));
		}
		if (neposCode != null) {
			nvps.add(new BasicNameValuePair("nepos_codigo", neposCode));
		}
		if (neposToken != null) {
			nvps.add(new BasicNameValuePair("nepos_token", neposToken));
		}
		if (neposKey != null) {
			nvps.add(new BasicNameValuePair("nepos_chave", neposKey));
		}

		// The pairs are form-encoded as UTF-8, so names and emails with accents reach the server
		// intact.
		return new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
	}

	@Override public Object parseResponse(String response) throws JSONException, ErroConexaoException {
		// A missing or null "cliente" becomes error -1001 instead of a JSONException.
		if (new JSONObject(response).isNull("cliente")) {
			throw new ErroConexaoException(-1001);
		}

		JSONObject o = new JSONObject(response).getJSONObject("cliente");
		return new Customer(o);
	}

	@Override public void checkStatusCode(int responseCode, String response) throws ErroConexaoException, JSONException {
		if (responseCode == 401) {
			throw new ErroConexaoException(-401);
		} else if (responseCode == 409) {
			throw new ErroConexaoException(-409);
		} else if (responseCode == 422) {
			// Validation errors are expected as an object mapping each field key to an array of
			// messages. Every message adds one "label: text" line.
			String message = "";

			if(response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					Iterator<String> iter = jsonObject.keys();

					while (iter.hasNext()) {
						String key = iter.next();

						if (!jsonObject.isNull(key)) {
							JSONArray array = jsonObject.getJSONArray(key);
							for (int x = 0; x < array.length(); x++) {
								// Lines are separated by "\n" only after the first, so the message
								// has no leading or trailing newline.
								if (!message.equalsIgnoreCase("")) {
									message += "\n";
								}
								// prefer a localized field label, else derive one from the key
								Resources res = context.getResources();
								// getIdentifier returns 0 when no string resource exists. For
								// example, key "data_nascimento" looks for
								// "validacao_data_nascimento"; if there is none, the label is
								// TextFormatter.format("data nascimento").
								int id = res.getIdentifier("validacao_" + key, "string", context.getPackageName());
								String nome = id > 0 ? context.getString(id) : TextFormatter.format(key.replace("_", " "));

								message += nome + ": " + array.getString(x);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			throw new ErroConexaoException(-422, message);
		} else if (responseCode == 423) {
			throw new ErroConexaoException(-423);
		}

		super.checkStatusCode(responseCode, response);
	}
}
