/*
 * Fetches the benefits list with the session cookie and turns the JSON array of categories into a
 * list of Section objects. Each Section is named after its "categoria" and holds one RewardItem
 * for each entry of its "beneficios" array.
 */
package app.api.request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model2.RewardItem;
import app.navigation.Section;

public final class BenefitsListRequest extends CookieRequest {

    public BenefitsListRequest(RequestListener listener, String cookie) {
        super(listener,cookie);
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    @Override
    public final String getPath() {
        return "/fidelidade/beneficios.json";
    }

    @Override
    public final Object parseResponse(String body) throws JSONException {
        // Order follows the response, and an empty array yields an empty list. A missing
        // "categoria" or "beneficios" key throws JSONException and fails the whole parse.
        JSONArray jarray = new JSONArray(body);
        List<Section> lista = new ArrayList<Section>();
        for (int i = 0; i < jarray.length(); i++) {
            JSONObject categoria = jarray.getJSONObject(i);
            String categoriaNome = categoria.getString("categoria");
            Section beneficio = new Section();
            beneficio.name = categoriaNome;
            JSONArray beneficios = categoria.getJSONArray("beneficios");
            for (int j = 0; j < beneficios.length(); j++) {
                JSONObject aBeneficio = beneficios.getJSONObject(j);
                RewardItem itemBeneficio = new RewardItem(aBeneficio);
                beneficio.items.add(itemBeneficio);
            }
            lista.add(beneficio);
        }
        return lista;
    }
}
