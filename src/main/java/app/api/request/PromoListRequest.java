/*
 * Loads the full promotion list and, when the user is logged in, sends the saved session cookie
 * with the request. The reply is a JSON array of wrappers that each hold a "promo" object. Every
 * promotion is built from that object and gets a Store2 attached when the promo carries a non-null
 * "loja".
 */
package app.api.request;

import android.content.Context;

import app.model2.Promotion;
import app.model2.Store2;
import app.navigation.AccountPrefs;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PromoListRequest extends CookieRequest {
    /**
     * Used only to check login state and read the stored cookie.
     */
    public Context context;

    public PromoListRequest(Context context, RequestListener listener, String baseUrl) {
        super(listener, baseUrl);
        this.context = context;
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map map = super.getHeaders();
        // Only logged-in users get a Cookie header; anonymous requests carry just the parent's
        // headers. The parent's map must accept put.
        if (AccountPrefs.isLoggedIn(this.context))
            map.put("Cookie", AccountPrefs.getCookie(this.context));
        return map;
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final String getPath() {
        return "/promos.json";
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            JSONArray jsonarray = new JSONArray(response);
            ArrayList promotions = new ArrayList();
            for (int i = 0; i < jsonarray.length(); i++) {
                // Every element must be an object with a "promo" key; otherwise JSONException
                // aborts the whole list.
                JSONObject promoJson = jsonarray.getJSONObject(i).getJSONObject("promo");
                Promotion promotion = new Promotion(promoJson);
                // Promos without a "loja" keep their store field as the Promotion constructor left
                // it.
                if (!promoJson.isNull("loja")) {
                    JSONObject storeJson = promoJson.getJSONObject("loja");
                    promotion.store = new Store2(storeJson);
                }
                promotions.add(promotion);
            }
            return promotions;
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
