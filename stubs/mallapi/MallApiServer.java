/*
 * Stand-in for the mall's REST API (the "MP" server), which can't be had here. A small HTTP server on this
 * machine that answers the app's requests from its own seed data (stubs/mallapi/seed.json): it checks the
 * MP_API_KEY header against the app's server_api_key setting, keeps accounts with a session cookie, lists and
 * looks up the seed's items, and records what the app posts. Start: MallApiServer.start(port, resDir, seed).
 */
package mallapi;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MallApiServer {

    /** One request as the handlers see it. */
    public static final class Call {
        public final String method, path;
        public final Map<String, String> query, form;
        public final String body;
        public final JSONObject account;

        Call(String method, String path, Map<String, String> query, String body, Map<String, String> form, JSONObject account) {
            this.method = method; this.path = path; this.query = query; this.body = body; this.form = form; this.account = account;
        }
    }

    /** A handler's answer: an HTTP status, a body (JSON unless another type is given), and optionally a cookie to set. */
    public static final class Reply {
        final int status; final byte[] body; String cookie, type = "application/json; charset=utf-8";

        Reply(int status, String body) { this(status, body.getBytes(StandardCharsets.UTF_8)); }

        Reply(int status, byte[] body) { this.status = status; this.body = body; }
    }

    interface Handler { Reply handle(Call call, Matcher path) throws Exception; }

    private static final class Route {
        final String method; final Pattern path; final boolean needsLogin; final Handler handler;

        Route(String method, String path, boolean needsLogin, Handler handler) {
            this.method = method; this.path = Pattern.compile(path); this.needsLogin = needsLogin; this.handler = handler;
        }
    }

    /** A plain HTTP/1.1 listener: one request per connection, header names sent as written (Set-Cookie). */
    private final ServerSocket server;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "mallapi");
        t.setDaemon(true);
        return t;
    });
    private final Path resDir;
    private final String apiKey;
    private final JSONObject seed;
    private final List<Route> routes = new ArrayList<>();
    /** session cookie value -> e-mail of the account */
    private final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<>());
    /** device registrations as posted to /aparelhos.json */
    public final List<Map<String, String>> devices = Collections.synchronizedList(new ArrayList<>());

    private MallApiServer(int port, Path resDir, Map<String, String> settings, JSONObject seed) throws IOException {
        this.resDir = resDir;
        this.apiKey = settings.get("server_api_key");
        this.seed = seed;
        this.server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        addRoutes();
    }

    /** Starts the server on 127.0.0.1:port with the settings of resDir/values/strings.xml and the seed file. */
    public static MallApiServer start(int port, Path resDir, Path seedFile) throws IOException {
        Map<String, String> settings = readStrings(resDir.resolve("values").resolve("strings.xml"));
        JSONObject seed = readSeed(seedFile);
        // Each area may keep its data in a seed-<area>.json beside the seed: its lists are appended, its other keys added.
        try (java.util.stream.Stream<Path> parts = Files.list(seedFile.toAbsolutePath().getParent())) {
            for (Path part : (Iterable<Path>) parts.filter(p -> p.getFileName().toString().matches("seed-.+\\.json")).sorted()::iterator) {
                JSONObject more = readSeed(part);
                for (String key : (Iterable<String>) more::keys) {
                    JSONArray list = seed.optJSONArray(key), add = more.optJSONArray(key);
                    if (list != null && add != null) for (int i = 0; i < add.length(); i++) list.put(add.get(i));
                    else seed.put(key, more.get(key));
                }
            }
        } catch (JSONException e) {
            throw new IOException("bad seed part", e);
        }
        MallApiServer s = new MallApiServer(port, resDir, settings, seed);
        s.workers.execute(s::accept);
        return s;
    }

    private static JSONObject readSeed(Path file) throws IOException {
        try {
            return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad seed file " + file, e);
        }
    }

    /** The port of the app's base_url setting. */
    public static int portOf(Path resDir) throws IOException {
        String url = readStrings(resDir.resolve("values").resolve("strings.xml")).get("base_url");
        Matcher m = Pattern.compile("//[^:/]+:(\\d+)").matcher(url);
        if (!m.find()) throw new IOException("base_url has no port: " + url);
        return Integer.parseInt(m.group(1));
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
            // already closed
        }
        workers.shutdownNow();
    }

    /** The seed data the server answers from; what is changed here is answered from then on. */
    public JSONObject data() {
        return seed;
    }

    /** Opens a session for a seed account, as a login does; returns the Cookie header value. */
    public String login(String email) {
        String cookie = "_mp_session=" + UUID.randomUUID();
        sessions.put(cookie, email);
        return cookie;
    }

    public static void main(String[] args) throws Exception {
        Path res = Paths.get(args.length > 0 ? args[0] : "src/main/res");
        Path seedFile = Paths.get(args.length > 1 ? args[1] : "stubs/mallapi/seed.json");
        start(portOf(res), res, seedFile);
        System.out.println("mall API stand-in listening on port " + portOf(res));
    }

    // ---------------------------------------------------------------- routes

    private void route(String method, String path, boolean needsLogin, Handler h) {
        routes.add(new Route(method, path, needsLogin, h));
    }

    private void addRoutes() {
        route("GET", "/api/v1/conf/gerais\\.json", false, (c, m) -> new Reply(200, encrypt(seed.getJSONObject("configuracoes").toString())));
        route("POST", "/conta/sign_in\\.json", false, (c, m) -> signIn(c.form.get("login"), c.form.get("senha")));
        route("POST", "/conta/sign_out\\.json", true, (c, m) -> {
            sessions.values().remove(c.account.getString("email"));
            return json(new JSONObject());
        });
        route("GET", "/conta/me\\.json", true, (c, m) -> json(new JSONObject().put("cliente", publicAccount(c.account))));
        route("POST", "/aparelhos\\.json", false, (c, m) -> {
            devices.add(c.form);
            return new Reply(c.form.containsKey("token") ? 200 : 422, "");
        });
        route("GET", "/api/v1/destaques/padrao\\.json", false, (c, m) -> json(staticHighlights()));
        route("GET", "/api/v1/destaques/padrao_dinamico\\.json", false, (c, m) -> json(dynamicHighlights()));
        // Start, home and shell (A01)
        route("GET", "/busca\\.json", false, (c, m) -> json(search(c.query.getOrDefault("termo", ""))));
        route("GET", "/api/v1/(promos|eventos|filmes|espetaculos|cupons)/chave/([^/]+)\\.json", false, (c, m) -> byKey(m.group(1), m.group(2)));
    }

    /** A login by e-mail or CPF and password: opens a session and answers the customer. */
    private Reply signIn(String login, String password) throws JSONException {
        JSONArray accounts = seed.getJSONArray("contas");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            boolean who = a.getString("email").equalsIgnoreCase(String.valueOf(login)) || a.getString("cpf").equals(String.valueOf(login).replaceAll("\\D", ""));
            if (who && a.getString("senha").equals(password)) {
                Reply r = json(new JSONObject().put("cliente", publicAccount(a)));
                r.cookie = login(a.getString("email"));
                return r;
            }
        }
        return new Reply(401, "{\"erro\":\"login ou senha incorretos\"}");
    }

    /** The account as the app sees it: everything but the password. */
    private static JSONObject publicAccount(JSONObject account) throws JSONException {
        JSONObject out = new JSONObject(account.toString());
        out.remove("senha");
        return out;
    }

    /** The banners, the first featured item of the kinds the home card shows, and the special coupon. */
    private JSONObject staticHighlights() throws JSONException {
        JSONObject out = new JSONObject().put("banners", banners());
        String[][] kinds = {{"promos", "promo"}, {"eventos", "evento"}, {"filmes", "filme"}, {"espetaculos", "espetaculo"}, {"cupons", "cupom"}};
        for (String[] k : kinds) {
            JSONArray featured = wrapped(k[0], k[1], true);
            if (featured.length() > 0) {
                out.put(k[1], featured.getJSONObject(0).getJSONObject(k[1]));
                break;
            }
        }
        return out;
    }

    /** Every featured item of each kind, wrapped as {"kind": item}, under the list names the app reads. */
    private JSONObject dynamicHighlights() throws JSONException {
        JSONObject out = new JSONObject().put("banners", banners());
        String[][] kinds = {{"promos", "promo"}, {"eventos", "evento"}, {"cupons", "cupom"}, {"filmes", "filme"},
                {"espetaculos", "espetaculo"}, {"noticias", "noticia"}, {"vitrine", "oferta"}, {"cardapio", "oferta"}};
        for (String[] k : kinds) out.put(k[0], wrapped(k[0], k[1], true));
        return out;
    }

    /** The seed list `list` (only items with "destaque": true when featuredOnly), each as {wrapper: item}. */
    private JSONArray wrapped(String list, String wrapper, boolean featuredOnly) throws JSONException {
        JSONArray items = seed.optJSONArray(list), out = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (!featuredOnly || item.optBoolean("destaque")) out.put(new JSONObject().put(wrapper, item));
        }
        return out;
    }

    // ---------------------------------------------------------------- start, home and shell (A01)

    /**
     * The search on home: per group ("grupo", the app's section key), the seed items whose name holds the term (case
     * and accents aside), each with its id, title, subtitle and the item itself as "objeto" (services carry none).
     */
    private JSONArray search(String term) throws JSONException {
        String[][] groups = {{"lojas", "lojas"}, {"alimentacao", "lojas"}, {"ofertas", "vitrine"}, {"ofertas", "cardapio"}, {"promos", "promos"},
                {"eventos", "eventos"}, {"filmes", "filmes"}, {"espetaculos", "espetaculos"}, {"cupom", "cupons"}, {"servicos", "servicos"}};
        Map<String, JSONArray> found = new LinkedHashMap<>();
        for (String[] g : groups) {
            JSONArray items = seed.optJSONArray(g[1]);
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String title = item.optString("nome", item.optString("titulo"));
                boolean store = g[1].equals("lojas");
                if (term.isEmpty() || !fold(title).contains(fold(term)) || store && item.optBoolean("alimentacao") != g[0].equals("alimentacao")) continue;
                JSONObject object = new JSONObject(item.toString());
                if (store && !object.has("pisos")) object.put("pisos", new JSONArray());
                Object subtitle = item.has("segmento") ? item.get("segmento") : item.has("chamada") ? item.get("chamada") : JSONObject.NULL;
                found.computeIfAbsent(g[0], k -> new JSONArray()).put(new JSONObject().put("id", item.get("id")).put("titulo", title)
                        .put("subtitulo", subtitle).put("objeto", g[0].equals("servicos") ? JSONObject.NULL : object));
            }
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONArray> e : found.entrySet()) out.put(new JSONObject().put("grupo", e.getKey()).put("resultados", e.getValue()));
        return out;
    }

    /** The seed's banners as {"banner": ...}; one of a kind that opens an item carries that seed item (its id is the banner's url). */
    private JSONArray banners() throws JSONException {
        JSONArray list = seed.optJSONArray("banners"), out = new JSONArray();
        String[][] kinds = {{"promo", "promos"}, {"evento", "eventos"}, {"filme", "filmes"}, {"espetaculo", "espetaculos"}, {"cupom", "cupons"}};
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject banner = new JSONObject(list.getJSONObject(i).toString());
            for (String[] k : kinds) {
                JSONArray items = seed.optJSONArray(k[1]);
                for (int j = 0; banner.optString("tipo").equals(k[0]) && items != null && j < items.length(); j++)
                    if (String.valueOf(items.getJSONObject(j).opt("id")).equals(banner.optString("url"))) banner.put(k[0], items.getJSONObject(j));
            }
            out.put(new JSONObject().put("banner", banner));
        }
        return out;
    }

    /** The seed item of the list whose "chave" is the key, wrapped in its kind's name (cupons -> cupom); 404 for none. */
    private Reply byKey(String list, String key) throws JSONException {
        JSONArray items = seed.optJSONArray(list);
        for (int i = 0; items != null && i < items.length(); i++)
            if (key.equals(items.getJSONObject(i).optString("chave")))
                return json(new JSONObject().put(list.equals("cupons") ? "cupom" : list.replaceAll("s$", ""), items.getJSONObject(i)));
        return new Reply(404, "{\"erro\":\"nao encontrado\"}");
    }

    private static String fold(String s) {
        return java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(java.util.Locale.ROOT);
    }

    private JSONObject accountFor(String cookieHeader) throws JSONException {
        if (cookieHeader == null) return null;
        for (String part : cookieHeader.split(";")) {
            String email = sessions.get(part.trim());
            if (email == null) continue;
            JSONArray accounts = seed.getJSONArray("contas");
            for (int i = 0; i < accounts.length(); i++)
                if (email.equals(accounts.getJSONObject(i).optString("email"))) return accounts.getJSONObject(i);
        }
        return null;
    }

    // ---------------------------------------------------------------- plumbing

    private static Reply json(Object o) {
        return new Reply(200, o.toString());
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                workers.execute(() -> exchange(socket));
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Reads one request (request line, headers, a body of Content-Length bytes), answers it and closes. */
    private void exchange(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            if (line.length < 2) return;
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
            URI uri = URI.create(line[1]);
            Reply reply = serve(line[0], uri.getPath(), uri.getRawQuery(), headers, body);
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status).append(reply.status < 400 ? " OK" : " Error")
                    .append("\r\nContent-Type: ").append(reply.type).append("\r\nContent-Length: ").append(reply.body.length);
            if (reply.cookie != null) head.append("\r\nSet-Cookie: ").append(reply.cookie).append("; Path=/");
            head.append("\r\nConnection: close\r\n\r\n");
            OutputStream out = s.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away; nothing to answer
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') line.write(c);
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private Reply serve(String method, String path, String rawQuery, Map<String, String> headers, byte[] bytes) {
        try {
            String body = new String(bytes, StandardCharsets.UTF_8);
            String type = headers.get("Content-Type");
            Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded") ? params(body) : new LinkedHashMap<>();
            JSONObject account = accountFor(headers.get("Cookie"));
            Call call = new Call(method, path, params(rawQuery), body, form, account);
            Path image = path.matches("/imagens/[a-z0-9_]+\\.png") ? resDir.resolve("drawable-nodpi").resolve(path.substring(9)) : null;
            if (image != null && Files.exists(image)) {
                Reply png = new Reply(200, Files.readAllBytes(image));
                png.type = "image/png";
                return png;
            }
            if (!apiKey.equals(headers.get("MP_API_KEY"))) return new Reply(401, "{\"erro\":\"chave invalida\"}");
            for (Route r : routes) {
                Matcher m = r.path.matcher(path);
                if (!r.method.equals(call.method) || !m.matches()) continue;
                return r.needsLogin && account == null ? new Reply(401, "{\"erro\":\"sessao expirada\"}") : r.handler.handle(call, m);
            }
            return new Reply(404, "{\"erro\":\"nao encontrado\"}");
        } catch (Exception e) {
            return new Reply(500, "{\"erro\":\"" + e + "\"}");
        }
    }

    /** The config as GeneralConfigRequest reads it: hex of AES-256/CBC(SHA-256 of the API key) ciphertext, then the IV. */
    private String encrypt(String plain) throws Exception {
        byte[] text = plain.getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[(text.length + 15) / 16 * 16];
        java.util.Arrays.fill(padded, (byte) ' ');
        System.arraycopy(text, 0, padded, 0, text.length);
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(apiKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(padded)) hex.append(String.format("%02x", b));
        for (byte b : iv) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static Map<String, String> params(String s) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The app's string settings, read from its values/strings.xml (plain <string name="x">value</string> entries). */
    static Map<String, String> readStrings(Path stringsXml) throws IOException {
        Map<String, String> out = new HashMap<>();
        Matcher m = Pattern.compile("<string name=\"([^\"]+)\"[^>]*>([^<]*)</string>")
                .matcher(new String(Files.readAllBytes(stringsXml), StandardCharsets.UTF_8));
        while (m.find()) out.put(m.group(1), m.group(2).replace("&amp;", "&"));
        return out;
    }
}
