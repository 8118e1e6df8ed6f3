/*
 * Posts to the device-list endpoint on a separate base URL, with no body, and reduces the response
 * to a set of "major#minor" strings identifying beacons.
 */
package app.api.request;

import android.content.Context;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.beacon4.BeaconListListener;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DevicesListRequest extends BaseRequest {

    public Context context;

    public DevicesListRequest(Context context, BeaconListListener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    /**
     * Built from the instance context's own base URL rather than from getPath, so the two must be
     * kept in step by hand.
     */
    @Override
    public final String buildUrl() {
        return context.getString(R.string.base_url_fulllab) + "/devices/list";
    }

    @Override
    public final String getPath() {
        return "/devices/list";
    }

    @Override
    public final Object parseResponse(String body) throws JSONException {
        JSONObject jsonArray = new JSONObject(body);
        JSONArray jbeacons = new JSONArray();

        // A missing "result" key leaves the empty array, so the method returns an empty set
        // instead of failing.
        if (jsonArray.has("result")) {
            jbeacons = jsonArray.getJSONArray("result");
        }

        Set<String> beacons = new HashSet<String>();

        for (int i = 0; i < jbeacons.length(); i++) {
            JSONObject beacon = jbeacons.getJSONObject(i);
            // For major 1 and minor 7 this adds "1#7"; a beacon listed twice collapses into one
            // entry of the set.
            beacons.add(beacon.getString("major") + "#" + beacon.getString("minor"));
        }

        return beacons;
    }
}
