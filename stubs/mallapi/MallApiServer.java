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
        public Map<String, String> headers = Collections.emptyMap();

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
    /** Routes of the partner hosts' stand-ins and of pages a WebView loads: answered without the MP_API_KEY check. */
    private final List<Route> openRoutes = new ArrayList<>();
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

        // Loyalty and receipts (A08, A09); the NFC-e page (SEFAZ) and the MB Leitor NF service are stubs/mallapi/Sefaz*.java and MbLeitorNf*.java
        route("POST", "/fidelidade/(participar|convidado)\\.json", true, (c, m) -> joinLoyalty(c.account, m.group(1)));
        route("POST", "/fidelidade/aceitar\\.json", true, (c, m) -> loyaltyCustomer(c.account.put("regulamento_aceito", true)));
        route("GET", "/fidelidade/saldo\\.json", true, (c, m) -> loyaltyCustomer(c.account));
        route("GET", "/fidelidade/extrato\\.json", true, (c, m) -> loyaltyCustomer(c.account));
        route("GET", "/api/v1/fidelidade/configuracoes\\.json", true, (c, m) -> json(loyalty().getJSONObject("configuracoes")));
        route("GET", "/fidelidade/beneficios\\.json", false, (c, m) -> json(seed.getJSONArray("beneficios_fidelidade")));
        route("GET", "/api/v1/fidelidade/cupons\\.json", true, (c, m) -> json(wrapped("cupons_fidelidade", "cupom", false)));
        route("GET", "/api/v2/fidelidade/cupons_modalidades\\.json", false, (c, m) -> modalityCoupons(c.account));
        route("POST", "/fidelidade/renovacao_cartao\\.json", true, (c, m) -> renewCard(c.account, c.body));
        route("GET", "/fidelidade/recibos\\.json", true, (c, m) -> receipts(c.account));
        route("POST", "/fidelidade/recibos\\.json", true, (c, m) -> addReceipt(c.account, c));
        openRoute("GET", "/api/v1/fidelidade/regulamento", (c, m) -> html(loyalty().getString("regulamento")));
        openRoute("GET", "/fidelidade/recibos/(\\d+)\\.jpg", (c, m) -> {
            byte[] photo = photos.get(Integer.parseInt(m.group(1)));
            Reply r = photo == null ? new Reply(404, "") : new Reply(200, photo);
            r.type = "image/jpeg";
            return r;
        });
        SefazNfcePage.addRoutes(this);
        MbLeitorNfService.addRoutes(this);
    }

    /** A route of a partner host's stand-in or of a page: no MP_API_KEY, no session. */
    void openRoute(String method, String path, Handler h) {
        openRoutes.add(new Route(method, path, false, h));
    }

    static Reply html(String page) {
        Reply r = new Reply(200, page);
        r.type = "text/html; charset=utf-8";
        return r;
    }

    static Reply errors(int status, String... messages) throws JSONException {
        return new Reply(status, new JSONObject().put("errors", new JSONArray(List.of(messages))).toString());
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
        JSONObject out = new JSONObject().put("banners", wrapped("banners", "banner", false));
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
        JSONObject out = new JSONObject().put("banners", wrapped("banners", "banner", false));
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

    // ---------------------------------------------------------------- loyalty and receipts (A08, A09)

    /** receipt id -> the photo sent with it */
    private final Map<Integer, byte[]> photos = Collections.synchronizedMap(new HashMap<>());

    JSONObject loyalty() throws JSONException {
        return seed.getJSONObject("fidelidade");
    }

    private static final java.time.format.DateTimeFormatter DAY = java.time.format.DateTimeFormatter.ISO_LOCAL_DATE,
            MOMENT = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** Joining (or joining as a guest): the account gets the programme's modality, a card valid for its months, the rules still to accept. */
    private Reply joinLoyalty(JSONObject account, String how) throws JSONException {
        if (!account.optString("codigo_modalidade").isEmpty())
            return new Reply(208, new JSONObject().put("cliente", publicAccount(account)).toString());
        JSONObject modality = loyalty().getJSONObject("modalidades").getJSONObject(how);
        account.put("codigo_modalidade", modality.getString("codigo")).put("modalidade", modality.getString("nome"))
                .put("regulamento_aceito", false)
                .put("validade", java.time.LocalDate.now().plusMonths(loyalty().getInt("meses_validade_cartao")).format(DAY));
        return loyaltyCustomer(account);
    }

    /** The member with the balance of their statement: points of entries not yet expired, those expiring within 30 days, as of now. */
    private Reply loyaltyCustomer(JSONObject account) throws JSONException {
        JSONObject out = publicAccount(account);
        JSONArray statement = new JSONArray();
        double balance = 0, expiring = 0;
        String nextExpiry = null;
        java.time.LocalDate today = java.time.LocalDate.now();
        JSONArray entries = seed.getJSONArray("extrato_fidelidade");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            if (!e.getString("email").equals(account.getString("email"))) continue;
            JSONObject shown = new JSONObject(e.toString());
            shown.remove("email");
            statement.put(shown);
            java.time.LocalDate expires = java.time.LocalDate.parse(e.getString("expira_em"));
            if (expires.isBefore(today)) continue;
            balance += e.getDouble("pontos");
            if (expires.isBefore(today.plusDays(30))) expiring += e.getDouble("pontos");
            if (nextExpiry == null || expires.toString().compareTo(nextExpiry) < 0) nextExpiry = expires.toString();
        }
        out.put("saldo_atual", balance).put("saldo_expirar", expiring).put("data_expirar", nextExpiry == null ? JSONObject.NULL : nextExpiry)
                .put("data_atualizacao_saldo", java.time.LocalDateTime.now().format(MOMENT)).put("extrato_fidelidade", statement);
        return json(new JSONObject().put("cliente", out));
    }

    /** Every modality's coupons, and the member's own modality (none before joining). */
    private Reply modalityCoupons(JSONObject account) throws JSONException {
        JSONObject out = new JSONObject().put("cupons_modalidades", seed.getJSONArray("cupons_modalidades"));
        if (account != null && !account.optString("codigo_modalidade").isEmpty())
            out.put("modalidade_cliente", new JSONObject().put("codigo_modalidade", account.getString("codigo_modalidade")));
        return json(out);
    }

    /** Renews the card for one of the programme's periods, from its validity or from today when it has lapsed. */
    private Reply renewCard(JSONObject account, String body) throws JSONException {
        int months = new JSONObject(body.isEmpty() ? "{}" : body).optInt("periodo");
        JSONArray periods = loyalty().getJSONArray("periodos_renovacao");
        boolean offered = false;
        for (int i = 0; i < periods.length(); i++) offered |= periods.getInt(i) == months;
        if (!offered) return errors(400, "Período de renovação inválido: " + months + " meses.");
        java.time.LocalDate from = java.time.LocalDate.now();
        if (!account.optString("validade").isEmpty() && java.time.LocalDate.parse(account.getString("validade")).isAfter(from))
            from = java.time.LocalDate.parse(account.getString("validade"));
        String until = from.plusMonths(months).format(DAY);
        account.put("validade", until);
        String shown = until.substring(8) + "/" + until.substring(5, 7) + "/" + until.substring(0, 4);
        return json(new JSONObject().put("messages", new JSONArray().put("Cartão renovado por " + months + " meses.").put("Nova validade: " + shown + ".")));
    }

    private Reply receipts(JSONObject account) throws JSONException {
        JSONArray all = seed.getJSONArray("recibos"), out = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject r = all.getJSONObject(i);
            if (!r.getString("email").equals(account.getString("email"))) continue;
            JSONObject shown = new JSONObject(r.toString());
            shown.remove("email");
            out.put(new JSONObject().put("recibo", shown));
        }
        return json(out);
    }

    /**
     * A receipt sent by its NFC-e address (recibo[url_nfe]) or by photo (multipart recibo[imagem]). The NFC-e is looked up
     * at the SEFAZ stand-in: a known, unused one is approved at once and earns the programme's points per real; a photo
     * waits for review.
     */
    private Reply addReceipt(JSONObject account, Call c) throws JSONException {
        JSONArray all = seed.getJSONArray("recibos");
        String now = java.time.LocalDateTime.now().format(MOMENT), shownNow = now.substring(8, 10) + "/" + now.substring(5, 7) + "/" + now.substring(0, 4);
        JSONObject r = new JSONObject().put("id", all.length() + 1).put("email", account.getString("email")).put("data_envio", shownNow)
                .put("codigo_fidelidade", account.optString("codigo_modalidade"));
        if (c.form.containsKey("recibo[url_nfe]")) {
            String url = c.form.get("recibo[url_nfe]");
            JSONObject nfce = SefazNfcePage.find(this, url);
            if (nfce == null) return errors(400, "Nota fiscal não encontrada na SEFAZ.");
            for (int i = 0; i < all.length(); i++)
                if (nfce.getString("chave").equals(all.getJSONObject(i).optString("chave_acesso"))) return errors(400, "Esta nota fiscal já foi enviada.");
            double value = nfce.getDouble("valor");
            r.put("url_nfce", url).put("chave_acesso", nfce.getString("chave")).put("numero", nfce.getString("numero")).put("loja", nfce.getString("emitente"))
                    .put("valor", String.format(java.util.Locale.ROOT, "%.2f", value)).put("data_compra", nfce.getString("data").substring(8, 10) + "/" + nfce.getString("data").substring(5, 7) + "/" + nfce.getString("data").substring(0, 4))
                    .put("hora_compra", nfce.getString("data").substring(11, 16)).put("aprovada", true).put("data_avaliacao", shownNow);
            seed.getJSONArray("extrato_fidelidade").put(new JSONObject().put("email", account.getString("email")).put("data", now.substring(0, 10))
                    .put("descricao", "Nota fiscal " + nfce.getString("numero") + " - " + nfce.getString("emitente"))
                    .put("pontos", Math.floor(value) * loyalty().getDouble("pontos_por_real")).put("total", value)
                    .put("expira_em", java.time.LocalDate.now().plusMonths(loyalty().getInt("meses_validade_pontos")).format(DAY)));
        } else {
            Matcher part = Pattern.compile("name=\"recibo\\[imagem\\]\"[^\\r]*\\r\\nContent-Type: image/jpeg\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n", Pattern.DOTALL).matcher(c.body);
            if (!part.find() || !c.body.startsWith("\u00ff\u00d8", part.end())) return errors(400, "Envie a foto da nota fiscal.");
            photos.put(r.getInt("id"), c.body.substring(part.end(), c.body.lastIndexOf("\r\n--")).getBytes(StandardCharsets.ISO_8859_1));
            r.put("imagem", "/fidelidade/recibos/" + r.getInt("id") + ".jpg").put("aprovada", false);
        }
        all.put(r);
        return new Reply(201, new JSONObject().put("recibo", r).toString());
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
            String type = headers.get("Content-Type");
            // a multipart body (a photo) is kept byte for byte
            String body = new String(bytes, type != null && type.startsWith("multipart/") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded") ? params(body) : new LinkedHashMap<>();
            JSONObject account = accountFor(headers.get("Cookie"));
            Call call = new Call(method, path, params(rawQuery), body, form, account);
            Path image = path.matches("/imagens/[a-z0-9_]+\\.png") ? resDir.resolve("drawable-nodpi").resolve(path.substring(9)) : null;
            if (image != null && Files.exists(image)) {
                Reply png = new Reply(200, Files.readAllBytes(image));
                png.type = "image/png";
                return png;
            }
            call.headers = headers;
            for (Route r : openRoutes) {
                Matcher m = r.path.matcher(path);
                if (r.method.equals(call.method) && m.matches()) return r.handler.handle(call, m);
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
