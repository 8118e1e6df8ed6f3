/*
 * Stand-in for the NEPOS parking API (base_url_nepos) that the app's own NEPOS screens use. Every call carries
 * {"nepos":{"user":{"token","idUsuario"},...}}: the user is the account whose "identidade_nepos" has that codigo and
 * token (else "sessaoInvalida"). POST /consulta/estacionamento answers a seed ticket ("nepos_tickets", entry as
 * minutes before now) with the fee computed from the entry time; POST /pagamento decrypts the card line with the
 * account's key (AES, as the app encrypts it) or takes a card token handed back by an earlier payment, charges a
 * seed card ("wps_cartoes") for the fee and keeps the receipt in "nepos_transacoes", which POST /lista/transacoes
 * lists (each as its establishment, card transaction and receipt parts). Refusals are
 * {"nepos":{"response":false,"message":...}}, the form the app reads.
 */
package mallapi;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

final class NeposHost implements MallApiServer.Host {

    private final JSONObject seed;

    NeposHost(JSONObject seed) {
        this.seed = seed;
    }

    private static MallApiServer.Reply answer(JSONObject nepos) throws Exception {
        return new MallApiServer.Reply(200, new JSONObject().put("nepos", nepos).toString());
    }

    private static MallApiServer.Reply refuse(String message) throws Exception {
        return answer(new JSONObject().put("response", false).put("message", message));
    }

    @Override
    public MallApiServer.Reply serve(String method, String path, Map<String, String> query, Map<String, String> headers, String body) throws Exception {
        JSONObject in = new JSONObject(body).getJSONObject("nepos"), user = in.getJSONObject("user"), identity = null;
        JSONArray accounts = seed.getJSONArray("contas");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject id = accounts.getJSONObject(i).optJSONObject("identidade_nepos");
            if (id != null && id.has("codigo") && id.optString("codigo").equals(user.optString("idUsuario")) && id.optString("token").equals(user.optString("token"))) identity = id;
        }
        if (identity == null) return answer(new JSONObject().put("response", false).put("sessaoInvalida", true));
        if (path.equals("/lista/transacoes")) {
            JSONArray all = seed.getJSONArray("nepos_transacoes"), out = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject r = all.getJSONObject(i), proof = new JSONObject();
                if (!r.optString("idUsuario").equals(identity.getString("codigo"))) continue;
                for (String k : new String[] {"codBarras", "numeroCartao", "serie", "numeroRps", "operador", "dataEntrada", "horaEntrada", "dataPagamento", "horaPagamento", "periodoTotal", "saidaAte", "valorPago", "total", "nomeGateway"})
                    proof.put(k, r.get(k));
                // a listed transaction comes in three parts: the establishment, the card transaction and the receipt
                out.put(new JSONObject().put("estabelecimento", new JSONObject().put("nome", r.get("nomeEstabelecimento")).put("endereco", r.get("enderecoEstabelecimento"))
                        .put("cnpj", r.get("cnpjEstabelecimento")).put("ccm", r.get("ccm")).put("ie", r.get("ieEstabelecimento")))
                        .put("transacoesCredito", new JSONObject().put("codAutorizacao", r.get("codAutorizacao")).put("tid", r.get("tid"))).put("comprovantePagamento", proof));
            }
            return answer(new JSONObject().put("response", true).put("transacoes", out));
        }
        JSONObject t = null;
        for (int i = 0; i < seed.getJSONArray("nepos_tickets").length(); i++)
            if (seed.getJSONArray("nepos_tickets").getJSONObject(i).getString("numero").equals(in.optString("numeroCartao"))) t = seed.getJSONArray("nepos_tickets").getJSONObject(i);
        if (t == null) return refuse("Ticket não encontrado");
        long entry = t.has("entrada") ? t.getLong("entrada") : System.currentTimeMillis() - t.getLong("minutosDesdeEntrada") * 60000L;
        t.put("entrada", entry);
        JSONObject rate = seed.getJSONObject("nepos");
        long minutes = (System.currentTimeMillis() - entry) / 60000L;
        int fee = t.has("pago") ? 0 : (int) Math.round(100 * (rate.getDouble("primeiraHora") + Math.max(0, (minutes - 1) / 60) * rate.getDouble("horaAdicional")));
        String day = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(entry)), time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(entry));
        if (path.equals("/consulta/estacionamento"))
            return answer(new JSONObject().put("response", true).put("numeroCartao", t.getString("numero")).put("nome", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                    .put("idCardEstacionamento", "card-" + t.getString("numero")).put("dataEntrada", day).put("horaEntrada", time)
                    .put("tarifa", String.format(new Locale("pt", "BR"), "%.2f", fee / 100.0)).put("bandeirasAceitas", rate.getJSONArray("bandeiras")));
        if (!path.equals("/pagamento")) return new MallApiServer.Reply(404, "{\"error\":\"nao encontrado\"}");
        JSONObject card = null;
        JSONArray cards = seed.getJSONArray("wps_cartoes");
        if (in.optBoolean("cript")) {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(identity.getString("chave").getBytes(StandardCharsets.UTF_8), "AES"));
            String[] line = new String(cipher.doFinal(hex(in.getString("pan"))), StandardCharsets.UTF_8).split(";");
            for (int i = 0; i < cards.length(); i++) {
                JSONObject c = cards.getJSONObject(i);
                if (c.getString("numero").equals(line[0]) && c.getString("validade").equals(line[1].replace("/", "").substring(0, 2) + "20" + line[1].substring(3)) && c.getString("cvv").equals(line[2])) card = c;
            }
        } else for (int i = 0; i < cards.length(); i++) if (cards.getJSONObject(i).getString("token").equals(in.optString("pan"))) card = cards.getJSONObject(i);
        if (card == null) return refuse("Cartão recusado pela operadora");
        if (fee <= 0 || in.optInt("valorPagamento") != fee) return refuse("Valor do ticket alterado, consulte novamente");
        long now = System.currentTimeMillis();
        t.put("pago", now);
        String paid = String.format(new Locale("pt", "BR"), "%.2f", fee / 100.0), n = String.valueOf(seed.getJSONArray("nepos_transacoes").length() + 7001);
        JSONObject receipt = new JSONObject(rate.getJSONObject("estabelecimento").toString()).put("response", true).put("idUsuario", identity.getString("codigo"))
                .put("codAutorizacao", "NP" + n).put("tid", "tid-" + n).put("codBarras", t.getString("numero")).put("numeroCartao", "XXXX-XXXX-XXXX-" + card.getString("numero").substring(12))
                .put("numeroRps", n).put("serie", "A").put("operador", "APP").put("dataEntrada", day).put("horaEntrada", time)
                .put("dataPagamento", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(now))).put("horaPagamento", new SimpleDateFormat("HH:mm", Locale.US).format(new Date(now)))
                .put("periodoTotal", minutes / 60 + "h" + String.format(Locale.US, "%02d", minutes % 60)).put("saidaAte", new SimpleDateFormat("HH:mm", Locale.US).format(new Date(now + 15 * 60000L)))
                .put("valorPago", paid).put("total", paid).put("nomeGateway", "NEPOS").put("pan", card.getString("token"));
        seed.getJSONArray("nepos_transacoes").put(receipt);
        return answer(receipt);
    }

    private static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return out;
    }
}
