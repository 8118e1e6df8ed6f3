/*
 * Lists the user's issued coupons with a GET and groups them by status. parseResponse checks five
 * keys in fixed order: "a_expirar", "emitido", "expirado", "consumido" and "cancelado". For each
 * non-null key it builds a TicketGroup whose status comes from TicketGroup.STATUS_LABELS and whose
 * items come from parseVouchers. parseVouchers turns each element into a Coupon2 with an optional
 * Coupon and Store2 and a QR link built from the base_url resource. Caching is off, and a 400
 * becomes -400 with the server's messages joined by newlines.
 */
package app.api.request;

import android.content.Context;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.model2.Coupon;
import app.model2.Coupon2;
import app.model2.Store2;
import app.navigation.TicketGroup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VouchersListRequest
extends CookieRequest {
    /**
     * Read only for the base_url string resource in parseVouchers.
     */
    public Context context;

    public VouchersListRequest(Context context, RequestListener requestListener, String string) {
        super(requestListener, string);
        this.context = context;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        return "/api/v2/cupons_emitidos.json";
    }

    /**
     * Returns one Coupon2 per element, in array order. An empty array gives an empty list, and an
     * element that is not an object throws JSONException through sneakyThrow.
     */
    public ArrayList<Coupon2> parseVouchers(JSONArray jSONArray) {
        try {
            ArrayList<Coupon2> arrayList = new ArrayList<Coupon2>();
            for (int n = 0; n < jSONArray.length(); ++n) {
                JSONObject jSONObject = jSONArray.getJSONObject(n);
                Coupon2 coupon2 = new Coupon2(jSONObject);
                // The nested coupon and its store are optional. When "cupom" is null, the Coupon2
                // gets no coupon here.
                if (!jSONObject.isNull("cupom")) {
                    JSONObject jSONObject2 = jSONObject.getJSONObject("cupom");
                    Coupon coupon = new Coupon(jSONObject2);
                    if (!jSONObject2.isNull("loja")) {
                        JSONObject storeObject = jSONObject2.getJSONObject("loja");
                        coupon.store = new Store2(storeObject);
                    }
                    coupon2.coupon = coupon;
                }
                if (!jSONObject.isNull("url_resgate")) {
                    try {
                        // The redemption URL is percent-encoded into the dados query value, e.g. a
                        // space becomes + and / becomes %2F.
                        coupon2.qrCodeUrl = this.context.getString(R.string.base_url) + "/qrcode?dados="
                                + URLEncoder.encode(jSONObject.getString("url_resgate"), "UTF-8");
                    }
                    catch (UnsupportedEncodingException unsupportedEncodingException) {
                        // Only a charset failure is caught here, and the element is still added
                        // without a QR link.
                        unsupportedEncodingException.printStackTrace();
                    }
                }
                arrayList.add(coupon2);
            }
            return arrayList;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public Object parseResponse(String string) {
        try {
            JSONObject object = new JSONObject(string);
            // Groups appear in the order of the checks below. A status key that is absent or null
            // adds no group, so the list holds zero to five groups.
            ArrayList<TicketGroup> arrayList2 = new ArrayList<TicketGroup>();
            if (!object.isNull("a_expirar")) {
                JSONArray items = object.getJSONArray("a_expirar");
                TicketGroup group = new TicketGroup();
                // STATUS_LABELS must hold this key, since get returns null for a missing one and
                // intValue would then throw NullPointerException.
                group.status = TicketGroup.STATUS_LABELS.get("a_expirar").intValue();
                group.items = this.parseVouchers(items);
                arrayList2.add(group);
            }
            if (!object.isNull("emitido")) {
                JSONArray items = object.getJSONArray("emitido");
                TicketGroup group = new TicketGroup();
                group.status = TicketGroup.STATUS_LABELS.get("emitido").intValue();
                group.items = this.parseVouchers(items);
                arrayList2.add(group);
            }
            if (!object.isNull("expirado")) {
                JSONArray items = object.getJSONArray("expirado");
                TicketGroup group = new TicketGroup();
                group.status = TicketGroup.STATUS_LABELS.get("expirado").intValue();
                group.items = this.parseVouchers(items);
                arrayList2.add(group);
            }
            if (!object.isNull("consumido")) {
                JSONArray items = object.getJSONArray("consumido");
                TicketGroup group = new TicketGroup();
                group.status = TicketGroup.STATUS_LABELS.get("consumido").intValue();
                group.items = this.parseVouchers(items);
                arrayList2.add(group);
            }
            if (!object.isNull("cancelado")) {
                JSONArray items = object.getJSONArray("cancelado");
                TicketGroup group = new TicketGroup();
                group.status = TicketGroup.STATUS_LABELS.get("cancelado").intValue();
                group.items = this.parseVouchers(items);
                arrayList2.add(group);
            }
            return arrayList2;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void checkStatusCode(int n, String string) {
        try {
            if (n == 400) {
                String string2 = "";
                // A 400 body must be JSON. Messages from "errors" are joined with newlines, and a
                // missing list yields an empty message.
                JSONObject jSONObject = new JSONObject(string);
                if (!jSONObject.isNull("errors")) {
                    JSONArray jSONArray = jSONObject.getJSONArray("errors");
                    for (int n2 = 0; n2 < jSONArray.length(); ++n2) {
                        if (!string2.isEmpty()) {
                            string2 = string2 + "\n";
                        }
                        string2 = new StringBuilder(string2).append(jSONArray.getString(n2)).toString();
                    }
                }
                throw new ErroConexaoException(-400, string2);
            }
            // Any other status goes to the base check.
            super.checkStatusCode(n, string);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public boolean useCache() {
        return false;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
