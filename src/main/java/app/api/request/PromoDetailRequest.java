/*
 * Reloads one promotion's details with a bodiless GET to a path built from the given promotion's
 * id. It returns a new Promotion from the reply's "promo" object and leaves the one passed in
 * unchanged.
 */
package app.api.request;

import app.model2.Promotion;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public final class PromoDetailRequest extends CookieRequest {
    public Promotion promo;

    public PromoDetailRequest(RequestListener listener, Promotion promo, String baseUrl) {
        super(listener, baseUrl);
        this.promo = promo;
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
        // For id 42 this gives "/promos/42.json"; promo must be non-null when the path is built.
        return new StringBuilder("/promos/").append(this.promo.id).append(".json").toString();
    }

    @Override
    public final Object parseResponse(String response) throws org.json.JSONException {
        JSONObject jsonobject = MallUtils.parseJsonObject(response, "promo");
        return new Promotion(jsonobject);
    }
}
