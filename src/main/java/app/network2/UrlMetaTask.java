/*
 * Sends a URL as JSON, with an API key header, to the URL metadata endpoint. On success, the
 * parsed response object becomes the task result, and its "tipo" value is copied into type for the
 * listener to read. A 403 maps to its own error code; other statuses use the base mapping.
 */
package app.network2;

import br.com.ralratro.mbleitornf.MBLBarcodeActivity;
import br.com.ralratro.mbleitornf.conexao.MBLErroConexaoException;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class UrlMetaTask extends ApiTask {

    public String url;
    public String apiKey;
    /**
     * Stays null when the response has no "tipo" key or holds null there.
     */
    public String type;

    public UrlMetaTask(MBLBarcodeActivity context, MBLBarcodeActivity listener, String url, String apiKey) {
        super(context, listener);
        this.url = url;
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
        body.put("plataforma", "android");
        body.put("host", context.getApplicationContext().getPackageName());

        // The byte round trip uses Android's default UTF-8 charset, leaving the text unchanged.
        return new String(body.toString().getBytes(), "UTF-8");
    }

    @Override
    public final String getUrlPath() {
        String path = context.getString(R.string.mbl_ambiente) + "api.v1/url_meta.json";

        return path;
    }

    @Override
    public final Object parseResult(String response) throws JSONException {
        // A response that is not a JSON object throws JSONException, which doInBackground reports
        // as -1001.
        JSONObject body = new JSONObject(response);
        new String();

        if (!body.isNull("tipo")) {
            type = body.getString("tipo");
        }

        // The whole object is returned so the listener can read fields beyond "tipo".
        return body;
    }

    @Override
    public final void checkStatus(int code, String response) throws MBLErroConexaoException, JSONException {
        if (code == 403) {
            throw new MBLErroConexaoException(context, -403);
        }

        super.checkStatus(code, response);
    }
}
