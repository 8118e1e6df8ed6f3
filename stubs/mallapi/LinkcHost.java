/*
 * Stand-in for the Linkc parking API (base_url_linkc, "Accept: application/vnd.linkc.com.br; version=1"), which
 * the app's own Linkc screens and the framework's Linkc screens use. POST /auth/login takes the API user's Basic
 * credentials and hands out a bearer token for an hour; GET /permanencias?ticket= answers the stay of a seed ticket
 * ("linkc_tickets", entry as minutes before now) with the fee computed from the entry time; POST
 * /permanencia_pagamentos charges a seed card ("wps_cartoes" are the accepted cards) and keeps the payment in
 * "linkc_pagamentos", which GET /permanencia_pagamentos?tag= lists.
 */
package mallapi;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes each request inside serve by method and path. POST /auth/login is handled before the
 * bearer check, so it is the only route that needs no token; every other route needs a token whose
 * stored expiry is still ahead. All state lives in the seed passed to the constructor and is
 * changed in place: logins add tokens under linkc.tokens, a ticket's first fee lookup fixes its
 * entrada, and a payment sets pago and pago_em and appends to linkc_pagamentos.
 */
final class LinkcHost implements MallApiServer.Host {

    private final JSONObject seed;

    LinkcHost(JSONObject seed) {
        this.seed = seed;
    }

    private static String iso(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date(millis));
    }

    @Override
    public MallApiServer.Reply serve(String method, String path, Map<String, String> query, Map<String, String> headers, String body) throws Exception {
        JSONObject conf = seed.getJSONObject("linkc");
        String auth = headers.getOrDefault("Authorization", "");
        if (method.equals("POST") && path.equals("/auth/login")) {
            String expected = "Basic " + Base64.getEncoder().encodeToString((conf.getString("usuario") + ":" + conf.getString("senha")).getBytes(StandardCharsets.UTF_8));
            if (!auth.trim().equals(expected)) return new MallApiServer.Reply(401, "{\"error\":\"credenciais invalidas\"}");
            String token = UUID.randomUUID().toString();
            long exp = System.currentTimeMillis() + 3600_000L;
            conf.getJSONObject("tokens").put(token, exp);
            return new MallApiServer.Reply(200, new JSONObject().put("token", token).put("exp", iso(exp)).toString());
        }
        String token = auth.startsWith("Bearer ") ? auth.substring(7) : "";
        if (conf.getJSONObject("tokens").optLong(token) < System.currentTimeMillis()) return new MallApiServer.Reply(401, "{\"error\":\"token invalido\"}");
        if (method.equals("GET") && path.equals("/permanencias")) {
            JSONObject t = find(seed.getJSONArray("linkc_tickets"), "ticket", query.get("ticket"));
            if (t == null) return new MallApiServer.Reply(404, "{\"error\":\"permanencia nao encontrada\"}");
            return new MallApiServer.Reply(200, new JSONObject().put("permanencia", stay(t)).toString());
        }
        if (method.equals("POST") && path.equals("/permanencia_pagamentos")) {
            JSONObject in = new JSONObject(body).getJSONObject("permanencia_pagamento"), card = in.getJSONObject("cartao_credito");
            JSONObject t = find(seed.getJSONArray("linkc_tickets"), "transacao", in.optString("transacao"));
            if (t == null) return new MallApiServer.Reply(404, "{\"error\":\"permanencia nao encontrada\"}");
            JSONObject c = card.has("token") ? find(seed.getJSONArray("wps_cartoes"), "token", card.getString("token")) : find(seed.getJSONArray("wps_cartoes"), "numero", card.optString("numero"));
            if (c == null || !c.getString("cvv").equals(card.optString("codigo_seguranca"))
                    || (!card.has("token") && !c.getString("validade").equals(card.optString("validade").replace("/", ""))))
                return new MallApiServer.Reply(422, new JSONObject().put("error", new JSONObject().put("retorno_codigo", "57").put("retorno_mensagem", "Cartão recusado pela operadora")).toString());
            JSONObject stay = stay(t);
            long now = System.currentTimeMillis();
            t.put("pago", stay.getDouble("valor_total")).put("pago_em", now);
            JSONObject paid = new JSONObject().put("ticket", t.getString("ticket")).put("entrada_datahora", stay.getString("entrada_datahora"))
                    .put("validade_datahora", iso(now + 15 * 60000L)).put("registro_datahora", iso(now)).put("pagamento_datahora", iso(now)).put("valor_pago", stay.getString("valor_devido"))
                    .put("cartao_credito_token", card.optBoolean("tokeniza") ? c.getString("token") : JSONObject.NULL)
                    .put("rps_numero", String.valueOf(seed.getJSONArray("linkc_pagamentos").length() + 501)).put("tag", in.optString("tag"))
                    .put("link_nfc", seed.getJSONObject("linkc").getString("linkNFC") + "?rps=" + (seed.getJSONArray("linkc_pagamentos").length() + 501));
            seed.getJSONArray("linkc_pagamentos").put(paid);
            return new MallApiServer.Reply(201, new JSONObject(paid.toString()).put("retorno_codigo", "4").toString());
        }
        if (method.equals("GET") && path.equals("/permanencia_pagamentos")) {
            JSONArray all = seed.getJSONArray("linkc_pagamentos"), out = new JSONArray();
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).optString("tag").equals(query.get("tag"))) out.put(all.getJSONObject(i));
            return new MallApiServer.Reply(200, new JSONObject().put("permanencia_pagamentos", out).toString());
        }
        return new MallApiServer.Reply(404, "{\"error\":\"nao encontrado\"}");
    }

    /** The stay as Linkc answers it now: the fee from the entry time (first hour, then each hour begun), what was paid. */
    private JSONObject stay(JSONObject t) throws Exception {
        JSONObject rate = seed.getJSONObject("linkc");
        long entry = t.has("entrada") ? t.getLong("entrada") : System.currentTimeMillis() - t.getLong("minutosDesdeEntrada") * 60000L;
        t.put("entrada", entry);
        long minutes = (System.currentTimeMillis() - entry) / 60000L;
        double total = t.has("pago") ? t.getDouble("pago") : rate.getDouble("primeiraHora") + Math.max(0, (minutes - 1) / 60) * rate.getDouble("horaAdicional");
        double paid = t.optDouble("pago", 0);
        return new JSONObject().put("ticket", t.getString("ticket")).put("transacao", t.getString("transacao")).put("entrada_datahora", iso(entry))
                .put("validade_datahora", iso(t.has("pago_em") ? t.getLong("pago_em") + 15 * 60000L : System.currentTimeMillis()))
                .put("valor_total", String.format(Locale.US, "%.2f", total)).put("valor_pago", String.format(Locale.US, "%.2f", paid))
                .put("valor_devido", String.format(Locale.US, "%.2f", total - paid));
    }

    private static JSONObject find(JSONArray items, String key, String value) throws Exception {
        for (int i = 0; i < items.length(); i++) if (items.getJSONObject(i).optString(key).equals(value)) return items.getJSONObject(i);
        return null;
    }
}
