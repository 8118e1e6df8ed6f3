/*
 * Serves three endpoints, chosen by the mode fixed at construction. Mode 0 posts acceptance of the
 * loyalty program and returns a Customer, mode 1 gets floors with their points and stores, and any
 * other mode gets a list of ShopDetails. Every override switches on the same mode, so method,
 * path, parsing, caching and 400 handling agree. Floor parsing builds PriceRange points whose id
 * comes from matching the lower-cased type against PlanMappings names. It builds Store2 entries
 * read field by field from "lojas".
 */
package app.api.request;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.model2.Customer;
import app.model2.Floor;
import app.model2.PriceRange;
import app.model2.ShopDetails;
import app.model2.Store2;
import promotions.DynamicHighlightsRequest;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class MultiModeRequest
extends CookieRequest {
    /**
     * Holds 0, 1 or any other value. useCache and checkStatusCode also single out 2.
     */
    public final int mode;

    public MultiModeRequest(RequestListener requestListener, String string, int n) {
        super(requestListener, string);
        this.mode = n;
    }

    @Override
    public HttpEntity getEntity() {
        return null;
    }

    @Override
    public String getMethod() {
        switch (this.mode) {
            // Only mode 0 falls out of the switch to POST. Every other mode, including 1, uses
            // GET.
            default: return "GET";
            case 0: 
        }
        return "POST";
    }

    @Override
    public String getPath() {
        switch (this.mode) {
            default: {
                return "/api/v1/conf/shopping/";
            }
            case 0: {
                return "/fidelidade/aceitar.json";
            }
            // Mode 1 has no body and falls through to the floors path after the switch.
            case 1: 
        }
        return "/pisos/google_maps.json";
    }

    @Override
    public Object parseResponse(String string) {
        try {
            switch (this.mode) {
                case 0: {
                    if (PlanMappings.isJsonNull(string, "cliente")) {
                        throw new ErroConexaoException(-1001);
                    }
                    JSONObject jSONObject = MallUtils.parseJsonObject(string, "cliente");
                    return new Customer(jSONObject);
                }
                case 1: {
                    // The reply is a top-level array of floor objects, and each one is expanded
                    // below with its points and stores.
                    JSONArray jSONArray = new JSONArray(string);
                    ArrayList<Floor> floors = new ArrayList<Floor>();
                    for (int n = 0; n < jSONArray.length(); ++n) {
                        JSONObject floorObject = jSONArray.getJSONObject(n);
                        Floor floor = new Floor(floorObject);
                        ArrayList<PriceRange> arrayList = new ArrayList<PriceRange>();
                        // A null or missing "pontos_de_interesse" leaves the floor with an empty
                        // points list, not a null one.
                        if (!floorObject.isNull("pontos_de_interesse")) {
                            JSONArray points = floorObject.getJSONArray("pontos_de_interesse");
                            for (int n2 = 0; n2 < points.length(); ++n2) {
                                PriceRange point = new PriceRange();
                                JSONObject jSONObject = points.getJSONObject(n2);
                                // Points with no "tipo" keep whatever PriceRange() sets for label
                                // and id.
                                if (!jSONObject.isNull("tipo")) {
                                    String type = jSONObject.getString("tipo");
                                    if (type != null) {
                                        // Both sides are lower-cased before comparing, and the
                                        // first id from planIds whose name matches wins, e.g.
                                        // "ATM" matches a name "atm".
                                        int[] nArray = PlanMappings.planIds();
                                        String label = type.toLowerCase();
                                        point.label = label;
                                        // Types that match no known value stay 0
                                        point.id = 0;
                                        for (int n3 = 0; n3 < nArray.length; ++n3) {
                                            if (label.equals(PlanMappings.plantTypeName(nArray[n3]).toLowerCase())) {
                                                point.id = nArray[n3];
                                                break;
                                            }
                                        }
                                    } else {
                                        point.id = 0;
                                    }
                                }
                                if (!jSONObject.isNull("id")) {
                                    jSONObject.getInt("id");
                                }
                                // Latitude is stored in minValue and longitude in maxValue, both
                                // narrowed from double to float.
                                if (!jSONObject.isNull("geolocalizacao")) {
                                    JSONObject location = jSONObject.getJSONObject("geolocalizacao");
                                    if (!location.isNull("latitude")) {
                                        point.minValue = (float)location.getDouble("latitude");
                                    }
                                    if (!location.isNull("longitude")) {
                                        point.maxValue = (float)location.getDouble("longitude");
                                    }
                                }
                                arrayList.add(point);
                            }
                        }
                        floor.points = arrayList;
                        // Unlike points, "lojas" is required. Each store must carry "nome", "id",
                        // "alimentacao" and "area", or the getter throws JSONException.
                        JSONArray storesArray = floorObject.getJSONArray("lojas");
                        ArrayList<Store2> stores = new ArrayList<Store2>();
                        for (int n2 = 0; n2 < storesArray.length(); ++n2) {
                            JSONObject storeObject = storesArray.getJSONObject(n2);
                            Store2 store = new Store2();
                            store.name = storeObject.getString("nome");
                            store.id = storeObject.getInt("id");
                            store.alimentacao = storeObject.getBoolean("alimentacao");
                            store.area = storeObject.getString("area");
                            if (!storeObject.isNull("geolocalizacao")) {
                                JSONObject jSONObject = storeObject.getJSONObject("geolocalizacao");
                                if (!jSONObject.isNull("latitude")) {
                                    store.latitude = (float)jSONObject.getDouble("latitude");
                                }
                                if (!jSONObject.isNull("longitude")) {
                                    store.longitude = (float)jSONObject.getDouble("longitude");
                                }
                            }
                            // A missing "luc" is stored as an empty string, so this parser never
                            // leaves luc null.
                            if (!storeObject.isNull("luc")) {
                                store.luc = storeObject.getString("luc");
                            } else {
                                store.luc = "";
                            }
                            stores.add(store);
                        }
                        floor.stores = stores;
                        floors.add(floor);
                    }
                    return floors;
                }
                default: {
                    // Other modes expect an array of objects, each handed whole to ShopDetails.
                    JSONArray jSONArray = new JSONArray(string);
                    ArrayList<ShopDetails> list = new ArrayList<ShopDetails>();
                    for (int n = 0; n < jSONArray.length(); ++n) {
                        list.add(new ShopDetails(jSONArray.getJSONObject(n)));
                    }
                    return list;
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public boolean useCache() {
        // Mode 2 always caches and mode 0 never does. Other modes cache unless the instance is a
        // DynamicHighlightsRequest.
        int n = this.mode;
        if (n != 2) {
            if (n != 0) {
                boolean bl = !((Object) this instanceof DynamicHighlightsRequest);
                return bl;
            }
            return false;
        }
        return true;
    }

    @Override
    public void checkStatusCode(int n, String string) {
        try {
            // Only mode 2 turns a 400 into -400 with the server's messages joined by newlines.
            // Every other case uses the base check.
            if (this.mode == 2 && n == 400) {
                String string2 = "";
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
            super.checkStatusCode(n, string);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
