/*
 * Stand-in for Parkmonit, the parking telemetry service that the parking framework reports to (base_url_parkmonit):
 * POST /api/v1/frameworks checks a garage at each framework start (403 for a garage it blocks) and
 * POST /api/v1/metricas takes a screen's metrics (Authorization: Token <tracking id>). What it receives is kept in
 * the seed ("parkmonit_frameworks", "parkmonit_metricas"); the blocked garages and known tokens come from the seed.
 */
package mallapi;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ParkmonitHost implements MallApiServer.Host {

    private final JSONObject seed;

    ParkmonitHost(JSONObject seed) {
        this.seed = seed;
    }

    @Override
    public MallApiServer.Reply serve(String method, String path, Map<String, String> query, Map<String, String> headers, String body) throws Exception {
        JSONObject conf = seed.getJSONObject("parkmonit");
        JSONObject in = new JSONObject(body.isEmpty() ? "{}" : body);
        if (method.equals("POST") && path.equals("/api/v1/frameworks")) {
            // the app hashes its process name, which a host without one sends as "null"
            String expected = WpsHost.sha1(in.optString("garagem") + in.optString("token") + in.optString("plataforma") + (in.has("host") ? in.getString("host") : "null") + conf.getString("salt"));
            if (!has(conf.getJSONArray("tokens"), in.optString("token")) || !expected.substring(2, 8).equals(in.optString("hash")))
                return new MallApiServer.Reply(401, "{\"mensagem\":\"token ou hash invalido\"}");
            seed.getJSONArray("parkmonit_frameworks").put(in);
            if (has(conf.getJSONArray("garagens_bloqueadas"), in.optString("garagem")))
                return new MallApiServer.Reply(403, "{\"mensagem\":\"garagem bloqueada\"}");
            return new MallApiServer.Reply(200, "{}");
        }
        if (method.equals("POST") && path.equals("/api/v1/metricas")) {
            String auth = headers.getOrDefault("Authorization", "");
            if (!auth.startsWith("Token ") || !has(conf.getJSONArray("tokens"), auth.substring(6)))
                return new MallApiServer.Reply(401, "{\"mensagem\":\"token invalido\"}");
            seed.getJSONArray("parkmonit_metricas").put(in);
            return new MallApiServer.Reply(201, "{}");
        }
        return new MallApiServer.Reply(404, "{\"mensagem\":\"nao encontrado\"}");
    }

    static boolean has(JSONArray list, String value) {
        for (int i = 0; i < list.length(); i++) if (list.optString(i).equals(value)) return true;
        return false;
    }
}
