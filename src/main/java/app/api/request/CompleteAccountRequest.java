/*
 * Sends a JSON account-completion POST and turns the reply's "cliente" object into a Customer. The
 * caller's JSON body gets a "token" field added each time the entity is built, so token has to be
 * set before the request runs. Status codes 401, 409, 422 and 423 become ErroConexaoException with
 * the negated code. For 422, the per-field error arrays are flattened into one readable message,
 * with context used to look up field labels. Any other code goes to the parent's status check.
 */
package app.api.request;

import android.content.Context;

import app.model2.Customer;
import app.util.TextFormatter;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CompleteAccountRequest extends CookieRequest {
    /**
     * Raw JSON object text that getEntity parses on every call; text that is not a JSON object
     * makes building the entity fail.
     */
    public String body;
    public Context context;
    /**
     * Written into the body as "token" when the entity is built; the constructor does not set it.
     */
    public String token;

    public CompleteAccountRequest(Context context, RequestListener listener, String baseUrl, String body) {
        super(listener, baseUrl);
        this.body = body;
        this.context = context;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Adds to the parent's header map through a HashMap cast, so a parent map of another type
        // would throw ClassCastException.
        Map headers = super.getHeaders();
        ((HashMap) headers).put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final HttpEntity getEntity() {
        try {
            // Parses body fresh each time, so the stored text stays unchanged and repeated calls
            // do not build on earlier results.
            JSONObject json = new JSONObject(this.body);
            json.put("token", this.token);
            StringEntity entity = new StringEntity(json.toString(), "UTF-8");
            return entity;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            // When PlanMappings.isJsonNull reports "cliente" as null, the reply becomes error
            // -1001 instead of a Customer.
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
            if (statusCode == 401)
                throw new ErroConexaoException(-401);
            if (statusCode == 409)
                throw new ErroConexaoException(-409);
            // The 422 body maps field names to arrays of messages, and each message becomes one
            // "label: message" line. For example, {"email":["taken","blank"]} gives two lines
            // joined by a newline.
            if (statusCode == 422) {
                String message = "";
                // A null or non-JSON response leaves message empty (the parse error is only
                // printed), and -422 is still thrown.
                if (response != null)
                    try {
                        JSONObject json = new JSONObject(response);
                        Iterator<String> keys = json.keys();
                        message = "";
                        while (keys.hasNext()) {
                            String field = keys.next();
                            if (!json.isNull(field)) {
                                JSONArray fieldErrors = json.getJSONArray(field);
                                for (int i = 0; i < fieldErrors.length(); i++) {
                                    // The newline goes only before entries after the first, so the
                                    // message has no leading blank line.
                                    if (!message.equalsIgnoreCase(""))
                                        message = message + "\n";
                                    // Prefer a localized field label, else derive one from the field name
                                    int labelId = this.context.getResources().getIdentifier("validacao_" + field, "string", this.context.getPackageName());
                                    String label = labelId > 0
                                            ? this.context.getString(labelId)
                                            : TextFormatter.format(field.replace("_", " "));
                                    message = message + label + ": " + fieldErrors.getString(i);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                throw new ErroConexaoException(-422, message);
            }
            if (statusCode == 423)
                throw new ErroConexaoException(-423);
            // Codes not handled above go to the parent check, and whatever it throws is rethrown
            // unchanged.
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
        return "/conta/completar.json";
    }

    @Override
    public final boolean useCache() {
        return false;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally; callers write "throw sneakyThrow(...)" only so the compiler
        // accepts the method's end.
        throw (T) thrown;
    }
}
