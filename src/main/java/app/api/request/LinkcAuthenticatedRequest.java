package app.api.request;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Representa uma requisição enviada autenticada com uma linhagem LinkC. Antes de montar a requisição,
 * o token Linkc salvo (ou um novo, se estiver vazio ou perto de expirar) é incluído no cabecalho.
 */
public abstract class LinkcAuthenticatedRequest extends BaseRequest {
	
	public Application appContext;

	public LinkcAuthenticatedRequest(RequestListener listener, Application appContext) {
		super(listener);
		this.appContext = appContext;
	}
	
	/**
	 * This may run a login request synchronously on the calling thread before it returns the
	 * headers. A login error is rethrown from here.
	 */
	@Override
	public final Map<String, String> getHeaders() throws ErroConexaoException {
		// Usado na linha do retorno
		final HashMap<String, String> mapValues = new HashMap<String, String>();
		mapValues.put("Accept", "application/vnd.linkc.com.br; version=1");
		String token;

		SharedPreferences prefs = appContext.getSharedPreferences(
				appContext.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);



		token = prefs.getString("linkc_token", "");
		// A missing expiry defaults to the epoch, which is already past, so a refresh is always
		// triggered.
		long expiryTimestamp = prefs.getLong("linkc_token_exp", 0L);

		LinkcAuthenticatedRequest.AuthToken savedToken = new LinkcAuthenticatedRequest.AuthToken(token, expiryTimestamp);

		// Caso a diferença da data de expiração do token e a data atual do aparelho for menor que 5 minutos então resete o token
		if(savedToken.token.equals("") || savedToken.expiry.before(new Date(System.currentTimeMillis() + (5 * 60 * 1000)))){
			BaseRequest tmrRequest;
			AuthToken[] result;
			final TokenRequestListener listener;
			result = new LinkcAuthenticatedRequest.AuthToken[1];
			final ErroConexaoException[] errorHolder = {null};
			listener = new TokenRequestListener(result, errorHolder);

			tmrRequest = new LinkcLoginRequest(listener, appContext);
		    final Integer r = tmrRequest.doInBackground();
			tmrRequest.onPostExecute(r);

			// The error is thrown before the preferences are touched, so the previously saved
			// token and expiry stay as they were.
			if(errorHolder[0]!= null){
				throw errorHolder[0];
			}

			// Guarda o token e sua data de validade
			prefs.edit()
					.putString("linkc_token", result[0].token)
					.putLong("linkc_token_exp", result[0].expiry.getTime())
					.apply();

			// Adiciona o token no cabecalho da requisição
			token = result[0].token;
		}
		// The "Bearer " prefix is added only here. The stored token never carries it.
		mapValues.put("Authorization", String.format("Bearer %s", token));

		mapValues.put("Content-Type", "application/json");
		return mapValues;
	}

	@Override
	public final String buildUrl() {
		return appContext.getString(R.string.base_url_linkc) + getPath();
	}

	public static final class AuthToken {
		public static final String TAG = LinkcAuthenticatedRequest.class.getSimpleName();

		public static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);


		/** Token para autenticação com a API Linkc, incluido nos headers de autorização.
		 * NÃO possui o prefixo "Bearer ", para uso em outros métodos não-HTTP */
		public final String token;

		/**  Data de expiração do token */
		public final Date expiry;

		/**
		 * A null token becomes "", so the equals("") check in getHeaders works without a null
		 * test.
		 */
		public AuthToken(String token, long expiryDate) {
			this.token = (token == null) ? "" : token;
			this.expiry = new Date(expiryDate);
		}

		/**
		 * A null, empty or unparseable date becomes the epoch, which forces a refresh on next use.
		 */
		public AuthToken(String token, String isoDateString) {
			this.token = (token == null) ? "" : token;

			if (isoDateString == null || isoDateString.equals(""))
				expiry = new Date(0);
			else {
				Date d;

				try {
					d = isoFormat.parse(isoDateString);
				} catch (ParseException e) {
					Log.e(TAG, "formatarIso: erro ao ler data salva", e);
					d = new Date(0);
				}

				this.expiry = d;
			}
		}
	}

}
