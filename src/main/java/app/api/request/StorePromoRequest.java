/*
 * Fetches the promotion for one store with a GET to a path built from the store's id. It returns
 * only the first promotion in the reply array, with its "loja" object turned into a Store2.
 */
package app.api.request;

import app.model2.Promotion;
import app.model2.Store2;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StorePromoRequest extends CookieRequest {
    public Store2 store;

    public StorePromoRequest(RequestListener listener, Store2 store, String baseUrl) {
        super(listener, baseUrl);
        this.store = store;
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
        // Store id 7 gives "/lojas/7/promo.json".
        return new StringBuilder("/lojas/").append(this.store.id).append("/promo.json").toString();
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            // Only index 0 is read. An empty array makes getJSONObject(0) throw, and that escapes
            // undeclared.
            JSONObject promoJson = new JSONArray(response).getJSONObject(0).getJSONObject("promo");
            Promotion promotion = new Promotion(promoJson);
            // Unlike the list request, "loja" is required here, and a missing one throws
            // JSONException.
            JSONObject storeJson = promoJson.getJSONObject("loja");
            promotion.store = new Store2(storeJson);
            return promotion;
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
