/*
 * Fetches one promotion by key, using a path built from EventRequest2's key. It returns a
 * Promotion built from the reply's "promo" object. JSONException is declared and passes straight
 * to the caller.
 */
package app.api.request;

import org.json.JSONObject;

public final class PromoByKeyRequest extends EventRequest2 {
    public PromoByKeyRequest(RequestListener listener, String baseUrl, String key) {
        super(listener, baseUrl, key);
    }

    @Override
    public final String getPath() {
        return PlanMappings.append2(new StringBuilder("/api/v1/promos/chave/"), this.key, ".json");
    }

    @Override
    public final Object parseResponse(String response) throws org.json.JSONException {
        JSONObject jsonobject = MallUtils.parseJsonObject(response, "promo");
        return new app.model2.Promotion(jsonobject);
    }
}
