/*
 * Looks up one movie by its key. The path is built from the key held by EventRequest2, and the
 * reply's "filme" object is parsed into a Movie.
 */
package app.api.request;

import app.model2.Movie;

public final class MovieByKeyRequest extends EventRequest2 {
    public MovieByKeyRequest(RequestListener listener, String baseUrl, String key) {
        super(listener, baseUrl, key);
    }

    @Override
    public final String getPath() {
        return PlanMappings.append2(new StringBuilder("/api/v1/filmes/chave/"), this.key, ".json");
    }

    @Override
    public final Object parseResponse(String response) {
        return new Movie(MallUtils.parseJsonObject(response, "filme"));
    }
}
