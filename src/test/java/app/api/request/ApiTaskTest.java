/*
 * Runs a local HTTP server that answers every path with the status and body a test sets, and
 * points a minimal GET ApiTask at it. The task's doInBackground is called directly on the test
 * thread, so its result, error and responseBody can be read as soon as it returns. The tests then
 * check how each answer is sorted: 2xx codes give a parsed result and no error, HTTP errors give
 * their code negated, an unparseable body gives -1001, and an unreachable server gives -500 or
 * -1000 depending on connectivity.
 */
package app.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How a mall API answer becomes a result or one of the error codes the screens test for. */
@RunWith(RobolectricTestRunner.class)
public class ApiTaskTest {

    /**
     * The handler reads status and body at request time, so answer() must set them before running
     * the task.
     */
    private HttpServer server;
    private int status;
    private String body;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which answer() reads back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells the server no body follows; a length of 0 would mean a chunked
            // body of any length instead.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // The unreachable-server test has already stopped the server, so a second stop is
        // tolerated here.
        try {
            server.stop(0);
        } catch (IllegalStateException alreadyStopped) {
        }
    }

    private ApiTask request(final String url) {
        return new ApiTask(null) {
            @Override public String getMethod() { return "GET"; }
            @Override public String getPath() { return "/x.json"; }
            @Override public HttpEntity getEntity() { return null; }
            // The URL built here is the only one the task uses, so every request reaches the local
            // server.
            @Override public String buildUrl() { return url; }
            @Override public Object parseResponse(String json) throws org.json.JSONException { return new JSONObject(json); }
        };
    }

    private ApiTask answer(int status, String body) {
        this.status = status;
        this.body = body;
        ApiTask task = request("http://127.0.0.1:" + server.getAddress().getPort() + "/x.json");
        task.doInBackground();
        return task;
    }

    @Test
    public void successCodesParseTheBody() {
        // Four different 2xx codes all take the same success path, with no error set and the body
        // parsed as JSON.
        for (int code : new int[]{200, 201, 203, 208}) {
            ApiTask task = answer(code, "{\"ok\":true}");
            assertNull(task.error);
            assertEquals(true, ((JSONObject) task.result).optBoolean("ok"));
        }
    }

    @Test
    public void httpErrorsMapToNegativeCodes() {
        assertEquals(-401, answer(401, "{}").error.getCode());
        assertEquals(-404, answer(404, "nao encontrado").error.getCode());
        assertEquals(-500, answer(500, "erro").error.getCode());
        // An error answer without a body has no error stream; its code still counts.
        assertEquals(-401, answer(401, "").error.getCode());
        assertEquals(-404, answer(404, "").error.getCode());
        // A code with no mapping of its own is an internal error as well.
        assertEquals(-500, answer(422, "erro").error.getCode());
        assertEquals("erro", answer(422, "erro").responseBody);
    }

    @Test
    public void badJsonIsMinus1001() {
        assertEquals(-1001, answer(200, "<html>").error.getCode());
    }

    @Test
    public void unreachableServerIsMinus1000OfflineAndMinus500Online() {
        // With the server stopped, nothing listens on the port, so the connection itself fails.
        server.stop(0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x.json";
        ApiTask online = request(url);
        online.doInBackground();
        assertEquals(-500, online.error.getCode());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device look offline, which turns the same failure
        // into -1000.
        shadowOf(cm).setActiveNetworkInfo(null);
        ApiTask offline = request(url);
        offline.doInBackground();
        assertEquals(-1000, offline.error.getCode());
    }
}
