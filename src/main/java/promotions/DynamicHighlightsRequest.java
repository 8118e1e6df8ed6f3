/*
 * Fetches the dynamic highlights with a GET that sends no body, and parses the JSON into a HashMap
 * keyed by section name. Each section is an array of wrapper objects, and the item sits under a
 * fixed key in each wrapper, such as "promo" inside "promos". Wrappers lacking that key are
 * skipped. Every section that is present becomes an ArrayList of model objects under the same
 * name. Sections absent from the JSON get no entry, so callers see null rather than an empty list.
 * Promotions and coupons also get a Store2 attached from a non-null "loja". Coupons are parsed
 * only when the application's coupon flag is on.
 */
package promotions;

import app.api.request.CookieRequest;
import app.api.request.RequestListener;

import app.model2.Coupon;
import app.model2.Espetaculo;
import app.model2.Event;
import app.model2.Movie;
import app.model2.News;
import app.model2.Offer;
import app.model2.Promotion;
import app.model2.Store2;

import app.home.showcase.BannerItem;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class DynamicHighlightsRequest extends CookieRequest {
    public DynamicHighlightsRequest(RequestListener requestListener, String str) {
        super(requestListener, str);
    }

    @Override
    public final Object parseResponse(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            HashMap hashMap = new HashMap();
            // A present but empty "banners" array yields an empty list, while a missing key leaves
            // no entry at all.
            if (jSONObject.has("banners")) {
                JSONArray jSONArray = jSONObject.getJSONArray("banners");
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                    // A wrapper without the item key is dropped silently, so the list can be
                    // shorter than the JSON array.
                    if (jSONObject2.has("banner")) {
                        arrayList.add(new BannerItem(jSONObject2.getJSONObject("banner")));
                    }
                }
                hashMap.put("banners", arrayList);
            }
            if (jSONObject.has("promos")) {
                JSONArray jSONArray2 = jSONObject.getJSONArray("promos");
                ArrayList arrayList2 = new ArrayList();
                for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                    JSONObject jSONObject3 = jSONArray2.getJSONObject(i2);
                    if (jSONObject3.has("promo")) {
                        // The variable is reassigned to the inner object, so "loja" is read from
                        // the promo itself and not from its wrapper.
                        jSONObject3 = jSONObject3.getJSONObject("promo");
                        Promotion promotion = new Promotion(jSONObject3);
                        arrayList2.add(promotion);
                        // isNull is true both for a missing "loja" and for a JSON null, so in
                        // either case the store stays unset.
                        if (!jSONObject3.isNull("loja")) {
                            promotion.store = new Store2(jSONObject3.getJSONObject("loja"));
                        }
                    }
                }
                hashMap.put("promos", arrayList2);
            }
            if (jSONObject.has("eventos")) {
                JSONArray jSONArray3 = jSONObject.getJSONArray("eventos");
                ArrayList arrayList3 = new ArrayList();
                for (int i3 = 0; i3 < jSONArray3.length(); i3++) {
                    JSONObject jSONObject4 = jSONArray3.getJSONObject(i3);
                    if (jSONObject4.has("evento")) {
                        arrayList3.add(new Event(jSONObject4.getJSONObject("evento")));
                    }
                }
                hashMap.put("eventos", arrayList3);
            }
            // With the coupon flag off, "cupons" is ignored entirely and the map gets no coupon
            // entry, even if the JSON has one.
            if (jSONObject.has("cupons") && RalratroPlazaApplication.isCouponEnabled()) {
                JSONArray jSONArray4 = jSONObject.getJSONArray("cupons");
                ArrayList arrayList4 = new ArrayList();
                for (int i4 = 0; i4 < jSONArray4.length(); i4++) {
                    JSONObject jSONObject5 = jSONArray4.getJSONObject(i4);
                    if (jSONObject5.has("cupom")) {
                        jSONObject5 = jSONObject5.getJSONObject("cupom");
                        Coupon coupon = new Coupon(jSONObject5);
                        arrayList4.add(coupon);
                        if (!jSONObject5.isNull("loja")) {
                            coupon.store = new Store2(jSONObject5.getJSONObject("loja"));
                        }
                    }
                }
                hashMap.put("cupons", arrayList4);
            }
            if (jSONObject.has("filmes")) {
                JSONArray jSONArray5 = jSONObject.getJSONArray("filmes");
                ArrayList arrayList5 = new ArrayList();
                for (int i5 = 0; i5 < jSONArray5.length(); i5++) {
                    JSONObject jSONObject6 = jSONArray5.getJSONObject(i5);
                    if (jSONObject6.has("filme")) {
                        arrayList5.add(new Movie(jSONObject6.getJSONObject("filme")));
                    }
                }
                hashMap.put("filmes", arrayList5);
            }
            if (jSONObject.has("espetaculos")) {
                JSONArray jSONArray6 = jSONObject.getJSONArray("espetaculos");
                ArrayList arrayList6 = new ArrayList();
                for (int i6 = 0; i6 < jSONArray6.length(); i6++) {
                    JSONObject jSONObject7 = jSONArray6.getJSONObject(i6);
                    if (jSONObject7.has("espetaculo")) {
                        arrayList6.add(new Espetaculo(jSONObject7.getJSONObject("espetaculo")));
                    }
                }
                hashMap.put("espetaculos", arrayList6);
            }
            if (jSONObject.has("noticias")) {
                JSONArray jSONArray7 = jSONObject.getJSONArray("noticias");
                ArrayList arrayList7 = new ArrayList();
                for (int i7 = 0; i7 < jSONArray7.length(); i7++) {
                    JSONObject jSONObject8 = jSONArray7.getJSONObject(i7);
                    if (jSONObject8.has("noticia")) {
                        arrayList7.add(new News(jSONObject8.getJSONObject("noticia")));
                    }
                }
                hashMap.put("noticias", arrayList7);
            }
            // "vitrine" and "cardapio" share one shape: both unwrap "oferta" items into Offer
            // objects under their own map keys.
            if (jSONObject.has("vitrine")) {
                JSONArray jSONArray8 = jSONObject.getJSONArray("vitrine");
                ArrayList arrayList8 = new ArrayList();
                for (int i8 = 0; i8 < jSONArray8.length(); i8++) {
                    JSONObject jSONObject9 = jSONArray8.getJSONObject(i8);
                    if (jSONObject9.has("oferta")) {
                        arrayList8.add(new Offer(jSONObject9.getJSONObject("oferta")));
                    }
                }
                hashMap.put("vitrine", arrayList8);
            }
            if (jSONObject.has("cardapio")) {
                JSONArray jSONArray9 = jSONObject.getJSONArray("cardapio");
                ArrayList arrayList9 = new ArrayList();
                for (int i9 = 0; i9 < jSONArray9.length(); i9++) {
                    JSONObject jSONObject10 = jSONArray9.getJSONObject(i9);
                    if (jSONObject10.has("oferta")) {
                        arrayList9.add(new Offer(jSONObject10.getJSONObject("oferta")));
                    }
                }
                hashMap.put("cardapio", arrayList9);
            }
            // The result holds only the sections that were present, each mapped to an ArrayList of
            // its model type.
            return hashMap;
        } catch (Throwable throwable) {
            // JSONException, which is checked, leaves the method unchanged and undeclared, so
            // malformed JSON fails the whole parse.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final String getPath() {
        return "/api/v1/destaques/padrao_dinamico.json";
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final HttpEntity getEntity() {
        // No body, as fits the GET returned by getMethod.
        return null;
    }

    // Rethrows a checked exception without wrapping or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
