/*
 * Fetches loyalty-program settings with a bodiless GET and returns them as a map with at most two
 * entries. "aviso" holds a Notification2 built from the notice object, and "leitor_mobile" holds
 * the reader's key string. Each entry is present only when the reply has a non-null value for it,
 * so an empty reply gives an empty map.
 */
package app.api.request;

import app.model2.Notification2;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.text.ParseException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public final class LoyaltyConfigRequest extends CookieRequest {
    public LoyaltyConfigRequest(RequestListener listener, String baseUrl) {
        super(listener, baseUrl);
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final String getPath() {
        return "/api/v1/fidelidade/configuracoes.json";
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            HashMap settings = new HashMap();
            JSONObject jsonobject = new JSONObject(response);
            if (!jsonobject.isNull("aviso")) {
                JSONObject noticeJson = jsonobject.getJSONObject("aviso");
                try {
                    Notification2 notification = new Notification2(noticeJson);
                    settings.put("aviso", notification);
                } catch (ParseException e) {
                    throw new ErroConexaoException(-1001);
                }
            }
            if (!jsonobject.isNull("leitor_mobile")) {
                JSONObject readerJson = jsonobject.getJSONObject("leitor_mobile");
                // getString throws JSONException if the reader object has no "key"; that escapes
                // undeclared and no map is returned.
                String key = readerJson.getString("key");
                settings.put("leitor_mobile", key);
            }
            return settings;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
