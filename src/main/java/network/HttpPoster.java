/*
 * Sends form-style POST requests to the app's server and registers the device's push token in the
 * background. post builds a key=value body from a map, sends it with the server API key and a
 * cookie, and treats only 200 and 204 as success. postAsync runs registerDevice as a task.
 * registerDevice builds the token, platform and favorites map, calls post, and then saves or
 * clears the token depending on the outcome.
 */
package network;


import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

import br.com.ralratro.mobitsplaza.db.FavoriteSpot;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpPoster {
    /**
     * A malformed URL is reported as IllegalArgumentException, not IOException, so callers that
     * catch only IOException do not see it.
     */
    public static void post(String string, String cookie, HashMap hashMap) throws IOException {
        URL url;
        try {
            url = new URL(string);
        }
        catch (MalformedURLException malformedURLException) {
            throw new IllegalArgumentException("invalid url: " + string);
        }
        // Keys and values are appended exactly as given, null values become empty, and & separates
        // pairs but never trails: {token=abc, plataforma=android} gives
        // token=abc&plataforma=android. The order follows HashMap iteration, not insertion.
        StringBuilder body = new StringBuilder();
        Iterator iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String value = (String) entry.getValue();
            body.append((String) entry.getKey());
            body.append('=');
            if (value == null) {
                value = "";
            }
            body.append(value);
            if (!iterator.hasNext()) continue;
            body.append('&');
        }
        // getBytes uses the platform default charset. The fixed streaming length comes from
        // bytes.length, not the string length, so the declared size matches what is written.
        byte[] bytes = body.toString().getBytes();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.setFixedLengthStreamingMode(bytes.length);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("MP_API_KEY", RalratroPlazaApplication.getServerApiKey());
            connection.setRequestProperty("Cookie", cookie);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(bytes);
            outputStream.close();
            int responseCode = connection.getResponseCode();
            // Any other status, including other 2xx codes such as 201, is raised as IOException.
            if (responseCode != 200 && responseCode != 204) {
                throw new IOException("Post failed with error code " + responseCode);
            }
        }
        catch (Throwable throwable) {
            // On any failure the connection is disconnected before the exception is rethrown; on
            // success it is disconnected after the try block.
            if (connection != null) {
                connection.disconnect();
            }
            throw throwable;
        }
        connection.disconnect();
    }

    public static void postAsync(String string, List<FavoriteSpot> list, String string2) {
        // The lambda captures the arguments, so the caller's list is read later on the worker
        // thread. postAsync returns at once, and success or failure shows only through the saved
        // token.
        Runnable dispatchTask = () -> registerDevice(string, list, string2);
        // Each call creates its own single-thread executor to run the task, shut down once the
        // task ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(dispatchTask);
        executor.shutdown();
    }

    /**
     * Registers the device's push token together with its favorites (the body of postAsync's
     * task). favorites must be non-null whenever the token is non-empty, since size() is called
     * on it. The token is saved when the post succeeds and cleared when it fails.
     */
    static void registerDevice(String token, List<FavoriteSpot> favorites, String cookie) {
        if (token != null && !token.isEmpty()) {
            String url = RalratroPlazaApplication.getBaseUrl() + "/aparelhos.json";
            HashMap<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("plataforma", "android");
            int size = favorites.size();
            int i = 0;
            String joined;
            if (size == 0) {
                joined = "";
            } else {
                StringBuilder builder = new StringBuilder(favorites.size());
                // The loop stops one short of the end, so the last id is appended without a comma.
                for (; i < favorites.size() - 1; i++) {
                    builder.append(favorites.get(i).id + ",");
                }
                joined = builder.append(favorites.get(favorites.size() - 1).id).toString();
            }
            map.put("favoritas", joined);
            try {
                // An IllegalArgumentException from post is not caught here and propagates out of
                // the task.
                post(url, cookie, map);
                RalratroPlazaApplication.saveGcmToken(token);
            } catch (IOException e) {
                RalratroPlazaApplication.saveGcmToken(null);
            }
        }
    }
}
