/*
 * Loads the loyalty statement with a GET and builds a Customer from the reply's "cliente" object.
 * A null "cliente" becomes error -1001. For status 400, the "errors" array is joined into one
 * message under -400. Every other code goes to the parent check.
 */
package app.api.request;

import app.model2.Customer;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoyaltyStatementRequest extends CookieRequest {
    public LoyaltyStatementRequest(RequestListener listener, String baseUrl) {
        super(listener, baseUrl);
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            if (PlanMappings.isJsonNull(response, "cliente"))
                throw new ErroConexaoException(-1001);
            return new Customer(MallUtils.parseJsonObject(response, "cliente"));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void checkStatusCode(int statusCode, String response) {
        try {
            if (statusCode == 400) {
                // A malformed body or a missing "errors" leaves message empty, and -400 is thrown
                // anyway. A 400 status therefore always reaches the caller as -400.
                String message = "";
                try {
                    JSONObject json = new JSONObject(response);
                    if (!json.isNull("errors")) {
                        JSONArray errors = json.getJSONArray("errors");
                        message = "";
                        for (int i = 0; i < errors.length(); i++) {
                            // A separator is added only once message is non-empty, so ["a","b"]
                            // gives "a\nb". If the first entry is an empty string, no newline
                            // comes before the second.
                            if (!message.equalsIgnoreCase(""))
                                message = message + "\n";
                            message = message + errors.getString(i);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                throw new ErroConexaoException(-400, message);
            } else
                super.checkStatusCode(statusCode, response);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final String getPath() {
        return "/fidelidade/extrato.json";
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
