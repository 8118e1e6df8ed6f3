/*
 * Loads a single event by key with a GET and no caching, unwrapping the "evento" object from the
 * reply into an Event.
 */
package app.api.request;

import org.json.JSONObject;

import app.model2.Event;

public final class EventByKeyRequest extends EventRequest2 {
    public EventByKeyRequest(RequestListener listener, String token, String key) {
        super(listener, token, key);
    }

    @Override
    public final String getPath() {
        // Key "abc" gives "/api/v1/eventos/chave/abc.json".
        return "/api/v1/eventos/chave" + '/' + key + ".json";
    }

    @Override
    public final Object parseResponse(String body) {
        final JSONObject json = MallUtils.parseJsonObject(body, "evento");
        return new Event(json);
    }
}
