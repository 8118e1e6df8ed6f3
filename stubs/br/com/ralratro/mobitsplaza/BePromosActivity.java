/*
 * Stand-in for the BE Sistemas promotions screen, the partner's module that this build does not have. The app finds it
 * by name (BePromosIntegrator through ScreenFactory.findClass, which searches this package) and starts it with the
 * promotion ("promocao") and the customer's mall session cookie ("cookie"). It posts both to the BE host (the
 * base_url_be_sistemas setting: the stand-in stubs/partners/BeLoyaltyServer.java, served by the mall API stand-in),
 * which records the customer's participation, and shows the host's answer: the participation number, or its error.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.model2.Promotion;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public class BePromosActivity extends Activity {

    private LinearLayout page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        setContentView(page);
        final Promotion promocao = getIntent().getParcelableExtra("promocao");
        final String cookie = getIntent().getStringExtra("cookie");
        show(getString(R.string.be_sistemas_parceiro));
        show(promocao.name);
        final TextView status = show("Enviando sua participação…");
        new Thread(() -> {
            String[] lines;
            try {
                JSONObject answer = participate(promocao, cookie);
                lines = answer.has("errors") ? new String[] {answer.getJSONArray("errors").getString(0)}
                        : new String[] {"Participação confirmada", answer.getString("cliente"), "Número da participação: " + answer.getString("numero")};
            } catch (Exception e) {
                lines = new String[] {"Não foi possível participar agora. Tente novamente."};
            }
            final String[] shown = lines;
            runOnUiThread(() -> {
                status.setText(shown[0]);
                for (int i = 1; i < shown.length; i++) show(shown[i]);
            });
        }).start();
    }

    private TextView show(String text) {
        TextView line = new TextView(this);
        line.setText(text);
        page.addView(line);
        return line;
    }

    /** POST base_url_be_sistemas/promocoes/participar with the promotion and the session; the host's JSON answer. */
    private JSONObject participate(Promotion promocao, String cookie) throws Exception {
        String form = "promocao=" + promocao.id + "&nome=" + URLEncoder.encode(promocao.name, "UTF-8")
                + "&cookie=" + URLEncoder.encode(cookie == null ? "" : cookie, "UTF-8");
        HttpURLConnection http = (HttpURLConnection) new URL(getString(R.string.base_url_be_sistemas) + "/promocoes/participar").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        return new JSONObject(body.toString("UTF-8"));
    }
}
