/*
 * Stand-in for the NEPOS "PagPark" gateway (base_url_nepos_pagpark) that the parking framework's NEPOS screens use.
 * GET /Estadia/v1/{garage}/{ticket} answers a seed stay ("pagpark_tickets", entry as minutes before now) with the fee
 * computed from its entry time and the garage's rates ("pagpark"); POST /Validacao/v1/SolicitarToken opens a card
 * registration and gives the address of its page (/cartao/{id}), where a form takes the card: a seed card
 * ("wps_cartoes") is kept under a token and the page then goes to the redirectUrl asked for; GET
 * /Validacao/v1/ConsultarCartaoTokenizado/{id} answers that token (404 until the card is in). POST
 * /Validacao/v1/IncluirPedidoComToken charges the tokenized card for the stay's balance and keeps the order in
 * "pagpark_pedidos" (status 6, paid), which GET /Validacao/v1/ConsultarPedido/{integration id} and
 * /Validacao/v1/ConsultarPedidoPorMidia/{ticket}/{garage} answer with its receipt.
 */
package mallapi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class NeposPagParkHost implements MallApiServer.Host {

    private final JSONObject seed;

    NeposPagParkHost(JSONObject seed) {
        this.seed = seed;
    }

    private static MallApiServer.Reply json(int status, Object body) {
        return new MallApiServer.Reply(status, body.toString());
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private JSONObject find(String list, String key, String value) throws Exception {
        JSONArray all = seed.getJSONArray(list);
        for (int i = all.length() - 1; i >= 0; i--) if (all.getJSONObject(i).optString(key).equals(value)) return all.getJSONObject(i);
        return null;
    }

    /** The stay as EstadiaRequest reads it; the fee counts from the entry to now, or to the payment. */
    private JSONObject stay(JSONObject t) throws Exception {
        JSONObject rate = seed.getJSONObject("pagpark");
        long entry = t.has("entrada") ? t.getLong("entrada") : System.currentTimeMillis() - t.getLong("minutosDesdeEntrada") * 60000L;
        t.put("entrada", entry);
        long until = t.has("pagoEm") ? t.getLong("pagoEm") : System.currentTimeMillis(), minutes = (until - entry) / 60000L;
        double fee = rate.getDouble("primeiraHora") + Math.max(0, (minutes - 1) / 60) * rate.getDouble("horaAdicional");
        return new JSONObject().put("numeroTicket", t.getString("numero")).put("dataEntrada", date(entry))
                .put("dataLimiteSaida", date(until + rate.getInt("minutosParaSair") * 60000L))
                .put("valor", fee).put("valorPago", t.optDouble("valorPago", 0)).put("valorTotal", fee).put("valorDesconto", 0);
    }

    @Override
    public MallApiServer.Reply serve(String method, String path, Map<String, String> query, Map<String, String> headers, String body) throws Exception {
        JSONObject rate = seed.getJSONObject("pagpark");
        String[] p = path.split("/");
        if (path.startsWith("/Estadia/v1/") && p.length == 5) {
            JSONObject t = find("pagpark_tickets", "numero", p[4]);
            if (!p[3].equals(rate.getString("idEstacionamento")) || t == null) return json(404, new JSONObject().put("mensagem", "Estadia não encontrada"));
            return json(200, stay(t));
        }
        if (path.equals("/Validacao/v1/SolicitarToken")) {
            JSONObject in = new JSONObject(body);
            if (!in.optString("idEstacionamento").equals(rate.getString("idEstacionamento"))) return json(404, new JSONObject().put("mensagem", "Estacionamento não encontrado"));
            String id = "tk-" + (seed.getJSONArray("pagpark_tokenizacoes").length() + 301);
            seed.getJSONArray("pagpark_tokenizacoes").put(new JSONObject().put("tokenizationId", id).put("redirectUrl", in.getString("redirectUrl")));
            return json(200, new JSONObject().put("tokenizationId", id).put("url", "http://" + headers.get("Host") + "/pagpark/cartao/" + id));
        }
        if (path.startsWith("/cartao/")) return cardPage(method, p[2], body);
        if (path.startsWith("/Validacao/v1/ConsultarCartaoTokenizado/")) {
            JSONObject tk = find("pagpark_tokenizacoes", "tokenizationId", p[4]);
            if (tk == null || !tk.has("token")) return json(404, new JSONObject().put("mensagem", "Cartão ainda não cadastrado"));
            return json(200, new JSONObject().put("tokenizationId", tk.getString("tokenizationId")).put("number", tk.getString("number")).put("token", tk.getString("token")).put("brand", tk.getString("brand")));
        }
        if (path.equals("/Validacao/v1/IncluirPedidoComToken")) return order(new JSONObject(body));
        if (path.startsWith("/Validacao/v1/ConsultarPedido/")) {
            JSONObject o = find("pagpark_pedidos", "identificacaoIntegracao", p[4]);
            return o == null ? json(404, new JSONObject().put("mensagem", "Pedido não encontrado")) : json(200, o);
        }
        if (path.startsWith("/Validacao/v1/ConsultarPedidoPorMidia/") && p.length == 6) {
            JSONObject o = null;
            JSONArray all = seed.getJSONArray("pagpark_pedidos");
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getJSONObject("transacao").getString("numeroTicket").equals(p[4])) o = all.getJSONObject(i);
            return o == null || !p[5].equals(rate.getString("idEstacionamento")) ? json(404, new JSONObject().put("mensagem", "Pedido não encontrado")) : json(200, o);
        }
        return json(404, new JSONObject().put("mensagem", "não encontrado"));
    }

    /** The card registration page: its form posts the card here; a seed card gets a token and the page goes on to the redirectUrl. */
    private MallApiServer.Reply cardPage(String method, String id, String body) throws Exception {
        JSONObject tk = find("pagpark_tokenizacoes", "tokenizationId", id);
        if (tk == null) return page(404, "<p>Cadastro não encontrado</p>");
        String form = "<form method=\"post\" action=\"/pagpark/cartao/" + id + "\"><input name=\"numero\"><input name=\"validade\" placeholder=\"MM/AAAA\">"
                + "<input name=\"cvv\"><input name=\"nome\"><button type=\"submit\">Cadastrar</button></form>";
        if (!method.equals("POST")) return page(200, form);
        Map<String, String> in = MallApiServer.params(body);
        JSONObject card = find("wps_cartoes", "numero", in.getOrDefault("numero", ""));
        if (card == null || !card.getString("validade").equals(in.getOrDefault("validade", "").replace("/", "")) || !card.getString("cvv").equals(in.get("cvv")))
            return page(200, "<p class=\"erro\">Cartão recusado</p>" + form);
        String n = card.getString("numero");
        // Only a number starting with 4 is labeled VISA here, and every other number is labeled
        // MASTERCARD, whereas card networks are told apart by more prefixes; an American Express
        // number, for example, starts with 34 or 37.
        tk.put("token", "pp-" + card.getString("token")).put("number", n.substring(0, 4) + " **** **** " + n.substring(12)).put("brand", n.startsWith("4") ? "VISA" : "MASTERCARD");
        return page(200, "<p>Cartão cadastrado</p><a id=\"continuar\" href=\"" + tk.getString("redirectUrl") + "\">Continuar</a>"
                + "<script>location.href = document.getElementById('continuar').href;</script>");
    }

    private static MallApiServer.Reply page(int status, String html) {
        MallApiServer.Reply r = new MallApiServer.Reply(status, "<html><body>" + html + "</body></html>");
        r.type = "text/html; charset=utf-8";
        return r;
    }

    /** Charges the tokenized card for the stay's balance: status 7 for an unknown token, 11 when the value is not the balance. */
    private MallApiServer.Reply order(JSONObject in) throws Exception {
        JSONObject rate = seed.getJSONObject("pagpark"), t = find("pagpark_tickets", "numero", in.optString("identificacaoMidia"));
        if (!in.optString("idEstacionamento").equals(rate.getString("idEstacionamento")) || t == null) return json(404, new JSONObject().put("mensagem", "Estadia não encontrada"));
        JSONObject tk = in.optString("token").isEmpty() ? null : find("pagpark_tokenizacoes", "token", in.getString("token"));
        if (tk == null) return json(200, new JSONObject().put("status", 7));
        JSONObject s = stay(t);
        double due = s.getDouble("valorTotal") - s.getDouble("valorDesconto") - s.getDouble("valorPago");
        if (due <= 0 || Math.abs(Double.parseDouble(in.optString("valorEstadia", "0")) - due) > 0.001) return json(200, new JSONObject().put("status", 11));
        long now = System.currentTimeMillis();
        t.put("pagoEm", now).put("valorPago", s.getDouble("valorPago") + due);
        int n = seed.getJSONArray("pagpark_pedidos").length() + 5001;
        String number = tk.getString("number");
        JSONObject place = rate.getJSONObject("estabelecimento");
        JSONObject receipt = new JSONObject().put("numeroTicket", t.getString("numero")).put("dataTransacao", date(now)).put("dataPagamento", date(now))
                .put("valorPago", String.format(Locale.US, "%.2f", due)).put("dataEntrada", s.getString("dataEntrada"))
                .put("dataSaidaAte", date(now + rate.getInt("minutosParaSair") * 60000L)).put("estacionamento", place.getString("nome"))
                .put("documentoTomador", in.optString("document"))
                .put("formaPagamento", new JSONObject().put("descricao", "Cartão de crédito " + tk.getString("brand") + " final " + number.substring(number.length() - 4))
                        .put("bandeira", tk.getString("brand")).put("codAutorizacao", "PP" + n))
                .put("estabelecimento", place).put("recibo", new JSONObject().put("numeroRecibo", String.valueOf(n)).put("serieRecibo", "A").put("numeroControleRecibo", "C" + n));
        seed.getJSONArray("pagpark_pedidos").put(new JSONObject().put("identificacaoIntegracao", "PP-" + n).put("statusPedidoValidacao", 6).put("transacao", receipt));
        return json(200, new JSONObject().put("status", 6).put("identificacaoIntegracao", "PP-" + n));
    }
}
