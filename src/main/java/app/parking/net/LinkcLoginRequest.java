/*
 * Logs in to the Linkc service with a POST that carries Basic credentials from the garage's Linkc
 * user and password. The JSON body is empty, and parseResponse turns the reply into an
 * AuthenticatedRequest.AuthToken that holds the token and its expiry string. BaseRequestTask does
 * the sending; this class supplies only the endpoint-specific URL, headers, body and parsing.
 */
package app.parking.net;

import android.content.Context;
import android.util.Base64;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public final class LinkcLoginRequest extends BaseRequestTask {
    public LinkcLoginRequest(Context context, TokenCallbackImpl callback) {
        super(context, callback);
    }

    @Override
    public final String getBaseUrl() {
        return getLinkcUrl();
    }

    @Override
    public final Map<String, String> getHeaders() {
        String usuario = MBFrameworkEstacionamento.getInstance(context).getMBGaragemLinkc().usuario;
        String senha = MBFrameworkEstacionamento.getInstance(context).getMBGaragemLinkc().senha;
        // The credentials are "user:password" in Base64 with NO_WRAP, so the header value gets no
        // line break. getBytes() uses the platform default charset.
        String credentials = Base64.encodeToString((usuario + ":" + senha).getBytes(), Base64.NO_WRAP);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/vnd.linkc.com.br; version=1");
        headers.put("Authorization", String.format("Basic %s", credentials));
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final HttpEntity getEntity() {
        JSONObject json = new JSONObject();
        try {
            // The body is always "{}", so only the Authorization header identifies the user.
            return new StringEntity(json.toString(), HTTP.UTF_8);
        } catch (UnsupportedCharsetException e) {
            // sneakyThrow rethrows the same exception object, so callers of getEntity see the
            // original UnsupportedCharsetException.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final String buildUrl() {
        // Base and path are joined with no separator, so the base must not end in a slash to give
        // ".../auth/login".
        return getLinkcUrl() + getPath();
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        return "/auth/login";
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        JSONObject data = new JSONObject(response);
        // getString throws JSONException when "token" or "exp" is missing, so a partial reply
        // fails to parse instead of producing a token with null parts.
        String token = data.getString("token");
        String expiry = data.getString("exp");
        return new AuthenticatedRequest.AuthToken(token, expiry);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
