/*
 * Stand-in for the NTK parking sign-in host (the app's base_url_ntk), which can't be had here: served by the mall API
 * stand-in under /ntk. POST /login checks a user's e-mail and password and answers the user with a fresh token;
 * POST /esquecisenha records a password recovery. Both take {"mob2all":{"user":{...}}} and answer
 * {"response": true|false, "message": ..., "mobile2all": {...}}. Its users are the seed's "ntk" list.
 */
package mallapi;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class NtkHost implements MallApiServer.Host {

    private final JSONObject seed;

    NtkHost(JSONObject seed) {
        this.seed = seed;
    }

    @Override
    public MallApiServer.Reply serve(String method, String path, Map<String, String> query, Map<String, String> headers, String body) throws Exception {
        JSONObject sent = new JSONObject(body).getJSONObject("mob2all").getJSONObject("user");
        JSONObject user = null;
        JSONArray users = seed.getJSONArray("ntk");
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("email").equalsIgnoreCase(sent.optString("email"))) user = users.getJSONObject(i);
        JSONObject reply = new JSONObject().put("response", false).put("mobile2all", new JSONObject());
        if (path.equals("/esquecisenha")) {
            if (user == null) return answer(reply.put("message", "E-mail não cadastrado no estacionamento."));
            user.put("recuperacao_senha_em", java.time.OffsetDateTime.now().toString());
            return answer(reply.put("response", true).put("message", ""));
        }
        if (!path.equals("/login")) return new MallApiServer.Reply(404, "{}");
        if (user == null || !user.getString("senha").equals(sent.optString("password")))
            return answer(reply.put("message", "E-mail ou senha inválidos."));
        JSONObject data = new JSONObject().put("codigo", user.getString("codigo")).put("chave", user.getString("chave"))
                .put("token", UUID.randomUUID().toString()).put("email", user.getString("email")).put("nome", user.getString("nome"))
                .put("cpf", user.getString("cpf"));
        return answer(reply.put("response", true).put("message", "").put("mobile2all", new JSONObject().put("user", data)));
    }

    private static MallApiServer.Reply answer(JSONObject reply) {
        return new MallApiServer.Reply(200, reply.toString());
    }
}
