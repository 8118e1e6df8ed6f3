/*
 * Builds a cookie-authenticated POST to a caller-supplied path that registers a client, optionally
 * sending the terms-acceptance time as a form field. The reply must carry a non-null "cliente"
 * object, which becomes a Customer. A 400 reply is turned into an ErroConexaoException whose
 * message lists the server's errors one per line.
 */
package app.api.request;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.model2.Customer;
import app.util.DateFormatter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ClientRegisterRequest extends CookieRequest {

	public final String path;
	public final long termsAcceptedAt;

	public ClientRegisterRequest(RequestListener listener, String cookie,
								 String path, long termsAcceptedAt) {

		super(listener, cookie);
		this.path = path;
		this.termsAcceptedAt = termsAcceptedAt;
	}

	@Override
	public final HttpEntity getEntity() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Zero or a negative value means no acceptance time is known, so the field is left out and
		// the form body may be empty.
		if (termsAcceptedAt > 0)
			params.add(new BasicNameValuePair("termo_aceito_em", DateFormatter.formatTimestamp(termsAcceptedAt)));

		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	public final String getPath() {
		return path;
	}

	@Override
	public final Object parseResponse(String body) throws JSONException, ErroConexaoException {
		// A missing or null "cliente" is reported as error code -1001 rather than building an
		// empty Customer.
		if (PlanMappings.isJsonNull(body, "cliente"))
			throw new ErroConexaoException(-1001);

		JSONObject clienteJson = MallUtils.parseJsonObject(body, "cliente");
		return new Customer(clienteJson);
	}

	@Override
	public final void checkStatusCode(int status, String body) throws JSONException, ErroConexaoException {
		if (status == 400) {
			JSONObject json = new JSONObject(body);
			StringBuilder sb = new StringBuilder(); //string de erro a ser exibida

			JSONArray errors = json.getJSONArray("errors");

			// Every entry but the last gets a trailing newline and the last is appended bare, so
			// ["a","b"] yields "a\nb". The array must hold at least one entry, otherwise
			// getString(-1) throws JSONException.
			for (int i = 0; i < errors.length() - 1; i++) {
				sb.append(errors.getString(i)).append('\n');
			}

			sb.append(errors.getString(errors.length() - 1));

			throw new ErroConexaoException(-400, sb.toString());

		} else
			super.checkStatusCode(status, body);
	}


	@Override
	public final String getMethod() {
		return "POST";
	}

}
