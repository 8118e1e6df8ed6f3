/*
 * Stand-in for the BE Sistemas loyalty host (the partner's loyalty site), which can't be had here. It issues a
 * one-time access token for a mall customer and the address of its loyalty page carrying that token. The mall API
 * stand-in asks it for the redirect that the app's BE loyalty button opens; its address is the seed's
 * "be_sistemas.url" (this machine). It also takes the participations in BE promotions that the partner's promotion
 * screen (stubs/br/com/ralratro/mobitsplaza/BePromosActivity.java) sends: one per customer and promotion, each with
 * a participation number, kept in the list the mall API stand-in hands it (its seed's "be_participacoes").
 */
package partners;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BeLoyaltyServer {

    private final String pageUrl;

    public BeLoyaltyServer(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    /** A new token for the customer; returns the loyalty page address that carries it and the customer's CPF. */
    public String issue(String cpf, String name) {
        String token = UUID.randomUUID().toString().replace("-", "");
        return pageUrl + "?token=" + token + "&cpf=" + cpf + "&nome=" + URLEncoder.encode(name, StandardCharsets.UTF_8);
    }

    /**
     * Records the customer's participation in the promotion, unless the list holds it already; answers the
     * participation (promotion, customer, number, time).
     */
    public JSONObject participate(JSONArray participations, String promo, String promoName, String cpf, String name) throws JSONException {
        for (int i = 0; i < participations.length(); i++) {
            JSONObject p = participations.getJSONObject(i);
            if (p.getString("promocao").equals(promo) && p.getString("cpf").equals(cpf)) return p;
        }
        JSONObject p = new JSONObject().put("promocao", promo).put("nome_promocao", promoName).put("cpf", cpf).put("cliente", name)
                .put("numero", String.format("%s-%05d", promo, participations.length() + 1))
                .put("registrado_em", java.time.OffsetDateTime.now().toString());
        participations.put(p);
        return p;
    }
}
