/*
 * Sends a page URL and its HTML as JSON, with an API key header, to the processing endpoint.
 * parseResult returns null, so the listener learns only whether the call succeeded. For a 400, the
 * server's error strings become the exception message, and a 403 gets its own code. All other
 * statuses go to the base mapping.
 */
package app.network2;

import br.com.ralratro.mbleitornf.MBLExibirNotaActivity;
import br.com.ralratro.mbleitornf.conexao.MBLErroConexaoException;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NfeProcessTask extends ApiTask {

    public String url;
    public String html;
    public String apiKey;

    public NfeProcessTask(MBLExibirNotaActivity context, MBLExibirNotaActivity listener, String url, String html, String apiKey) {
        super(context, listener);
        this.url = url;
        this.html = html;
        this.apiKey = apiKey;
    }

    @Override
    public final String getBaseUrl() {
        return context.getString(R.string.mbl_base_url);
    }

    @Override
    public final HashMap getHeaders() {
        HashMap headers = new HashMap<>();
        headers.put("x-api-key", apiKey);
        headers.put("Content-Type", "application/json");

        return headers;
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final String getBody() throws UnsupportedEncodingException, JSONException {
        JSONObject body = new JSONObject();
        body.put("url", url);
        body.put("html", html);
        body.put("plataforma", "android");
        // Sends the application's package name as the host.
        body.put("host", context.getApplicationContext().getPackageName());

        // Android's default charset is UTF-8, so encoding and decoding with it returns the same
        // text.
        return new String(body.toString().getBytes(), "UTF-8");
    }

    @Override
    public final String getUrlPath() {
        String path = context.getString(R.string.mbl_ambiente) + "api.v1/processa_nfe.json";

        return path;
    }

    @Override
    public final Object parseResult(String response) {
        return null;
    }

    @Override
    public final void checkStatus(int code, String response) throws MBLErroConexaoException, JSONException {
        // A 400 body must be JSON; a parse failure throws JSONException, which doInBackground
        // reports as -1001. Errors are joined with newlines: ["a","b"] gives "a\nb". A missing or
        // null "errors" key yields an empty message.
        if (code == 400) {
            StringBuilder sb = new StringBuilder();
            JSONObject body = new JSONObject(response);
            if (!body.isNull("errors")) {
                JSONArray errors = body.getJSONArray("errors");
                for (int i = 0; i < errors.length(); i++) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }

                    sb.append(errors.getString(i));
                }
            }

            throw new MBLErroConexaoException(sb.toString());
        }

        if (code == 403) {
            throw new MBLErroConexaoException(context, -403);
        }

        // Statuses not handled above fall back to the base mapping for 401, 404 and 500.
        super.checkStatus(code, response);
    }
}
