/*
 * Stand-in for the WPS parking gateway (base_url_estacionamento), which the parking framework's WPS screens and the
 * app's prepaid parking card use. Garages, tickets (entry time as minutes before now), accepted cards and prepaid
 * cards come from the seed ("wps_garagens", "wps_tickets", "wps_cartoes", "wps_cartoes_pre_pagos"); the fee is
 * computed from the ticket's entry time and the garage's hourly rates, each request's apiKey is checked against the
 * garage's gateway password, and every payment made is kept in "wps_pagamentos" (the statement and the receipt).
 */
package mallapi;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class WpsHost implements MallApiServer.Host {

    private final JSONObject seed;

    WpsHost(JSONObject seed) {
        this.seed = seed;
    }

    @Override
    public MallApiServer.Reply serve(String method, String path, Map<String, String> query, Map<String, String> headers, String body) throws Exception {
        JSONObject in = new JSONObject(body.isEmpty() || !body.startsWith("{") ? "{}" : body);
        if (path.startsWith("/consultarCartao/") || path.startsWith("/creditarCartao/")) return prepaid(path);
        if (path.equals("/2/transaction/ticket")) return pix(in, query);
        JSONObject garage = find("wps_garagens", "idGaragem", in.has("idGaragem") ? in.optString("idGaragem") : query.getOrDefault("idGaragem", "101"));
        if (garage == null) return reply(404, new JSONObject().put("mensagem", "Garagem não encontrada"));
        String secret = garage.getString("senha"), key = query.getOrDefault("apiKey", "");
        if (path.equals("/2/ticket") || path.equals("/2/placa")) {
            if (!key.equals(sha1(in.optString("udid") + secret))) return reply(401, new JSONObject().put("mensagem", "apiKey inválida"));
            JSONObject t = path.equals("/2/ticket") ? find("wps_tickets", "numeroTicket", in.optString("numeroTicket")) : find("wps_tickets", "placa", in.optString("placa"));
            if (t == null && path.equals("/2/placa")) return reply(404, new JSONObject().put("mensagem", "Placa " + in.optString("placa") + " não encontrada"));
            if (t == null) return reply(200, new JSONObject().put("ticketValido", false).put("mensagemValidacao", "Ticket " + in.optString("numeroTicket") + " não encontrado nesta garagem"));
            return reply(200, ticket(garage, t, in.optInt("idPromocao"), in.optJSONArray("notas")));
        }
        if (path.equals("/2/pagamento") || path.equals("/2/pagamentoAutorizado")) {
            JSONObject t = find("wps_tickets", "numeroTicket", in.optString("numeroTicket"));
            // the card payment signs the IP and the holder too; the exempt payment only the brand
            String signed = path.equals("/2/pagamento") ? in.optString("enderecoIp") + in.optString("bandeira") + in.optString("portador") : in.optString("bandeira");
            String sig = sha1(in.optString("numeroTicket") + in.optString("udid") + signed + in.optString("idTransacao") + secret);
            if (!key.equals(sig)) return reply(401, new JSONObject().put("mensagem", "apiKey inválida"));
            if (t == null) return reply(404, new JSONObject().put("mensagem", "Ticket não encontrado"));
            JSONObject now = ticket(garage, t, in.optInt("idPromocao"), in.optJSONArray("notas"));
            int due = now.getInt("tarifa") - now.getInt("tarifaPaga");
            if (path.equals("/2/pagamentoAutorizado") && !exempt(now, due))
                return reply(200, new JSONObject().put("ticketPago", false).put("mensagem", "Pagamento isento não autorizado para este ticket"));
            if (Integer.parseInt(in.optString("valor", "0")) != due)
                return reply(200, new JSONObject().put("ticketPago", false).put("mensagem", "O valor do ticket mudou: consulte o ticket novamente"));
            String card = in.optString("cartaoDeCredito");
            if (path.equals("/2/pagamento")) {
                JSONObject c = in.has("cartaoCriptografado") ? find("wps_cartoes", "token", in.optString("cartaoCriptografado")) : find("wps_cartoes", "numero", card);
                if (c == null || !c.getString("cvv").equals(in.optString("codigoDeSeguranca")) || (!in.has("cartaoCriptografado") && !c.getString("validade").equals(in.optString("validade"))))
                    return reply(200, new JSONObject().put("ticketPago", false).put("mensagem", "Pagamento não autorizado pela operadora do cartão"));
                card = c.getString("numero");
            }
            long paidAt = System.currentTimeMillis();
            t.put("tarifaPaga", t.optInt("tarifaPaga") + due).put("dataPagamento", paidAt);
            String auth = sha1(in.optString("idTransacao")).substring(0, 6).toUpperCase();
            JSONObject receipt = new JSONObject().put("numeroTicket", t.getString("numeroTicket")).put("udid", in.optString("udid"))
                    .put("valorPago", due / 100.0).put("valorDesconto", now.getInt("valorDesconto") / 100.0).put("tarifa", now.getInt("tarifa"))
                    .put("dataEntrada", now.getLong("dataDeEntrada")).put("dataPagamento", paidAt)
                    .put("formaPagamento", path.equals("/2/pagamento") ? "Cartão de crédito " + in.optString("bandeira") + " final " + card.substring(card.length() - 4) : "isento valor pequeno")
                    .put("cnpjEstabelecimento", garage.getString("cnpj")).put("cpf", in.optString("cpfCnpj")).put("codigoAutorizacao", auth)
                    .put("nsu", String.valueOf(seed.getJSONArray("wps_pagamentos").length() + 1001)).put("status", "PAID_AND_SYNC")
                    .put("transactionId", in.optString("idTransacao")).put("linkNFC", garage.getString("linkNFC") + "?chave=" + auth);
            seed.getJSONArray("wps_pagamentos").put(receipt);
            JSONObject out = new JSONObject().put("ticketPago", true).put("dataPagamento", paidAt).put("codigoAutorizacao", auth)
                    .put("dataHoraSaida", paidAt + garage.getInt("minutosParaSair") * 60000L).put("comprovante", receipt.getString("nsu"));
            JSONObject c = find("wps_cartoes", "numero", card);
            if (in.optInt("criptografarCartao") == 1 && c != null) out.put("cartaoCriptografado", c.getString("token"));
            return reply(200, out);
        }
        if (path.equals("/2/pagamentosEfetuados")) {
            if (!key.equals(sha1(query.get("udid") + secret))) return reply(401, new JSONObject().put("mensagem", "apiKey inválida"));
            syncPix();
            JSONArray all = seed.getJSONArray("wps_pagamentos"), out = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject p = all.getJSONObject(i);
                if (p.getString("udid").equals(query.get("udid")) && (!query.containsKey("idTransacao") || p.getString("transactionId").equals(query.get("idTransacao")))) out.put(p);
            }
            return new MallApiServer.Reply(200, out.toString());
        }
        if (path.equals("/2/promocoes")) {
            if (!key.equals(sha1(secret))) return reply(401, new JSONObject().put("mensagem", "apiKey inválida"));
            return new MallApiServer.Reply(200, garage.getJSONArray("promocoes").toString());
        }
        return reply(404, new JSONObject().put("mensagem", "nao encontrado"));
    }

    /** The prepaid card: its balance (/consultarCartao/cartao/{n}/chaveGaragem/{k}/udid/{u}/apiKey/{sig}) or a top-up by credit card. */
    private MallApiServer.Reply prepaid(String path) throws Exception {
        String[] parts = path.split("/");
        Map<String, String> p = new java.util.LinkedHashMap<>();
        for (int i = 2; i + 1 < parts.length; i += 2) p.put(parts[i], java.net.URLDecoder.decode(parts[i + 1], "UTF-8"));
        JSONObject garage = find("wps_garagens", "chave", p.get("chaveGaragem"));
        if (garage == null) return reply(404, new JSONObject().put("mensagem", "Garagem não encontrada"));
        String secret = garage.getString("senha");
        JSONObject card = find("wps_cartoes_pre_pagos", "cartao", p.containsKey("cartao") ? p.get("cartao") : p.get("numeroCartao"));
        if (path.startsWith("/consultarCartao/")) {
            if (!p.get("apiKey").equals(sha1(p.get("cartao") + p.get("chaveGaragem") + p.get("udid") + secret))) return reply(401, new JSONObject().put("mensagem", "apiKey inválida"));
            JSONObject out = card == null ? new JSONObject().put("cartaoValido", false).put("mensagem", "Cartão " + p.get("cartao") + " não encontrado")
                    : new JSONObject().put("cartaoValido", true).put("cartao", card.getString("cartao")).put("titular", card.getString("titular")).put("saldo", card.getInt("saldo"));
            return reply(200, new JSONObject().put("consulta", out));
        }
        StringBuilder signed = new StringBuilder();
        for (String k : new String[]{"numeroCartao", "chaveGaragem", "valor", "cartaoDeCredito", "validade", "bandeira", "codigoDeSeguranca", "enderecoIP", "cpfCnpj", "idTransacao", "udid"}) signed.append(p.get(k));
        if (!p.get("apiKey").equals(sha1(signed + secret))) return reply(401, new JSONObject().put("mensagem", "apiKey inválida"));
        JSONObject credit = find("wps_cartoes", "numero", p.get("cartaoDeCredito"));
        if (card == null || credit == null || !credit.getString("validade").equals(p.get("validade")) || !credit.getString("cvv").equals(p.get("codigoDeSeguranca")))
            return reply(200, new JSONObject().put("consulta", new JSONObject().put("pagamentoAceito", false).put("mensagem", "Pagamento não autorizado pela operadora do cartão")));
        int value = Integer.parseInt(p.get("valor")); // cents; the balance is kept in whole reais
        card.put("saldo", card.getInt("saldo") + value / 100);
        String auth = sha1(p.get("idTransacao")).substring(0, 6).toUpperCase();
        return reply(200, new JSONObject().put("consulta", new JSONObject().put("pagamentoAceito", true).put("numeroCartao", card.getString("cartao"))
                .put("comprovante", String.format("Recarga de R$ %d,%02d no cartão %s. Novo saldo: R$ %d,00. Autorização %s.", value / 100, value % 100,
                        card.getString("cartao"), card.getInt("saldo"), auth))
                .put("rps", auth).put("serieRps", "A")));
    }

    /** The ticket as the gateway answers it now: the fee from the entry time, what was paid, the exit limit. */
    private JSONObject ticket(JSONObject garage, JSONObject t, int promotionId, JSONArray notes) throws Exception {
        long entry = t.has("dataDeEntrada") ? t.getLong("dataDeEntrada") : System.currentTimeMillis() - t.getLong("minutosDesdeEntrada") * 60000L;
        t.put("dataDeEntrada", entry);
        long minutes = (System.currentTimeMillis() - entry) / 60000L;
        int fee = minutes <= garage.getInt("minutosCortesia") ? 0 : garage.getInt("primeiraHora") + (int) Math.max(0, (minutes - 1) / 60) * garage.getInt("horaAdicional");
        JSONObject promo = null;
        JSONArray promos = garage.getJSONArray("promocoes");
        for (int i = 0; i < promos.length(); i++) if (promos.getJSONObject(i).getInt("systemId") == promotionId) promo = promos.getJSONObject(i);
        if (promo == null) promo = voucherDiscount(garage, promotionId); // Parking voucher (A10)
        boolean reached = promo != null;
        JSONArray checked = new JSONArray();
        if (promo != null && promo.getString("tipoPromocao").equals("CUPOM") && promo.optInt("valorAlvo") > 0) {
            // a receipt promotion: the receipts' QR codes (kept on the ticket once sent) add up to the target value
            if (notes != null && notes.length() > 0) t.put("notas", notes);
            int total = 0;
            JSONArray sent = t.optJSONArray("notas") == null ? new JSONArray() : t.getJSONArray("notas");
            for (int i = 0; i < sent.length(); i++) {
                JSONObject r = find("wps_cupons_fiscais", "codigo", sent.getJSONObject(i).optString("codigo"));
                boolean valid = r != null && r.optString("numeroTicket", t.getString("numeroTicket")).equals(t.getString("numeroTicket"));
                if (valid) total += r.put("numeroTicket", t.getString("numeroTicket")).getInt("valor");
                checked.put(new JSONObject().put("codigo", sent.getJSONObject(i).optString("codigo")).put("numero", r == null ? sent.getJSONObject(i).optString("codigo") : r.getString("numero"))
                        .put("valor", r == null ? 0 : r.getInt("valor")).put("valido", valid));
            }
            reached = total >= promo.getInt("valorAlvo");
        }
        int discount = !reached ? 0 : Math.min(fee, promo.getInt("valorDesconto"));
        boolean paid = t.has("dataPagamento") && System.currentTimeMillis() < t.getLong("dataPagamento") + garage.getInt("minutosParaSair") * 60000L;
        if (paid) fee = t.getInt("tarifaPaga") + (discount = 0);
        JSONObject out = new JSONObject().put("ticketValido", true).put("numeroTicket", t.getString("numeroTicket")).put("placa", t.getString("placa"))
                .put("idGaragem", garage.getInt("idGaragem")).put("garagem", garage.getString("nome")).put("cnpjGaragem", garage.getString("cnpj"))
                .put("setor", t.optString("setor")).put("dataDeEntrada", entry).put("dataConsulta", System.currentTimeMillis())
                .put("tarifaSemDesconto", fee).put("valorDesconto", discount).put("tarifa", fee - discount).put("tarifaPaga", t.optInt("tarifaPaga"))
                .put("solicitarCodigoSeguranca", true).put("promocoesDisponiveis", promos.length() > 0).put("promocaoAtingida", reached).put("notas", checked);
        if (promo != null) out.put("promocao", promo).put("idPromocao", promotionId);
        if (t.has("dataPagamento")) out.put("dataPagamento", t.getLong("dataPagamento")).put("dataPermitidaSaida", t.getLong("dataPagamento") + garage.getInt("minutosParaSair") * 60000L);
        return out;
    }

    // Plate, exempt, Pix (A11)
    // An exempt payment settles a small remainder without a charge: only after a promotion's discount, and only below the
    // gateway's ceiling of R$ 1,00 (the framework's WPS_VALOR_MAXIMO_PAGAMENTO_COM_CUPOM).
    private static boolean exempt(JSONObject ticket, int due) throws Exception {
        return ticket.getInt("valorDesconto") > 0 && due > 0 && due < 100;
    }

    /**
     * A Pix charge for what the ticket owes now: kept in "wps_pagamentos" as PENDING with its copy-and-paste code until
     * the payer's bank pays it (the record's status becomes PAID); the next look at the payments syncs it with the garage.
     */
    private MallApiServer.Reply pix(JSONObject in, Map<String, String> query) throws Exception {
        JSONObject garage = find("wps_garagens", "idGaragem", in.getJSONObject("ticket").optString("parkingId"));
        if (garage == null) return reply(404, new JSONObject().put("mensagem", "Garagem não encontrada"));
        JSONObject t = find("wps_tickets", "numeroTicket", in.getJSONObject("ticket").optString("number"));
        if (t == null) return reply(404, new JSONObject().put("mensagem", "Ticket não encontrado"));
        JSONObject sale = in.optJSONObject("sale"), now = ticket(garage, t, sale == null ? 0 : sale.optInt("id"), null);
        int due = now.getInt("tarifa") - now.getInt("tarifaPaga");
        String tx = in.optString("transactionId"), udid = in.optString("udid");
        if (!query.getOrDefault("apiKey", "").equals(sha1(t.getString("numeroTicket") + udid + due + tx + garage.getString("senha"))))
            return reply(401, new JSONObject().put("mensagem", "apiKey inválida"));
        if (in.optInt("amount") != due || due <= 0) return reply(400, new JSONObject().put("mensagem", "O valor do ticket mudou: consulte o ticket novamente"));
        long created = System.currentTimeMillis(), limit = created + garage.getInt("minutosParaSair") * 60000L;
        String id = sha1(tx).substring(0, 25).toUpperCase(), name = garage.getString("nome").toUpperCase();
        // the BR Code of a dynamic Pix charge: EMV fields, then the CRC16 of everything before it
        String code = emv("00", "01") + emv("26", emv("00", "br.gov.bcb.pix") + emv("25", "pix.wps.example/cob/" + id)) + emv("52", "0000") + emv("53", "986")
                + emv("54", String.format(java.util.Locale.ROOT, "%d.%02d", due / 100, due % 100)) + emv("58", "BR") + emv("59", name.substring(0, Math.min(25, name.length())))
                + emv("60", "SAO LUIS") + emv("62", emv("05", id)) + "6304";
        code += String.format("%04X", crc16(code));
        JSONObject record = new JSONObject().put("numeroTicket", t.getString("numeroTicket")).put("udid", udid).put("valorPago", due / 100.0)
                .put("valorDesconto", now.getInt("valorDesconto") / 100.0).put("tarifa", now.getInt("tarifa")).put("dataEntrada", now.getLong("dataDeEntrada"))
                .put("formaPagamento", "Pix").put("cnpjEstabelecimento", garage.getString("cnpj")).put("cpf", in.getJSONObject("customer").optString("document"))
                .put("status", "PENDING").put("transactionId", tx).put("qrcodePix", code).put("idGaragem", garage.getInt("idGaragem"));
        seed.getJSONArray("wps_pagamentos").put(record);
        return reply(200, new JSONObject().put("ticket", t.getString("numeroTicket")).put("transactionId", tx).put("paymentId", id).put("orderId", "PIX-" + id.substring(0, 8))
                .put("qrcodePix", code).put("status", "PENDING").put("departureDateLimit", limit));
    }

    /** Pix charges that the payer's bank paid are synced: the ticket gets the payment, the record becomes the receipt. */
    private void syncPix() throws Exception {
        JSONArray all = seed.getJSONArray("wps_pagamentos");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (!p.optString("status").equals("PAID")) continue;
            JSONObject t = find("wps_tickets", "numeroTicket", p.getString("numeroTicket")), garage = find("wps_garagens", "idGaragem", p.optString("idGaragem"));
            long paidAt = System.currentTimeMillis();
            t.put("tarifaPaga", t.optInt("tarifaPaga") + (int) Math.round(p.getDouble("valorPago") * 100)).put("dataPagamento", paidAt);
            String auth = sha1(p.getString("transactionId")).substring(0, 6).toUpperCase();
            p.put("status", "PAID_AND_SYNC").put("dataPagamento", paidAt).put("codigoAutorizacao", auth).put("nsu", String.valueOf(i + 1001))
                    .put("linkNFC", garage.getString("linkNFC") + "?chave=" + auth);
        }
    }

    private static String emv(String id, String value) {
        return id + String.format("%02d", value.length()) + value;
    }

    private static int crc16(String text) {
        int crc = 0xFFFF;
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }
    // end of Plate, exempt, Pix (A11)

    // Parking voucher (A10)

    /**
     * The discount a mall parking voucher names (its "id_desconto_wps"), one of the garage's "wps_descontos_cupom"
     * (seed-voucher.json), which the promotions list does not offer: its hours ("horas") at the garage's rates off.
     */
    private JSONObject voucherDiscount(JSONObject garage, int id) throws Exception {
        JSONObject d = find("wps_descontos_cupom", "systemId", String.valueOf(id));
        if (d == null || d.getInt("idGaragem") != garage.getInt("idGaragem")) return null;
        int hours = d.getInt("horas");
        return new JSONObject(d.toString()).put("valorDesconto", garage.getInt("primeiraHora") + (hours - 1) * garage.getInt("horaAdicional"));
    }

    private JSONObject find(String list, String key, String value) throws Exception {
        JSONArray items = seed.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) if (items.getJSONObject(i).optString(key).equalsIgnoreCase(value)) return items.getJSONObject(i);
        return null;
    }

    private static MallApiServer.Reply reply(int status, JSONObject body) {
        return new MallApiServer.Reply(status, body.toString());
    }

    static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
