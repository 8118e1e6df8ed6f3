package app.api.request;

import app.model2.Coupon;
import app.model2.Coupon2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the logged-in client's issued parking coupons, offered by the parking framework when a
 * ticket is paid (WPS cuponsDisponiveis). WpsListenerHandler runs it on the calling thread, so the
 * listener has the list before the call returns.
 */
public final class CouponsLoadTask extends CookieRequest {

    public List<Coupon2> coupons = new ArrayList<>();

    public CouponsLoadTask(RequestListener listener, String cookie) {
        super(listener, cookie);
    }

    @Override public String getPath() {
        return "/api/v1/cupons_emitidos/estacionamento.json";
    }

    @Override public String getMethod() {
        return "GET";
    }

    @Override public HttpEntity getEntity() {
        return null;
    }

    @Override public boolean useCache() {
        return false;
    }

    /**
     * The reply is an array of issued coupons, each read as a Coupon2 with its coupon.
     */
    @Override public Object parseResponse(String response) throws JSONException {
        JSONArray array = new JSONArray(response);
        List<Coupon2> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Coupon2 voucher = new Coupon2(item);
            // the voucher's coupon carries the title and the WPS discount the framework applies
            if (!item.isNull("cupom")) voucher.coupon = new Coupon(item.getJSONObject("cupom"));
            list.add(voucher);
        }
        this.coupons = list;
        return list;
    }
}
