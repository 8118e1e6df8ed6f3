/*
 * Fetches the default highlights with a GET and parses them into a HashMap. "banners" becomes a
 * list of BannerItem, as in the dynamic variant. A single highlight, picked from several optional
 * top-level keys, is stored under "destaque". A separate special coupon, when present and coupons
 * are enabled, is stored under "destaqueEspecial". Promotions and coupons get a Store2 from a
 * non-null "loja".
 */
package promotions;

import app.api.request.CookieRequest;
import app.api.request.RequestListener;

import app.model2.Campaign;
import app.model2.Coupon;
import app.model2.Espetaculo;
import app.model2.Event;
import app.model2.Movie;
import app.model2.Promotion;
import app.model2.Store2;

import app.home.showcase.BannerItem;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class HighlightsRequest extends CookieRequest {
    public HighlightsRequest(RequestListener requestListener, String str) {
        super(requestListener, str);
    }

    @Override
    public final Object parseResponse(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            HashMap hashMap = new HashMap();
            if (jSONObject.has("banners")) {
                JSONArray jSONArray = jSONObject.getJSONArray("banners");
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                    if (jSONObject2.has("banner")) {
                        arrayList.add(new BannerItem(jSONObject2.getJSONObject("banner")));
                    }
                }
                hashMap.put("banners", arrayList);
            }
            // The last matching key wins.
            Object highlight = null;
            // The keys are checked in the order banner, evento, filme, promo, espetaculo, cupom. A
            // JSON object holding both "evento" and "promo" therefore yields the Promotion.
            if (jSONObject.has("banner")) {
                highlight = new Campaign(jSONObject.getJSONObject("banner"));
            }
            if (jSONObject.has("evento")) {
                highlight = new Event(jSONObject.getJSONObject("evento"));
            }
            if (jSONObject.has("filme")) {
                highlight = new Movie(jSONObject.getJSONObject("filme"));
            }
            if (jSONObject.has("promo")) {
                JSONObject jSONObject3 = jSONObject.getJSONObject("promo");
                Promotion promotion = new Promotion(jSONObject3);
                if (!jSONObject3.isNull("loja")) {
                    promotion.store = new Store2(jSONObject3.getJSONObject("loja"));
                }
                highlight = promotion;
            }
            if (jSONObject.has("espetaculo")) {
                highlight = new Espetaculo(jSONObject.getJSONObject("espetaculo"));
            }
            // With the coupon flag off, a "cupom" key is ignored and cannot override an earlier
            // highlight.
            if (jSONObject.has("cupom") && RalratroPlazaApplication.isCouponEnabled()) {
                JSONObject jSONObject4 = jSONObject.getJSONObject("cupom");
                Coupon coupon = new Coupon(jSONObject4);
                if (!jSONObject4.isNull("loja")) {
                    coupon.store = new Store2(jSONObject4.getJSONObject("loja"));
                }
                highlight = coupon;
            }
            // "destaque" is always put, with a null value when none of the keys matched.
            hashMap.put("destaque", highlight);
            // The special coupon is separate from the highlight chain and appears only when
            // present and the coupon flag is on.
            if (jSONObject.has("cupom_especial") && RalratroPlazaApplication.isCouponEnabled()) {
                JSONObject jSONObject5 = jSONObject.getJSONObject("cupom_especial");
                Coupon specialCoupon = new Coupon(jSONObject5);
                if (!jSONObject5.isNull("loja")) {
                    specialCoupon.store = new Store2(jSONObject5.getJSONObject("loja"));
                }
                hashMap.put("destaqueEspecial", specialCoupon);
            }
            return hashMap;
        } catch (Throwable throwable) {
            // Checked JSONException passes through unchanged, so any malformed field fails the
            // whole parse.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final String getPath() {
        return "/api/v1/destaques/padrao.json";
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final boolean useCache() {
        // DynamicHighlightsRequest does not override useCache; this request reports false.
        return false;
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    // Rethrows a checked exception without wrapping or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
