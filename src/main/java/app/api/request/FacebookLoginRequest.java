/*
 * Logs in with a Facebook token. It POSTs a form-encoded body with fb_token and token, then builds
 * a Customer from the reply's "cliente" object. Both fields are public and must be set before the
 * entity is built. Status 401 becomes error -401, and 400 turns the reply's "errors" array into a
 * newline-joined message under -400. Other codes fall through to the parent check.
 */
package app.api.request;

import app.model2.Customer;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class FacebookLoginRequest extends CookieRequest {
    /**
     * Sent as the "fb_token" form field.
     */
    public String facebookToken;
    /**
     * Sent as the "token" form field next to facebookToken.
     */
    public String token;

    public FacebookLoginRequest(RequestListener listener, String baseUrl) {
        super(listener, baseUrl);
    }

    @Override
    public final HttpEntity getEntity() throws java.io.UnsupportedEncodingException {
        ArrayList params = new ArrayList();
        params.add(new BasicNameValuePair("fb_token", this.facebookToken));
        params.add(new BasicNameValuePair("token", this.token));
        // UTF-8 form encoding keeps non-ASCII values intact. The checked
        // UnsupportedEncodingException is declared rather than rethrown undeclared.
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
        return entity;
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            // A null "cliente" is reported as error -1001 instead of building a Customer.
            if (PlanMappings.isJsonNull(response, "cliente")) {
                ErroConexaoException exception = new ErroConexaoException(-1001);
                throw exception;
            }
            return new Customer(MallUtils.parseJsonObject(response, "cliente"));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void checkStatusCode(int statusCode, String response) {
        try {
            if (statusCode == 401) {
                ErroConexaoException exception = new ErroConexaoException(-401);
                throw exception;
            }
            String message = null;
            if (statusCode == 400) {
                // A 400 body that is not JSON or has no "errors" array throws JSONException, which
                // escapes in place of -400.
                JSONArray errors = new JSONObject(response).getJSONArray("errors");
                StringBuilder messageBuilder = new StringBuilder();

                int i = 0;
                // The loop ends only by throwing. It appends each entry with a newline before all
                // but the first, then throws -400. ["Token expired", 12] gives "Token
                // expired\n12", because get(i).toString() also accepts non-string entries.
                while (true) {
                    if (i < errors.length()) {
                        if (i != 0)
                            messageBuilder.append("\n");
                        messageBuilder.append(errors.get(i).toString());
                        ++i;
                        continue;
                    }
                    message = messageBuilder.toString();
                    ErroConexaoException exception = new ErroConexaoException(-400, message);
                    throw exception;
                }
            }
            super.checkStatusCode(statusCode, response);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/conta/facebook.json";
    }

    @Override
    public final boolean useCache() {
        return false;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
