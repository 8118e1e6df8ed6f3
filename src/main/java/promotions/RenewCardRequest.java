/*
 * Sends a loyalty-card renewal as a POST whose JSON body is {"periodo": period}, authenticated
 * with the cookie stored in AccountPrefs. On success, the "messages" array is joined into one
 * newline-separated string. A 400 response has its "errors" array joined the same way and thrown
 * as ErroConexaoException with code -400. Any other status is handled by CookieRequest.
 */
package promotions;

import app.api.request.CookieRequest;
import app.api.request.RequestListener;

import android.app.Application;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.navigation.AccountPrefs;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class RenewCardRequest extends CookieRequest {
    /**
     * Read only when getEntity builds the body, so it must be set before the request is sent;
     * unset, it sends 0.
     */
    public int period;

    public RenewCardRequest(RequestListener requestListener, Application application) {
        super(requestListener, AccountPrefs.getCookie(application));
    }

    @Override
    public final Map<String, String> getHeaders() {
        // The cast requires the base class to return a HashMap; any other Map type would throw
        // ClassCastException.
        Map<String, String> headers = super.getHeaders();
        ((HashMap) headers).put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final HttpEntity getEntity() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("periodo", this.period);
            // The body is encoded explicitly as UTF-8.
            return new StringEntity(jSONObject.toString(), "UTF-8");
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final Object parseResponse(String str) {
        try {
            JSONArray jSONArray = new JSONObject(str).getJSONArray("messages");
            StringBuilder sb = new StringBuilder();
            // The loop stops before the last element so that no newline trails: ["a", "b"] becomes
            // "a\nb".
            for (int i = 0; i < jSONArray.length() - 1; i++) {
                sb.append(jSONArray.get(i));
                sb.append("\n");
            }
            // An empty "messages" array makes get(-1) throw JSONException, which propagates out of
            // the parse.
            sb.append(jSONArray.get(jSONArray.length() - 1));
            return sb.toString();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void checkStatusCode(int i, String str) {
        try {
            // A 400 is handled here before delegating, so its server error text becomes the
            // exception message.
            if (i == 400) {
                JSONArray jSONArray = new JSONObject(str).getJSONArray("errors");
                StringBuilder sb = new StringBuilder();
                for (int i2 = 0; i2 < jSONArray.length() - 1; i2++) {
                    sb.append(jSONArray.get(i2));
                    sb.append("\n");
                }
                sb.append(jSONArray.get(jSONArray.length() - 1));
                // The negative code lets callers tell this validation failure apart from other
                // connection errors.
                throw new ErroConexaoException(-400, sb.toString());
            }
            // All statuses other than 400 follow the base class's checks.
            super.checkStatusCode(i, str);
        } catch (Throwable throwable) {
            // ErroConexaoException and JSONException both leave through here unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final String getPath() {
        return "/fidelidade/renovacao_cartao.json";
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    // Rethrows a checked exception without wrapping or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
