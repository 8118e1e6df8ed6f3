/*
 * Redeems a coupon by posting its code as the form field "cupom" and turning the reply into a
 * Coupon2. parseResponse attaches a nested Coupon and its Store2 when present. It builds a QR code
 * link from the app's base_url string resource plus the URL-encoded "url_resgate" value, which is
 * why a Context is kept. A 400 reply becomes -400 with the server's error messages joined by
 * newlines, and caching is off.
 */
package app.api.request;

import android.content.Context;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.model2.Coupon;
import app.model2.Coupon2;
import app.model2.Store2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CouponRedeemRequest
extends CookieRequest {
    /**
     * Used only to read the base_url resource when building the QR code link.
     */
    public Context context;
    public String coupon;

    public CouponRedeemRequest(Context context, RequestListener requestListener, String string, String string2) {
        super(requestListener, string);
        this.context = context;
        this.coupon = string2;
    }

    @Override
    public HttpEntity getEntity() {
        try {
            ArrayList<BasicNameValuePair> arrayList = new ArrayList<BasicNameValuePair>();
            // The code is sent form-encoded as UTF-8, e.g. ABC12 becomes the body cupom=ABC12.
            arrayList.add(new BasicNameValuePair("cupom", this.coupon));
            return new UrlEncodedFormEntity(arrayList, "UTF-8");
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "/api/v2/cupons_emitidos.json";
    }

    @Override
    public Object parseResponse(String string) {
        try {
            JSONObject object = new JSONObject(string);
            Coupon2 coupon2 = new Coupon2(object);
            // Coupon2 is built from the whole reply. The nested coupon and its store are added
            // only when their keys are present and not null, so coupon2.coupon can stay unset.
            if (!object.isNull("cupom")) {
                JSONObject couponObject = object.getJSONObject("cupom");
                Coupon coupon = new Coupon(couponObject);
                if (!couponObject.isNull("loja")) {
                    JSONObject storeObject = couponObject.getJSONObject("loja");
                    coupon.store = new Store2(storeObject);
                }
                coupon2.coupon = coupon;
            }
            if (!object.isNull("url_resgate")) {
                try {
                    // The redemption URL is percent-encoded so it travels as one query value, e.g.
                    // ?a=1&b=2 becomes %3Fa%3D1%26b%3D2 after dados=.
                    coupon2.qrCodeUrl = this.context.getString(R.string.base_url) + "/qrcode?dados="
                            + URLEncoder.encode(object.getString("url_resgate"), "UTF-8");
                }
                catch (UnsupportedEncodingException unsupportedEncodingException) {
                    // A charset failure is only printed, and the Coupon2 is still returned without
                    // a QR link.
                    unsupportedEncodingException.printStackTrace();
                }
            }
            return coupon2;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void checkStatusCode(int n, String string) {
        try {
            if (n == 400) {
                String string2 = "";
                // A 400 body must be JSON, or the parse error propagates. A missing "errors" gives
                // an empty message, and each message after the first is preceded by a newline.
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
            // Every other status goes to the base check.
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
