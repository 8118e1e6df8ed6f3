/*
 * Stand-in for a state tax office's (SEFAZ) NFC-e consultation page, the address an NFC-e's QR code holds
 * (.../nfce/consulta?p=<44-digit access key>|<version>|<environment>|<id>|<hash>). Served by the mall API stand-in
 * under /sefaz/; it shows the receipt of the seed's "nfce" list that has the key: issuer, CNPJ, items, total.
 */
package mallapi;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SefazNfcePage {

    private SefazNfcePage() {
    }

    static void addRoutes(MallApiServer server) {
        server.openRoute("GET", "/sefaz/nfce/consulta", (c, m) -> page(find(server, c.query.get("p"))));
    }

    /** The seed's NFC-e whose access key is the first field of the address's (or the bare) p parameter; null if none. */
    static JSONObject find(MallApiServer server, String urlOrP) throws JSONException {
        if (urlOrP == null) return null;
        String p = urlOrP;
        try {
            String query = URI.create(urlOrP.replace("|", "%7C")).getRawQuery();
            if (query != null)
                for (String pair : query.split("&"))
                    if (pair.startsWith("p=")) p = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException notAnAddress) {
            // a bare p value
        }
        String key = p.split("\\|")[0];
        JSONArray all = server.data().getJSONArray("nfce");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("chave").equals(key)) return all.getJSONObject(i);
        return null;
    }

    private static MallApiServer.Reply page(JSONObject nfce) throws JSONException {
        if (nfce == null)
            return MallApiServer.html("<html><body><div class=\"erro\">NFC-e não encontrada. Verifique o QR code.</div></body></html>");
        StringBuilder items = new StringBuilder();
        JSONArray list = nfce.getJSONArray("itens");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            items.append("<tr><td class=\"txtTit\">").append(item.getString("descricao")).append("</td><td class=\"valor\">")
                    .append(money(item.getDouble("valor"))).append("</td></tr>");
        }
        String key = nfce.getString("chave").replaceAll("(\\d{4})(?=\\d)", "$1 ");
        return MallApiServer.html("<html><head><title>NFC-e</title></head><body>"
                + "<div class=\"txtTopo\">" + nfce.getString("emitente") + "</div><div class=\"text\">CNPJ: " + nfce.getString("cnpj") + "</div>"
                + "<table id=\"tabResult\">" + items + "</table>"
                + "<div id=\"linhaTotal\">Valor a pagar R$: <span class=\"totalNumb\">" + money(nfce.getDouble("valor")) + "</span></div>"
                + "<div>Número: " + nfce.getString("numero") + " Emissão: " + nfce.getString("data") + "</div>"
                + "<div>Chave de acesso: <span class=\"chave\">" + key + "</span></div></body></html>");
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value).replace('.', ',');
    }
}
