/*
 * Sends one long link to the Bitly v4 shorten endpoint and returns the short link taken from the
 * "link" field of its JSON answer. shorten reads the access token from the app's string resources
 * and posts {"long_url": url} as UTF-8 JSON with a bearer header. It accepts only status 200 or
 * 201, and readAll gathers the response body. The call can block for up to the 15-second connect
 * and read timeouts.
 */
package app.navigation;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shortens a link to share, with the service chosen in provider. It calls the network, so it runs
 * off the main thread; any failure is thrown and the caller keeps the full link.
 */
public final class BitlyShortener {

    public enum Provider {
        BITLY
    }

    public static Provider provider = Provider.BITLY;

    public String shorten(String url) throws IOException, JSONException {
        String token = RalratroPlazaApplication.appContext.getString(R.string.bitly_access_token);
        // A blank token fails here, before any connection is opened.
        if (token.isEmpty()) {
            throw new IOException("No Bitly access token configured");
        }

        HttpURLConnection connection = (HttpURLConnection) new URL("https://api-ssl.bitly.com/v4/shorten").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);

            JSONObject body = new JSONObject();
            body.put("long_url", url);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }

            int status = connection.getResponseCode();
            // Any other status, such as 400 or 403, throws IOException before the body is read.
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_CREATED) {
                throw new IOException("Bitly answered " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)).getString("link");
            }
        } finally {
            // disconnect runs on success and on every exception, after the streams have been
            // closed by their try blocks.
            connection.disconnect();
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        // read returns -1 only at the end of the stream, and each chunk is copied by its actual
        // length, so a short last read of 100 bytes adds exactly 100.
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }
}
