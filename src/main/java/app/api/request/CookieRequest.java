/*
 * Base for requests authenticated by a session cookie. Headers carry the server API key, the
 * device language and the cookie. Responses may come from cache by default, except for
 * DynamicHighlightsRequest. Subclasses supply getPath, getMethod and parseResponse, and optionally
 * a body.
 */
package app.api.request;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;

import promotions.DynamicHighlightsRequest;

/**
 * Esta classe envia nas requests o cookie de sessão. Ou coloca o cookie no headers
 */
public class CookieRequest extends BaseRequest {

    public String sessionCookie;

    /**
     * Leaves sessionCookie null.
     */
    public CookieRequest(RequestListener listener) {
        super(listener);
    }

    public CookieRequest(RequestListener listener, String sessionCookie) {
        super(listener);
        this.sessionCookie = sessionCookie;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("MP_API_KEY", RalratroPlazaApplication.getServerApiKey());
        // Sends only the language code of the default locale, for example "pt".
        headers.put("Accept-Language", Locale.getDefault().getLanguage());

        // Cache headers are added only when caching is allowed and the device is offline.
        if(useCache() && !RalratroPlazaApplication.isNetworkConnected()) {
            headers.put("Cache-Control", "only-if-cached");
            headers.put("Cache-Control", "max-stale=2419200");
        }
        // The Cookie header is skipped only for an empty string; a null cookie still reaches put,
        // because equalsIgnoreCase(null) returns false.
        if(!"".equalsIgnoreCase(this.sessionCookie)) {
            headers.put("Cookie", this.sessionCookie);
        }
        return headers;
    }

    @Override
    public void checkStatusCode(int statusCode, String body) throws ErroConexaoException, JSONException {
        super.checkStatusCode(statusCode, body);
    }

    @Override
    public HttpEntity getEntity() throws UnsupportedEncodingException {
        return null;
    }

    @Override
    public boolean useCache() {
        // Subclasses may override this; ReceiptsListRequest returns false.
        return !(this instanceof DynamicHighlightsRequest);
    }

    @Override
    public Object parseResponse(String body) throws JSONException, ErroConexaoException {
        return null;
    }
}
