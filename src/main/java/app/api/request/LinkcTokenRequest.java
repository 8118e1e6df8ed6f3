/*
 * POSTs a form to a caller-supplied path to obtain a URL and a mode, optionally with the
 * terms-acceptance time and any extra caller fields. A successful JSON reply becomes a
 * TokenResponse. Replies with 400 or 422 become an ErroConexaoException listing the server's
 * errors, and a 428 reply becomes an ErroConexaoException that carries the returned Customer.
 */
package app.api.request;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.model2.Customer;
import app.util.DateFormatter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LinkcTokenRequest extends CookieRequest {

	public final String url;
	public final long termsAcceptedAt;
	public final Map<String, String> extraParams;


	public LinkcTokenRequest(RequestListener listener, String cookie,
							 String url, long termsAcceptedAt,
							 HashMap<String, String> extraParams) {

		super(listener, cookie);
		this.url = url;
		this.termsAcceptedAt = termsAcceptedAt;
		this.extraParams = extraParams;
	}

	@Override
	public final HttpEntity getEntity() throws UnsupportedEncodingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		if (termsAcceptedAt > 0)
			params.add(new BasicNameValuePair("termo_aceito_em", DateFormatter.formatTimestamp(termsAcceptedAt)));

		// Extra parameters follow the timestamp in the map's iteration order; a null map just
		// skips them.
		if (extraParams != null) {
			for (Map.Entry<String, String> e : extraParams.entrySet())
				params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}

		return new UrlEncodedFormEntity(params, "UTF-8");
	}

	@Override
	public final String getPath() {
		return url;
	}

	@Override
	public final Object parseResponse(String body) throws JSONException {
		JSONObject json = new JSONObject(body);
		// url and modo are required, and getString throws JSONException if either is absent. A
		// null or missing cliente leaves client null.
		Customer cliente = json.isNull("cliente") ? null : new Customer(json.getJSONObject("cliente"));

		TokenResponse result = new TokenResponse();
		result.url = json.getString("url");
		result.mode = json.getString("modo");
		result.client = cliente;
		return result;
	}

	@Override
	public final void checkStatusCode(int status, String body) throws ErroConexaoException, JSONException {
		if (status == 400 || status == 422) {
			JSONObject json = new JSONObject(body);
			StringBuilder sb = new StringBuilder(); //string de erro a ser exibida

			JSONArray errors = json.getJSONArray("errors");

			// Puts a newline between entries and none after the last; the array must not be empty.
			for (int i = 0; i < errors.length() - 1; i++) {
				sb.append(errors.getString(i)).append('\n');
			}

			sb.append(errors.getString(errors.length() - 1));

			throw new ErroConexaoException(-400, sb.toString());

		} else if (status == 428) {
			// A 428 reply is not turned into a plain message: the cliente object is parsed and
			// handed to the exception instead.
			JSONObject clienteJson = MallUtils.parseJsonObject(body, "cliente");
			Customer cliente = new Customer(clienteJson);
			throw new ErroConexaoException(cliente);
		} else
			super.checkStatusCode(status, body);
	}


	@Override
	public final String getMethod() {
		return "POST";
	}

	/**
	 * Plain holder for the parsed success reply; its public fields are set directly by
	 * parseResponse.
	 */
	public static final class TokenResponse {

		public String url;
		public String mode;
		public Customer client;

	}

}
