/*
 * Stand-in for FullLab's beacon proximity-marketing host (base_url_fulllab), which can't be had here; served by the
 * mall API stand-in under /fulllab. It lists the mall's beacons (the seed's "fulllab_beacons": major, minor and the
 * campaign each one carries) and answers a beacon sighting with that beacon's campaign; it records every sighting.
 */
package mallapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FullLab {

    /** The sightings posted to /campaigns/get (device_id, uuid, major, minor, proximity, userid, ...). */
    public final List<Map<String, String>> sightings = Collections.synchronizedList(new ArrayList<>());

    /** POST /devices/list: {"result": [{"major", "minor"}, ...]}. */
    JSONObject devices(JSONObject seed) throws JSONException {
        JSONArray beacons = seed.optJSONArray("fulllab_beacons"), out = new JSONArray();
        for (int i = 0; beacons != null && i < beacons.length(); i++) {
            JSONObject b = beacons.getJSONObject(i);
            out.put(new JSONObject().put("major", b.getInt("major")).put("minor", b.getInt("minor")));
        }
        return new JSONObject().put("result", out);
    }

    /** POST /campaigns/get (form): {"success": true, "campaign": [the beacon's campaign]}, or success false for a beacon of no campaign. */
    JSONObject campaigns(JSONObject seed, Map<String, String> form) throws JSONException {
        sightings.add(form);
        JSONArray beacons = seed.optJSONArray("fulllab_beacons");
        for (int i = 0; beacons != null && i < beacons.length(); i++) {
            JSONObject b = beacons.getJSONObject(i);
            if (String.valueOf(b.getInt("major")).equals(form.get("major")) && String.valueOf(b.getInt("minor")).equals(form.get("minor"))
                    && b.has("campanha"))
                return new JSONObject().put("success", true).put("campaign", new JSONArray().put(b.getJSONObject("campanha")));
        }
        return new JSONObject().put("success", false);
    }
}
