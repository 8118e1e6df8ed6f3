/*
 * Fetches stores with a GET to /lojas.json filtered by the alimentacao and area query values, and
 * turns the JSON array reply into a list of Store2 objects with their floors attached. The
 * constructor fixes the values that buildQuery writes into the path. A subclass can replace
 * buildQuery to change the filter while keeping the same parsing.
 */
package app.api.request;

import app.model2.Floor;
import app.model2.Store2;

public class StoreListRequest extends CookieRequest
{
    public String area;
    public int food;

    public StoreListRequest(RequestListener listener, boolean food, java.lang.String area, java.lang.String baseUrl) {
        super(listener, baseUrl);
        // The boolean is stored as 0 or 1 because it is written into the query string as a number.
        this.food = 0;
        if(food) {
            this.food = 1;
        }
        this.area = area;
    }

    @Override
    public final org.apache.http.HttpEntity getEntity() {
        // A GET sends no body, so there is no entity.
        return null;
    }

    @Override
    public final java.lang.String getMethod() {
        return "GET";
    }

    @Override
    public final java.lang.String getPath() {
        // With food true and area "centro" this gives /lojas.json?alimentacao=1&area=centro; a
        // subclass's buildQuery decides the text after the path.
        return new StringBuilder().append("/lojas.json").append(this.buildQuery()).toString();
    }

    @Override
    public final java.lang.Object parseResponse(java.lang.String response) {
        try {
            org.json.JSONArray stores = new org.json.JSONArray(response);
            java.util.ArrayList result = new java.util.ArrayList();
            int i;
            // Each element wraps its store in a "loja" object and each floor in a "piso" object. A
            // missing wrapper or "pisos" array throws JSONException, which fails the whole list.
            // An empty array gives an empty list.
            for(i = 0; i < stores.length(); i = i + 1) {
                org.json.JSONObject storeJson = stores.getJSONObject(i).getJSONObject("loja");
                Store2 store = new Store2(storeJson);
                java.util.ArrayList floors = new java.util.ArrayList();
                boolean located = false;
                org.json.JSONArray floorsJson = storeJson.getJSONArray("pisos");
                int j;
                for(j = 0; j < floorsJson.length(); j = j + 1) {
                    org.json.JSONObject floorJson = floorsJson.getJSONObject(j).getJSONObject("piso");
                    floors.add(new Floor(floorJson));
                    // only the first floor with a location or a URL fills in the store's location
                    if(!located) {
                        java.lang.String geoKey = "geolocalizacao";
                        if(!floorJson.isNull(geoKey)) {
                            org.json.JSONObject geo = floorJson.getJSONObject(geoKey);
                            java.lang.String latitudeKey = "latitude";
                            if(!geo.isNull(latitudeKey)) {
                                store.latitude = (float)geo.getDouble(latitudeKey);
                            }
                            java.lang.String longitudeKey = "longitude";
                            if(!geo.isNull(longitudeKey)) {
                                store.longitude = (float)geo.getDouble(longitudeKey);
                            }
                            // floorId is taken whenever geolocalizacao is present, even if both
                            // coordinates inside it are null.
                            store.floorId = floorJson.getInt("id");
                            located = true;
                        }
                        java.lang.String urlKey = "url";
                        // Checked even after the geolocation set located, so one floor can supply
                        // both coordinates and the URL.
                        if(!floorJson.isNull(urlKey)) {
                            store.floorUrl = floorJson.getString(urlKey);
                            located = true;
                        }
                    }
                }
                store.floors = floors;
                result.add(store);
            }

            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public java.lang.String buildQuery() {
        StringBuffer query = new StringBuffer();
        query.append("?alimentacao=");
        query.append(this.food);
        query.append("&area=");
        // area is appended as it is, and a null area becomes the text null.
        query.append(this.area);
        return query.toString();
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
