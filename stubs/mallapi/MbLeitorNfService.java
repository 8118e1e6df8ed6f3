/*
 * Stand-in for the MB Leitor NF service, which the app's NF-e reader (br.com.ralratro.mbleitornf) asks what a scanned
 * address is (api.v1/url_meta.json) and to which it sends the HTML of the SEFAZ page shown (api.v1/processa_nfe.json).
 * Served by the mall API stand-in under /mbl/ (the app's mbl_base_url). It accepts only the reader key that the mall's
 * loyalty settings hand out (x-api-key, else 403), tells an NFC-e consultation address from any other, and reads the
 * access key and the total from the page, refusing a page that holds no NFC-e or another one than the address names.
 */
package mallapi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

final class MbLeitorNfService {

    private MbLeitorNfService() {
    }

    static void addRoutes(MallApiServer server) {
        server.openRoute("POST", "/mbl/api\\.v1/url_meta\\.json", (c, m) -> {
            if (!keyAccepted(server, c)) return new MallApiServer.Reply(403, "{\"errors\":[\"chave inválida\"]}");
            String url = new JSONObject(c.body).getString("url");
            Matcher nfce = Pattern.compile("^https?://[^?]+/nfce/consulta\\?p=(\\d{44})\\|").matcher(url);
            JSONObject meta = new JSONObject().put("url", url);
            if (nfce.find()) meta.put("tipo", "nfce2").put("uf", nfce.group(1).substring(0, 2));
            else meta.put("tipo", "url");
            return new MallApiServer.Reply(200, meta.toString());
        });
        server.openRoute("POST", "/mbl/api\\.v1/processa_nfe\\.json", (c, m) -> {
            if (!keyAccepted(server, c)) return new MallApiServer.Reply(403, "{\"errors\":[\"chave inválida\"]}");
            JSONObject body = new JSONObject(c.body);
            Matcher key = Pattern.compile("class=\"chave\">([\\d ]+)<").matcher(body.optString("html"));
            Matcher total = Pattern.compile("class=\"totalNumb\">([\\d.,]+)<").matcher(body.optString("html"));
            if (!key.find() || !total.find())
                return MallApiServer.errors(400, "A página não mostra uma NFC-e. Aguarde a página carregar e tente de novo.");
            String accessKey = key.group(1).replace(" ", "");
            JSONObject named = SefazNfcePage.find(server, body.getString("url"));
            if (named == null || !named.getString("chave").equals(accessKey))
                return MallApiServer.errors(400, "A página mostra outra nota fiscal que a do QR code.");
            JSONObject done = new JSONObject().put("chave", accessKey).put("valor", total.group(1)).put("url", body.getString("url"))
                    .put("host", body.optString("host"));
            server.data().getJSONArray("mbl_processadas").put(done);
            return new MallApiServer.Reply(200, done.toString());
        });
    }

    private static boolean keyAccepted(MallApiServer server, MallApiServer.Call c) throws JSONException {
        String key = server.data().getJSONObject("fidelidade").getJSONObject("configuracoes").getJSONObject("leitor_mobile").getString("key");
        return key.equals(c.headers.get("x-api-key"));
    }
}
