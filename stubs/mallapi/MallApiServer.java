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
    }

    /** A login by e-mail or CPF and password: opens a session and answers the customer. */
    private Reply signIn(String login, String password) throws JSONException {
        JSONArray accounts = seed.getJSONArray("contas");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            boolean who = a.getString("email").equalsIgnoreCase(String.valueOf(login)) || a.getString("cpf").equals(String.valueOf(login).replaceAll("\\D", ""));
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
            for (Map.Entry<String, Host> h : hosts.entrySet())
                if (path.startsWith(h.getKey() + "/")) return h.getValue().serve(method, path.substring(h.getKey().length()), params(rawQuery), headers, body);
            if (path.equals("/qrcode")) return qrCode(call.query.get("dados"));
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
