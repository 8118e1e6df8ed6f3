package app.api.request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model2.Coupon;
import app.model2.Store2;

/**
 * Esta operação retorna a listagem de cupons de fidelidade.
 *
 * Método: GET
 *
 * Path: /api/v1/fidelidade/cupons.json
 *
 * Não possui body
 *
 * Resposta de sucesso http 200 --> JSON contendo uma lista de objetos, cada um com o "cupom" e,
 * dentro dele, a "loja" opcional.
 *
 * Respostas de erro http 401, 404 e 500 geram ErroConexaoException.
 */
public final class CouponListRequest extends CookieRequest {

    public CouponListRequest(final RequestListener l, final String path) {
        super(l, path);
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final HttpEntity getEntity() {
        // A null entity means writeBody sends nothing, and a GET never writes a body anyway.
        return null;
    }

    @Override
    public final String getPath() {
        return "/api/v1/fidelidade/cupons.json";
    }

    /**
     * An empty array gives an empty list. An element without a "cupom" object throws
     * JSONException.
     */
    @Override
    public final Object parseResponse(final String string) throws JSONException {
        final JSONArray jsonArray = new JSONArray(string);
        final List<Coupon> coupons = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject cupom = jsonArray.getJSONObject(i).getJSONObject("cupom");
            final Coupon coupon = new Coupon(cupom);

            // A missing or null "loja" leaves the coupon's store unset.
            if (!cupom.isNull("loja")) {
                final JSONObject jsonloja = cupom.getJSONObject("loja");
                coupon.store = new Store2(jsonloja);
            }
            coupons.add(coupon);
        }
        return coupons;
    }
}
