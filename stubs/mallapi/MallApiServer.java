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

    /** A partner host stand-in served under a path prefix of its own, without the MP_API_KEY check: it gets the
     *  method, the path below the prefix, the query, the headers and the body. */
    interface Host { Reply serve(String method, String path, Map<String, String> query, Map<String, String> headers, String body) throws Exception; }

    private final Map<String, Host> hosts = new LinkedHashMap<>();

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
    /** contact messages as posted to /api/v2/contato.json */
    public final List<Map<String, String>> contacts = Collections.synchronizedList(new ArrayList<>());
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
        // Account (A02): sign-up, profile, password, deletion, terms, partner logins; Mobilicidade and NTK hosts
        route("POST", "/conta/clientes\\.json", false, (c, m) -> createAccount(c));
        route("PUT", "/conta/clientes\\.json", true, (c, m) -> updateAccount(c));
        route("POST", "/conta/completar\\.json", false, (c, m) -> completeAccount(c));
        route("POST", "/conta/facebook\\.json", false, (c, m) -> facebookLogin(c));
        route("POST", "/conta/recuperar_senha\\.json", false, (c, m) -> recoverPassword(c.form.get("login")));
        route("PUT", "/conta/senha\\.json", true, (c, m) -> changePassword(c));
        route("POST", "/conta/solicitar_exclusao\\.json", true, (c, m) -> requestDeletion(c.account));
        route("POST", "/api/v1/conta/termos_de_uso/aceitar\\.json", true, (c, m) -> json(new JSONObject().put("cliente",
                publicAccount(c.account.put("termo_aceito", true).put("termo_aceito_em", java.time.OffsetDateTime.now().toString())))));
        route("POST", "/conta/mobilicidade\\.json", false, (c, m) -> partnerLogin(c, "identidade_mobilicidade",
                new JSONObject(c.form.get("mobilicidade_json")).getJSONObject("UserResponseData")));
        route("POST", "/conta/ntk\\.json", false, (c, m) -> partnerLogin(c, "identidade_ntk",
                new JSONObject(c.form.get("ntk_json")).getJSONObject("mobile2all").getJSONObject("user")));
        hosts.put("/mobilicidade", new MobilicidadeHost(seed, resDir));
        hosts.put("/ntk", new NtkHost(seed));

        // Content and coupons (A06, A07)
        route("GET", "/promos\\.json", false, (c, m) -> json(wrapped("promos", "promo", false)));
        route("GET", "/promos/(\\d+)\\.json", false, (c, m) -> item("promos", "promo", m.group(1)));
        route("GET", "/eventos\\.json", false, (c, m) -> json(wrapped("eventos", "evento", false)));
        route("GET", "/eventos/(\\d+)\\.json", false, (c, m) -> item("eventos", "evento", m.group(1)));
        route("GET", "/filmes\\.json", false, (c, m) -> json(wrapped("filmes", "filme", false)));
        route("GET", "/espetaculos\\.json", false, (c, m) -> json(wrapped("espetaculos", "espetaculo", false)));
        route("GET", "/noticias\\.xml", false, (c, m) -> newsFeed());
        route("GET", "/api/v3/cupons\\.json", false, (c, m) -> coupons(c));
        route("GET", "/api/v1/cupons/(\\d+)\\.json", false, (c, m) -> item("cupons", "cupom", m.group(1)));
        route("GET", "/api/v3/cupons/(\\d+)/relacionados\\.json", false, (c, m) -> relatedCoupons(m.group(1)));
        route("GET", "/api/v1/pixel/cupons/(\\d+)\\.json", false, (c, m) -> {
            couponViews.add(Integer.valueOf(m.group(1)));
            return json(new JSONObject());
        });
        String[][] byKey = {{"promos", "promo"}, {"eventos", "evento"}, {"filmes", "filme"}, {"espetaculos", "espetaculo"}, {"cupons", "cupom"}};
        for (String[] k : byKey) route("GET", "/api/v1/" + k[0] + "/chave/([^/]+)\\.json", false, (c, m) -> itemByKey(k[0], k[1], m.group(1)));
        route("POST", "/api/v2/cupons_emitidos\\.json", true, (c, m) -> issueCoupon(c));
        route("GET", "/api/v2/cupons_emitidos\\.json", true, (c, m) -> vouchers(c));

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

        // Background (A12): proximity alerts of a registered device; the FullLab beacon host (FullLab.java)
        route("GET", "/alertas/([^/]+)\\.json", false, (c, m) -> alertFor(m.group(1)));
        route("POST", "/fulllab/devices/list", false, (c, m) -> json(fullLab.devices(seed)));
        route("POST", "/fulllab/campaigns/get", false, (c, m) -> json(fullLab.campaigns(seed, c.form)));

        // Partners (A03)
        route("POST", "/api/v1/nepos/revogar\\.json", true, (c, m) -> revokeTerm(c, "identidade_nepos"));
        route("POST", "/api/v2/integracao/redirecionamento/(onyo_web|scardlet|tagme)/revogar\\.json", true, (c, m) -> revokeTerm(c, "identidade_" + m.group(1)));
        route("POST", "/api/v1/nepos\\.json", true, (c, m) -> acceptNepos(c));
        route("POST", "/api/v2/integracao/redirecionamento/be_sistemas\\.json", true, (c, m) -> beRedirect(c));
        route("POST", "/api/v1/ralsavan/(promo|fidelidade)/registrar\\.json", true, (c, m) -> ralsavanRegister(c, m.group(1)));

        // BE promotions (A03): the BE host (stubs/partners/BeLoyaltyServer.java) takes the partner screen's participations
        openRoute("POST", "/be/promocoes/participar", (c, m) -> beParticipate(c));

        // Parking (A10, A11): the partner hosts, each under the path of its base_url_* setting
        hosts.put("/wps", new WpsHost(seed));
        hosts.put("/parkmonit", new ParkmonitHost(seed));
        hosts.put("/docs", (method, path, query, headers, body) -> {
            Reply page = new Reply(seed.getJSONObject("documentos").has(path.substring(1)) ? 200 : 404, seed.getJSONObject("documentos").optString(path.substring(1)));
            page.type = "text/html; charset=utf-8";
            return page;
        });

        // Stores (A04)
        route("GET", "/lojas\\.json", false, (c, m) -> json(storeList(c.query)));
        route("GET", "/lojas/(\\d+)\\.json", false, (c, m) -> {
            JSONObject store = byId("lojas", m.group(1));
            return store == null ? new Reply(404, "{\"erro\":\"loja nao encontrada\"}") : json(new JSONObject().put("loja", storeOut(store)));
        });
        route("GET", "/lojas/(\\d+)/promo\\.json", false, (c, m) -> json(ofStore("promos", "promo", m.group(1))));
        route("GET", "/lojas/(\\d+)/ofertas\\.json", false, (c, m) -> {
            JSONArray out = ofStore("vitrine", "oferta", m.group(1)), food = ofStore("cardapio", "oferta", m.group(1));
            for (int i = 0; i < food.length(); i++) out.put(food.get(i));
            return json(out);
        });
        route("GET", "/pisos/google_maps\\.json", false, (c, m) -> json(floorsWithStores()));
        // Mall info (A05)
        route("GET", "/api/v1/conf/shopping/", false, (c, m) -> json(seed.getJSONArray("shopping")));
        route("GET", "/api/v1/conf/servicos\\.json", false, (c, m) -> json(seed.getJSONArray("servicos")));
        route("POST", "/api/v2/contato\\.json", false, (c, m) -> contact(c.form));
        hosts.put("/linkc", new LinkcHost(seed));
        // Parking NEPOS (#18.5, #19.6)
        hosts.put("/nepos", new NeposHost(seed));
        // Parking NEPOS PagPark (#19.6)
        hosts.put("/pagpark", new NeposPagParkHost(seed));

        // Parking voucher (A10): an issued parking voucher reserved for a ticket, its reservation cancelled, redeemed
        route("GET", "/api/v1/cupons_emitidos/estacionamento\\.json", true, (c, m) -> parkingVouchers(c));
        route("POST", "/api/v1/cupons_emitidos/(\\d+)/(reservar|cancelar_reserva|resgatar)\\.json", true, (c, m) -> voucherReservation(c, m.group(1), m.group(2)));

        // Start, home and shell (A01)
        route("GET", "/busca\\.json", false, (c, m) -> json(search(c.query.getOrDefault("termo", ""))));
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
            String digits = String.valueOf(login).replaceAll("\\D", "");
            boolean who = a.getString("email").equalsIgnoreCase(String.valueOf(login)) || !digits.isEmpty() && a.getString("cpf").equals(digits);
            if (who && a.getString("senha").equals(password)) {
                Reply r = json(new JSONObject().put("cliente", publicAccount(a)));
                if (!complete(a)) return new Reply(203, new String(r.body, StandardCharsets.UTF_8));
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

    // ---------------------------------------------------------------- stores (A04)

    /** The seed item of the list with the id, or null. */
    private JSONObject byId(String list, String id) throws JSONException {
        JSONArray items = seed.optJSONArray(list);
        for (int i = 0; items != null && i < items.length(); i++)
            if (String.valueOf(items.getJSONObject(i).opt("id")).equals(id)) return items.getJSONObject(i);
        return null;
    }

    /** The stores with the tag (?tag=), else those of the food flag (alimentacao=1|0) and area, each as {"loja": store}. */
    private JSONArray storeList(Map<String, String> q) throws JSONException {
        JSONArray stores = seed.getJSONArray("lojas"), out = new JSONArray();
        for (int i = 0; i < stores.length(); i++) {
            JSONObject s = stores.getJSONObject(i);
            boolean match = q.containsKey("tag") ? String.valueOf(s.optJSONArray("tags")).contains("\"" + q.get("tag") + "\"")
                    : s.optBoolean("alimentacao") == "1".equals(q.get("alimentacao")) && s.optString("area").equals(q.get("area"));
            if (match) out.put(new JSONObject().put("loja", storeOut(s)));
        }
        return out;
    }

    /** The store as the app reads it: its floor as "pisos": [{"piso": floor with the store's location}]. */
    private JSONObject storeOut(JSONObject store) throws JSONException {
        JSONObject out = new JSONObject(store.toString()), floor = byId("pisos", String.valueOf(store.opt("piso")));
        JSONArray floors = new JSONArray();
        if (floor != null) floors.put(new JSONObject().put("piso", new JSONObject(floor.toString()).put("geolocalizacao", store.opt("geolocalizacao"))));
        return out.put("pisos", floors);
    }

    /** The items of a seed list whose "loja" is the store, each as {wrapper: item}. */
    private JSONArray ofStore(String list, String wrapper, String storeId) throws JSONException {
        JSONArray items = seed.optJSONArray(list), out = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject store = items.getJSONObject(i).optJSONObject("loja");
            if (store != null && String.valueOf(store.opt("id")).equals(storeId)) out.put(new JSONObject().put(wrapper, items.get(i)));
        }
        return out;
    }

    /** The floors with their points of interest and the stores on each. */
    private JSONArray floorsWithStores() throws JSONException {
        JSONArray floors = seed.getJSONArray("pisos"), stores = seed.getJSONArray("lojas"), out = new JSONArray();
        for (int f = 0; f < floors.length(); f++) {
            JSONObject floor = new JSONObject(floors.getJSONObject(f).toString());
            JSONArray onFloor = new JSONArray();
            for (int i = 0; i < stores.length(); i++)
                if (stores.getJSONObject(i).opt("piso").equals(floor.get("id"))) onFloor.put(stores.get(i));
            out.put(floor.put("lojas", onFloor));
        }
        return out;
    }

    // ---------------------------------------------------------------- mall info (A05)

    /**
     * A contact message: name, subject, message and a way to answer (an e-mail, or a DDD and a mobile number) are required
     * (400 with the errors); kept, answered with an empty body.
     */
    private Reply contact(Map<String, String> form) throws JSONException {
        JSONArray errors = new JSONArray();
        java.util.function.Predicate<String> blank = field -> form.getOrDefault(field, "").trim().isEmpty();
        for (String field : new String[] {"nome", "assunto", "mensagem"})
            if (blank.test(field)) errors.put(field + " não pode ficar em branco");
        if (blank.test("email") && (blank.test("ddd") || blank.test("celular"))) errors.put("email ou celular não pode ficar em branco");
        if (errors.length() > 0) return new Reply(400, new JSONObject().put("errors", errors).toString());
        contacts.add(form);
        return new Reply(200, "");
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

    // ---------------------------------------------------------------- account (A02)

    /** The seed account whose key holds the value (e-mail compared without case), or null. */
    private JSONObject accountWith(String key, String value) throws JSONException {
        JSONArray accounts = seed.getJSONArray("contas");
        for (int i = 0; value != null && !value.isEmpty() && i < accounts.length(); i++)
            if (value.equalsIgnoreCase(accounts.getJSONObject(i).optString(key))) return accounts.getJSONObject(i);
        return null;
    }

    /** What the completion form asks for: CPF, name and birth date. */
    private static boolean complete(JSONObject a) {
        return !a.optString("cpf").isEmpty() && !a.optString("nome").isEmpty() && !a.optString("data_nascimento").isEmpty();
    }

    /** A date as the forms send it (dd/MM/yyyy) in the server's yyyy-MM-dd; other text as it came. */
    private static String serverDate(String date) {
        Matcher d = Pattern.compile("(\\d{2})/(\\d{2})/(\\d{4})").matcher(date == null ? "" : date);
        return d.matches() ? d.group(3) + "-" + d.group(2) + "-" + d.group(1) : date;
    }

    /** The customer with a new session for it, as a login answers. */
    private Reply loggedIn(JSONObject account) throws JSONException {
        Reply r = json(new JSONObject().put("cliente", publicAccount(account)));
        r.cookie = login(account.getString("email"));
        return r;
    }

    /** 422 with {field: [message]}, as the account forms read it; null when there is nothing to refuse. */
    private Reply refuse(JSONObject errors) {
        return errors.length() == 0 ? null : new Reply(422, errors.toString());
    }

    /** The form's profile fields that a customer may set, with the CPF as digits and the birth date in server form. */
    private JSONObject profileErrors(JSONObject account, Map<String, String> form) throws JSONException {
        JSONObject errors = new JSONObject();
        String cpf = form.getOrDefault("cpf", "").replaceAll("\\D", "");
        JSONObject sameCpf = accountWith("cpf", cpf), sameEmail = accountWith("email", form.get("email"));
        if (sameCpf != null && sameCpf != account) errors.put("cpf", new JSONArray().put("já está em uso"));
        if (sameEmail != null && sameEmail != account) errors.put("email", new JSONArray().put("já está em uso"));
        if (!form.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("email", new JSONArray().put("não é válido"));
        return errors;
    }

    private static void setProfile(JSONObject account, Map<String, String> form) throws JSONException {
        for (Map.Entry<String, String> f : form.entrySet()) {
            if (f.getKey().equals("token") || f.getKey().equals("senha")) continue;
            account.put(f.getKey(), f.getKey().equals("cpf") ? f.getValue().replaceAll("\\D", "")
                    : f.getKey().equals("data_nascimento") ? serverDate(f.getValue()) : f.getValue());
        }
    }

    /** Sign-up (ClientRequest): e-mail and password, or a partner's identity (Facebook, NTK, Mobilicidade) instead of the password. */
    private Reply createAccount(Call c) throws JSONException {
        JSONObject account = new JSONObject();
        JSONObject errors = profileErrors(account, c.form);
        boolean partner = c.form.containsKey("fb_id") || c.form.containsKey("ntk_codigo") || c.form.containsKey("mobilicidade_codigo");
        if (!partner && c.form.getOrDefault("senha", "").length() < 6) errors.put("senha", new JSONArray().put("deve ter ao menos 6 caracteres"));
        Reply refused = refuse(errors);
        if (refused != null) return refused;
        JSONArray accounts = seed.getJSONArray("contas");
        int id = 0;
        for (int i = 0; i < accounts.length(); i++) id = Math.max(id, accounts.getJSONObject(i).getInt("id"));
        account.put("id", id + 1).put("uuid", UUID.randomUUID().toString()).put("senha", c.form.getOrDefault("senha", ""))
                .put("termo_aceito", true).put("troca_senha", false).put("codigo_modalidade", "").put("validade", JSONObject.NULL);
        setProfile(account, c.form);
        for (String kind : new String[]{"ntk", "mobilicidade"}) {
            if (!c.form.containsKey(kind + "_codigo")) continue;
            account.remove(kind + "_codigo");
            account.remove(kind + "_token");
            account.remove(kind + "_chave");
            account.remove(kind + "_refresh_token");
            account.put("identidade_" + kind, new JSONObject().put("codigo", c.form.get(kind + "_codigo")).put("token", c.form.get(kind + "_token")));
        }
        accounts.put(account);
        return loggedIn(account);
    }

    /** Profile edit (UpdateClientRequest); a new e-mail keeps the session. */
    private Reply updateAccount(Call c) throws JSONException {
        Reply refused = refuse(profileErrors(c.account, c.form));
        if (refused != null) return refused;
        String email = c.account.getString("email");
        setProfile(c.account, c.form);
        sessions.replaceAll((cookie, who) -> who.equals(email) ? c.form.get("email") : who);
        return json(new JSONObject().put("cliente", publicAccount(c.account)));
    }

    /** Completion of a profile after a login answered 203: the posted "cliente" names the account by id and e-mail. */
    private Reply completeAccount(Call c) throws JSONException {
        JSONObject sent = new JSONObject(c.body).getJSONObject("cliente");
        JSONObject account = accountWith("email", sent.optString("email"));
        if (account == null || account.getInt("id") != sent.optInt("id")) return new Reply(401, "{}");
        Map<String, String> form = new LinkedHashMap<>();
        for (String key : new String[]{"cpf", "nome", "sexo", "data_nascimento", "email"}) form.put(key, sent.optString(key));
        Reply refused = refuse(profileErrors(account, form));
        if (refused != null) return refused;
        setProfile(account, form);
        return loggedIn(account);
    }

    /** Facebook login: the token names a Facebook user (the seed's "facebook", what Facebook answers for it); id 0 when no account has that user. */
    private Reply facebookLogin(Call c) throws JSONException {
        JSONArray users = seed.getJSONArray("facebook");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (!user.getString("token").equals(c.form.get("fb_token"))) continue;
            JSONObject account = accountWith("fb_id", user.getString("id"));
            if (account != null) return loggedIn(account);
            return json(new JSONObject().put("cliente", new JSONObject().put("id", 0).put("nome", user.getString("nome")).put("email", user.getString("email"))));
        }
        return new Reply(400, new JSONObject().put("errors", new JSONArray().put("Token do Facebook inválido.")).toString());
    }

    /** Password recovery by e-mail or CPF: records when the instructions were sent; 404 for an unknown login. */
    private Reply recoverPassword(String login) throws JSONException {
        JSONObject account = accountWith("email", login);
        if (account == null) account = accountWith("cpf", String.valueOf(login).replaceAll("\\D", ""));
        if (account == null) return new Reply(404, "{}");
        account.put("recuperacao_senha_em", java.time.OffsetDateTime.now().toString());
        return json(new JSONArray().put("Enviamos as instruções para " + account.getString("email") + "."));
    }

    /** Password change (ChangePasswordTask): the current password must match and the new one be confirmed. */
    private Reply changePassword(Call c) throws JSONException {
        JSONObject errors = new JSONObject();
        if (!c.account.getString("senha").equals(c.form.get("senha_atual"))) errors.put("senha_atual", new JSONArray().put("não confere"));
        String password = c.form.getOrDefault("password", "");
        if (password.length() < 6) errors.put("password", new JSONArray().put("deve ter ao menos 6 caracteres"));
        else if (!password.equals(c.form.get("password_confirmation"))) errors.put("password_confirmation", new JSONArray().put("não confere"));
        Reply refused = refuse(errors);
        if (refused != null) return refused;
        c.account.put("senha", password).put("troca_senha", false);
        return json(new JSONObject());
    }

    /** Deletion request: recorded once; the account's sessions end. */
    private Reply requestDeletion(JSONObject account) throws JSONException {
        if (account.has("exclusao_solicitada_em"))
            return new Reply(400, new JSONObject().put("errors", new JSONArray().put("A exclusão desta conta já foi solicitada.")).toString());
        account.put("exclusao_solicitada_em", java.time.OffsetDateTime.now().toString());
        sessions.values().removeIf(account.getString("email")::equals);
        return json(new JSONObject());
    }

    /**
     * A partner login (the user as the partner's host answered it): the account linked to that partner user logs in;
     * a logged-in customer is linked to it; an unlinked account with the same e-mail is refused (409); otherwise
     * the partner's data with id 0, for the sign-up form.
     */
    private Reply partnerLogin(Call c, String identityKey, JSONObject user) throws JSONException {
        JSONArray accounts = seed.getJSONArray("contas");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject identity = accounts.getJSONObject(i).optJSONObject(identityKey);
            if (identity != null && identity.optString("codigo").equals(user.getString("codigo"))) return loggedIn(accounts.getJSONObject(i));
        }
        JSONObject identity = new JSONObject().put("codigo", user.getString("codigo")).put("token", user.getString("token"))
                .put("chave", user.optString("chave")).put("refresh_token", user.optString("refresh_token"));
        if (c.account != null) return loggedIn(c.account.put(identityKey, identity));
        if (accountWith("email", user.getString("email")) != null)
            return new Reply(409, new JSONObject().put("errors", new JSONArray().put("Já existe uma conta com o e-mail " + user.getString("email")
                    + ". Entre com ela para vincular.")).toString());
        return json(new JSONObject().put("cliente", new JSONObject().put("id", 0).put("nome", user.getString("nome"))
                .put("email", user.getString("email")).put("cpf", user.getString("cpf")).put(identityKey, identity)));
    }

    // ---------------------------------------------------------------- content and coupons (A06, A07)

    /** Coupon ids whose pixel (a view of the coupon's screen) was reported. */
    public final List<Integer> couponViews = Collections.synchronizedList(new ArrayList<>());
    /** e-mail of an account -> the vouchers issued to it */
    public final Map<String, JSONArray> issued = Collections.synchronizedMap(new HashMap<>());
    /** Coupons per page of /api/v3/cupons.json. */
    static final int COUPON_PAGE = 10;

    /** The seed item of the list with the id, as {wrapper: item}; 404 when there is none. */
    private Reply item(String list, String wrapper, String id) throws JSONException {
        JSONObject found = byId(seed.optJSONArray(list), id);
        if (found == null) return new Reply(404, "{\"erro\":\"nao encontrado\"}");
        return json(new JSONObject().put(wrapper, list.equals("cupons") ? couponView(found) : found));
    }

    /** The seed item of the list whose "chave" (the key of a shared link) is the key, as {wrapper: item}; 404 when none. */
    private Reply itemByKey(String list, String wrapper, String key) throws JSONException {
        JSONArray items = seed.optJSONArray(list);
        for (int i = 0; items != null && i < items.length(); i++)
            if (items.getJSONObject(i).optString("chave").equals(key)) return item(list, wrapper, items.getJSONObject(i).optString("id"));
        return new Reply(404, "{\"erro\":\"nao encontrado\"}");
    }

    private static JSONObject byId(JSONArray items, String id) throws JSONException {
        for (int i = 0; items != null && i < items.length(); i++)
            if (items.getJSONObject(i).optString("id").equals(id)) return items.getJSONObject(i);
        return null;
    }

    /** The news as an RSS 2.0 feed: title, description, content:encoded, introductionImage, link, pubDate. */
    private Reply newsFeed() throws JSONException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\" "
                + "xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>Noticias</title>\n");
        JSONArray news = seed.optJSONArray("noticias");
        java.time.format.DateTimeFormatter rfc = java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME;
        for (int i = 0; news != null && i < news.length(); i++) {
            JSONObject n = news.getJSONObject(i);
            xml.append("<item><title>").append(xmlText(n.optString("titulo"))).append("</title><description>")
                    .append(xmlText(n.optString("resumo"))).append("</description><content:encoded>")
                    .append(xmlText(n.optString("corpo"))).append("</content:encoded><introductionImage>")
                    .append(xmlText(n.optString("imagem"))).append("</introductionImage><link>").append(xmlText(n.optString("url")))
                    .append("</link>");
            if (n.has("data"))
                xml.append("<pubDate>").append(rfc.format(java.time.OffsetDateTime.parse(n.getString("data")))).append("</pubDate>");
            xml.append("</item>\n");
        }
        Reply r = new Reply(200, xml.append("</channel></rss>\n").toString());
        r.type = "application/rss+xml; charset=utf-8";
        return r;
    }

    private static String xmlText(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A coupon as the app sees it: sold out when its stock ("estoque", unlimited when absent) is used up. */
    private static JSONObject couponView(JSONObject coupon) throws JSONException {
        JSONObject out = new JSONObject(coupon.toString());
        out.put("esgotado", coupon.optBoolean("esgotado") || coupon.has("estoque") && coupon.getInt("estoque") <= 0);
        out.remove("estoque");
        return out;
    }

    /**
     * The coupon catalogue: the seed's coupons filtered by campaign, category, store and search term, COUPON_PAGE a
     * page. Page 1 of the whole catalogue adds the featured coupons, campaigns, categories and stores with coupons;
     * page 1 of a filtered list adds the categories.
     */
    private Reply coupons(Call c) throws JSONException {
        String campaign = c.query.getOrDefault("campanha", ""), category = c.query.getOrDefault("categoria", "");
        String store = c.query.getOrDefault("loja", ""), search = c.query.getOrDefault("busca", "").toLowerCase();
        int page = Integer.parseInt(c.query.getOrDefault("pagina", "1"));
        JSONArray all = seed.getJSONArray("cupons"), hits = new JSONArray(), featured = new JSONArray(), stores = new JSONArray();
        List<String> storeIds = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject k = all.getJSONObject(i);
            JSONObject camp = k.optJSONObject("campanha"), shop = k.optJSONObject("loja");
            if (shop != null && !storeIds.contains(shop.optString("id"))) {
                storeIds.add(shop.optString("id"));
                stores.put(new JSONObject().put("loja", shop));
            }
            if (k.optBoolean("destaque")) featured.put(new JSONObject().put("cupom", couponView(k)));
            if (!campaign.isEmpty() && (camp == null || !campaign.equals(camp.optString("id")))) continue;
            if (!category.isEmpty() && !category.equals(k.optString("categoria"))) continue;
            if (!store.isEmpty() && (shop == null || !store.equals(shop.optString("id")))) continue;
            if (!search.isEmpty() && !(k.optString("nome") + " " + k.optString("titulo") + " " + k.optString("descricao")).toLowerCase().contains(search)) continue;
            hits.put(new JSONObject().put("cupom", couponView(k)));
        }
        JSONArray pageItems = new JSONArray();
        for (int i = (page - 1) * COUPON_PAGE; i >= 0 && i < hits.length() && i < page * COUPON_PAGE; i++) pageItems.put(hits.get(i));
        JSONObject out = new JSONObject().put("cupons", pageItems);
        if (page == 1) out.put("categorias", wrapped("categorias_cupons", "categoria", false));
        if (page == 1 && campaign.isEmpty() && category.isEmpty() && store.isEmpty() && search.isEmpty())
            out.put("cupons_destaque", featured).put("campanhas", wrapped("campanhas_cupons", "campanha", false)).put("lojas", stores);
        return json(out);
    }

    /** Other coupons of the coupon's campaign, or of its store when it has none. */
    private Reply relatedCoupons(String id) throws JSONException {
        JSONArray all = seed.getJSONArray("cupons"), out = new JSONArray();
        JSONObject coupon = byId(all, id);
        if (coupon == null) return new Reply(404, "{\"erro\":\"nao encontrado\"}");
        String key = coupon.has("campanha") && !coupon.isNull("campanha") ? "campanha" : "loja";
        for (int i = 0; i < all.length(); i++) {
            JSONObject k = all.getJSONObject(i);
            if (!k.optString("id").equals(id) && k.optJSONObject(key) != null && coupon.optJSONObject(key) != null
                    && k.getJSONObject(key).optString("id").equals(coupon.getJSONObject(key).optString("id")))
                out.put(new JSONObject().put("cupom", couponView(k)));
        }
        return json(out);
    }

    /**
     * Issues a voucher of the posted coupon ("cupom" = its id) to the account: one per account and coupon, while the
     * stock lasts (each issue takes one). Refusals are a 400 with the "errors" the app shows.
     */
    private Reply issueCoupon(Call c) throws JSONException {
        JSONObject coupon = byId(seed.getJSONArray("cupons"), c.form.getOrDefault("cupom", ""));
        if (coupon == null) return new Reply(404, "{\"erro\":\"nao encontrado\"}");
        JSONArray vouchers = issued.computeIfAbsent(c.account.getString("email"), e -> new JSONArray());
        for (int i = 0; i < vouchers.length(); i++)
            if (vouchers.getJSONObject(i).getJSONObject("cupom").optInt("id") == coupon.getInt("id"))
                return new Reply(400, new JSONObject().put("errors", new JSONArray().put("Você já emitiu este cupom.")).toString());
        synchronized (coupon) {
            if (couponView(coupon).getBoolean("esgotado"))
                return new Reply(400, new JSONObject().put("errors", new JSONArray().put("Cupom esgotado.")).toString());
            if (coupon.has("estoque")) coupon.put("estoque", coupon.getInt("estoque") - 1);
        }
        String code = String.format("%06d", Math.abs((c.account.getString("email") + "/" + coupon.getInt("id")).hashCode()) % 1000000);
        JSONObject voucher = new JSONObject().put("id", vouchers.length() + 1).put("codigo", code).put("tipo_codigo", "qrcode")
                .put("status", "emitido").put("criado_em", serverDate(0)).put("expira_em", serverDate(30)).put("informacoes_cliente", c.account.getString("nome") + " - CPF " + c.account.getString("cpf"))
                .put("cupom", couponView(coupon)).put("url_resgate", "http://localhost:8790/resgate/" + code);
        vouchers.put(voucher);
        return json(voucher);
    }

    /** The QR code of the text as a PNG image (4 pixels a module, with a quiet zone). */
    private static Reply qrCode(String text) throws Exception {
        if (text == null || text.isEmpty()) return new Reply(400, "{\"erro\":\"dados faltando\"}");
        com.google.zxing.common.BitMatrix bits = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 0, 0);
        int scale = 4, quiet = 4, size = (bits.getWidth() + 2 * quiet) * scale;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++) {
                int bx = x / scale - quiet, by = y / scale - quiet;
                boolean dark = bx >= 0 && by >= 0 && bx < bits.getWidth() && by < bits.getHeight() && bits.get(bx, by);
                img.setRGB(x, y, dark ? 0xff000000 : 0xffffffff);
            }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        Reply r = new Reply(200, png.toByteArray());
        r.type = "image/png";
        return r;
    }

    /** Now plus the days, as the app's server dates (yyyy-MM-dd'T'HH:mm:ss.SSS-0300, the mall's time). */
    private static String serverDate(int days) {
        return java.time.OffsetDateTime.now(java.time.ZoneOffset.ofHours(-3)).plusDays(days)
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxx"));
    }

    /** The account's vouchers grouped by status. */
    private Reply vouchers(Call c) throws JSONException {
        JSONObject out = new JSONObject();
        JSONArray vouchers = issued.get(c.account.getString("email"));
        for (int i = 0; vouchers != null && i < vouchers.length(); i++) {
            JSONObject v = vouchers.getJSONObject(i);
            if (!out.has(v.getString("status"))) out.put(v.getString("status"), new JSONArray());
            out.getJSONArray(v.getString("status")).put(v);
        }
        return json(out);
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

    // ---------------------------------------------------------------- background (A12)

    /** The FullLab beacon host's state: what it was asked. */
    public final FullLab fullLab = new FullLab();
    /** device token -> ids of the seed's "alertas" already sent to it */
    private final Map<String, List<Integer>> alertsSent = Collections.synchronizedMap(new HashMap<>());

    /**
     * The next of the seed's "alertas" that this registered device hasn't had yet, with its item (a store,
     * promotion, coupon or event of the seed) and the mandatory version; {} when none is left; 404 for an unknown device.
     */
    private Reply alertFor(String token) throws JSONException {
        synchronized (devices) {
            if (devices.stream().noneMatch(d -> token.equals(d.get("token")))) return new Reply(404, "{\"erro\":\"aparelho desconhecido\"}");
        }
        JSONArray alerts = seed.optJSONArray("alertas");
        List<Integer> sent = alertsSent.computeIfAbsent(token, t -> new ArrayList<>());
        for (int i = 0; alerts != null && i < alerts.length(); i++) {
            JSONObject a = alerts.getJSONObject(i);
            if (sent.contains(a.getInt("id"))) continue;
            sent.add(a.getInt("id"));
            JSONObject out = new JSONObject().put("alerta", new JSONObject().put("id", a.getInt("id")).put("texto", a.getString("texto")));
            JSONObject config = seed.optJSONObject("configuracoes"), version = config == null ? null : config.optJSONObject("versao");
            if (version != null)
                out.put("versao_obrigatoria", new JSONObject().put("versao", version.getString("obrigatoria"))
                        .put("url", version.getString("url_loja")).put("texto", version.getString("mensagem_obrigatoria")));
            String tipo = a.optString("tipo");
            if (tipo.isEmpty()) return json(out);
            String list = Map.of("loja", "lojas", "promo", "promos", "cupom", "cupons", "evento", "eventos").get(tipo);
            JSONArray items = seed.getJSONArray(list);
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                if (item.getInt("id") != a.getInt("item_id")) continue;
                out.put("tipo", tipo).put(tipo + "_id", item.getInt("id")).put(tipo + "_nome", item.getString("nome"))
                        .put(tipo + "_imagem", item.opt("imagem"));
                if (tipo.equals("loja")) out.put("loja_alimentacao", item.getBoolean("alimentacao")).put("loja_area", item.getString("area"));
                if (tipo.equals("promo")) out.put("easy_promo", item.optBoolean("easy_promo"));
                if (tipo.equals("cupom")) out.put("cupom_funcionamento", item.getString("tipo"));
            }
            return json(out);
        }
        return json(new JSONObject());
    }

    // ---------------------------------------------------------------- partners (A03)

    /** The BE Sistemas loyalty host stand-in, at the address the seed's "be_sistemas" names. */
    private partners.BeLoyaltyServer beLoyalty;

    /** True when the identity's consent stands: accepted, and not revoked at or after the acceptance. */
    private static boolean consented(JSONObject identity) throws JSONException {
        if (identity == null || identity.isNull("termo_aceito_em")) return false;
        return identity.isNull("termo_revogado_em") || instant(identity.getString("termo_aceito_em")).isAfter(instant(identity.getString("termo_revogado_em")));
    }

    private static java.time.Instant instant(String timestamp) {
        return java.time.OffsetDateTime.parse(timestamp, java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX]")).toInstant();
    }

    /** Revokes the account's consent for one partner: 208 when it no longer stood, 422 without a revocation time. */
    private Reply revokeTerm(Call c, String identityKey) throws JSONException {
        String when = c.form.get("termo_revogado_em");
        if (when == null) return new Reply(422, new JSONObject().put("errors", new JSONArray().put("Informe a data da revogação.")).toString());
        JSONObject identity = c.account.optJSONObject(identityKey);
        boolean stood = consented(identity);
        if (stood) identity.put("termo_revogado_em", when);
        Reply r = json(new JSONObject().put("cliente", publicAccount(c.account)));
        return stood ? r : new Reply(208, new String(r.body, StandardCharsets.UTF_8));
    }

    /** Links the account to NEPOS with the acceptance time posted: 409 when the link already stands. */
    private Reply acceptNepos(Call c) throws JSONException {
        String when = c.form.get("termo_aceito_em");
        if (when == null) return new Reply(422, new JSONObject().put("errors", new JSONArray().put("Aceite os termos de uso.")).toString());
        if (consented(c.account.optJSONObject("identidade_nepos"))) return new Reply(409, "{}");
        JSONObject identity = c.account.optJSONObject("identidade_nepos");
        if (identity == null) c.account.put("identidade_nepos", identity = new JSONObject().put("termo_revogado_em", JSONObject.NULL));
        identity.put("termo_aceito_em", when);
        return json(new JSONObject().put("cliente", publicAccount(c.account)));
    }

    /** The loyalty redirect: a token URL that the BE host issues for the account, and how the app opens it. */
    private Reply beRedirect(Call c) throws JSONException {
        JSONObject be = seed.getJSONObject("be_sistemas");
        if (beLoyalty == null) beLoyalty = new partners.BeLoyaltyServer(be.getString("url"));
        String url = beLoyalty.issue(c.account.getString("cpf"), c.account.getString("nome"));
        return json(new JSONObject().put("url", url).put("modo", be.getString("modo")).put("cliente", publicAccount(c.account)));
    }

    /** A participation in a BE promotion: the customer is the one whose mall session the partner screen sends (401 without it). */
    private Reply beParticipate(Call c) throws JSONException {
        JSONObject customer = accountFor(c.form.get("cookie"));
        if (customer == null) return errors(401, "Entre na sua conta do shopping para participar.");
        if (beLoyalty == null) beLoyalty = new partners.BeLoyaltyServer(seed.getJSONObject("be_sistemas").getString("url"));
        return json(beLoyalty.participate(seed.getJSONArray("be_participacoes"), c.form.get("promocao"), c.form.get("nome"),
                customer.getString("cpf"), customer.getString("nome")));
    }

    /** Records the early registration ("promo" or "fidelidade") with the time posted; 400 without it. */
    private Reply ralsavanRegister(Call c, String kind) throws JSONException {
        String when = c.form.get("termo_aceito_em");
        if (when == null) return new Reply(400, new JSONObject().put("errors", new JSONArray().put("Aceite os termos de uso.")).toString());
        c.account.put("ralsavan_" + kind, new JSONObject().put("registrado_em", when));
        return json(new JSONObject().put("cliente", publicAccount(c.account)));
    }

    // ---------------------------------------------------------------- parking voucher (A10)

    /** What the parking payment asked of the account's vouchers, in order: {acao, cupom, codigo_reserva}. */
    public final List<JSONObject> voucherActions = Collections.synchronizedList(new ArrayList<>());

    /** The account's vouchers still issued whose coupon is a WPS parking discount, as the parking framework offers them. */
    private Reply parkingVouchers(Call c) throws JSONException {
        JSONArray vouchers = issued.get(c.account.getString("email")), out = new JSONArray();
        for (int i = 0; vouchers != null && i < vouchers.length(); i++) {
            JSONObject v = vouchers.getJSONObject(i);
            if (v.getString("status").equals("emitido") && !v.getJSONObject("cupom").optString("id_desconto_wps").isEmpty()) out.put(v);
        }
        return json(out);
    }

    /**
     * A voucher still issued is reserved for one ticket (codigo_reserva) at a time; the reservation is cancelled or the
     * voucher redeemed (status "consumido") by the same code. Refusals are a 400 with the "errors" the app shows.
     */
    private Reply voucherReservation(Call c, String id, String action) throws JSONException {
        JSONObject voucher = byId(issued.get(c.account.getString("email")), id);
        if (voucher == null) return new Reply(404, "{\"erro\":\"nao encontrado\"}");
        String code = c.form.getOrDefault("codigo_reserva", ""), held = voucher.optString("codigo_reserva");
        synchronized (voucher) {
            if (!voucher.getString("status").equals("emitido")) return errors(400, "Este cupom já foi utilizado.");
            if (action.equals("reservar") && !held.isEmpty() && !held.equals(code))
                return errors(400, "Este cupom está reservado para o ticket " + held + ".");
            if (!action.equals("reservar") && !held.equals(code)) return errors(400, "Este cupom não está reservado para o ticket " + code + ".");
            if (action.equals("reservar")) voucher.put("codigo_reserva", code);
            else voucher.remove("codigo_reserva");
            if (action.equals("resgatar")) voucher.put("status", "consumido").put("consumido_em", serverDate(0));
        }
        voucherActions.add(new JSONObject().put("acao", action).put("cupom", voucher.getInt("id")).put("codigo_reserva", code));
        return json(voucher);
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
            // A body without a type is a form, as Android sends it (the JDK client types only POST bodies).
            Map<String, String> form = type == null || type.startsWith("application/x-www-form-urlencoded") ? params(body) : new LinkedHashMap<>();
            JSONObject account = accountFor(headers.get("Cookie"));
            Call call = new Call(method, path, params(rawQuery), body, form, account);
            Path image = path.matches("/imagens/[a-z0-9_]+\\.png") ? resDir.resolve("drawable-nodpi").resolve(path.substring(9)) : null;
            if (image != null && Files.exists(image)) {
                Reply png = new Reply(200, Files.readAllBytes(image));
                png.type = "image/png";
                return png;
            }
            for (Map.Entry<String, Host> h : hosts.entrySet())
                if (path.startsWith(h.getKey() + "/")) return h.getValue().serve(method, path.substring(h.getKey().length()), params(rawQuery), headers, body);
            if (path.equals("/qrcode")) return qrCode(call.query.get("dados"));
            call.headers = headers;
            for (Route r : openRoutes) {
                Matcher m = r.path.matcher(path);
                if (r.method.equals(call.method) && m.matches()) return r.handler.handle(call, m);
            }
            // partner hosts served here under a path of their own don't take the mall's key
            if (!path.startsWith("/fulllab/") && !apiKey.equals(headers.get("MP_API_KEY"))) return new Reply(401, "{\"erro\":\"chave invalida\"}");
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

    /** A query or form body's decoded pairs, in order. */
    static Map<String, String> params(String s) throws IOException {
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
