/*
 * Fetches either the event list or the movie list with a GET and no body, choosing the path,
 * caching and parsing from the kind value: 0 means events and 1 means movies. Each array element
 * is unwrapped from its "evento" or "filme" key and turned into a model object.
 */
package app.api.request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import app.model2.Event;
import app.model2.Movie;
import promotions.DynamicHighlightsRequest;

public final class CatalogRequest extends CookieRequest {
    public final int kind;

    public CatalogRequest(RequestListener listener, String token, int kind) {
        super(listener, token);
        this.kind = kind;
    }

    @Override
    public final boolean useCache() {
        // Kind 1 never caches; kind 0 and any unrecognised kind cache unless this instance is a
        // DynamicHighlightsRequest.
        switch (kind) {
            default:
            case 0:
                return !((Object) this instanceof DynamicHighlightsRequest);
            case 1:
                return false;
        }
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
        // Any kind other than 0 takes the movies path, so an unrecognised kind such as 2 caches
        // like events but fetches and parses movies.
        switch (kind) {
            case 0:
                return "/eventos.json";
            default:
            case 1:
                return "/filmes.json";
        }
    }

    @Override
    public final Object parseResponse(String body) {
        try {
            switch (kind) {
                case 0:
                    final JSONArray jArrayEventsResponse = new JSONArray(body);
                    final List<Event> items2 = new ArrayList<>();
                    for (int i = 0; i < jArrayEventsResponse.length(); i++) {
                        // Each element must hold an object under "evento"; a missing key throws
                        // JSONException, rethrown unchecked, so one malformed element fails the
                        // whole list.
                        final JSONObject json = jArrayEventsResponse.getJSONObject(i).getJSONObject("evento");
                        final Event item = new Event(json);
                        items2.add(item);
                    }
                    return items2;
                default:
                case 1:
                    final JSONArray jArrayMoviesResponse = new JSONArray(body);
                    final List<Movie> items = new ArrayList<>();
                    for (int i = 0; i < jArrayMoviesResponse.length(); i++) {
                        final JSONObject json = jArrayMoviesResponse.getJSONObject(i).getJSONObject("filme");
                        final Movie item = new Movie(json);
                        items.add(item);
                    }
                    return items;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
