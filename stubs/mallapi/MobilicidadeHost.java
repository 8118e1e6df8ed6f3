/*
 * Stand-in for the Mobilicidade sign-in host (the app's base_url_mobilicidade), which can't be had here: served by the
 * mall API stand-in under /mobilicidade. It issues access tokens to the app's key (POST /token, Basic auth), and with
 * a valid Bearer token checks a user's e-mail and password (POST /AuthUser) or records a password recovery
 * (POST /RecoveryPassword). Both take a "container": the app's AES/CBC encryption, keyed by the SHA-256 of
 * mobilicidade_api_key, of "email=..&password=..&appKey=..". Its users are the seed's "mobilicidade" list.
 */
package mallapi;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

final class MobilicidadeHost implements MallApiServer.Host {

    private final JSONObject seed;
    private final Path resDir;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());

    MobilicidadeHost(JSONObject seed, Path resDir) {
        this.seed = seed;
        this.resDir = resDir;
    }

    @Override
    public MallApiServer.Reply serve(String method, String path, Map<String, String> query, Map<String, String> headers, String body) throws Exception {
        String appKey = MallApiServer.readStrings(resDir.resolve("values").resolve("strings.xml")).get("mobilicidade_api_key");
        String auth = headers.getOrDefault("Authorization", "");
        if (path.equals("/token")) {
            String basic = auth.startsWith("Basic ") ? new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8) : "";
            if (!basic.startsWith(appKey + ":")) return new MallApiServer.Reply(401, "{\"access_token\":false}");
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return new MallApiServer.Reply(200, new JSONObject().put("access_token", true).put("token", token).toString());
        }
        if (!tokens.contains(auth.replaceFirst("^Bearer ", ""))) return new MallApiServer.Reply(401, "{}");
        Map<String, String> sent = form(decrypt(form(body, true).get("container"), appKey), false);
        if (!appKey.equals(sent.get("appKey"))) return error("/AuthUser".equals(path), 403, "Aplicativo não autorizado.");
        JSONObject user = null;
        JSONArray users = seed.getJSONArray("mobilicidade");
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("email").equalsIgnoreCase(sent.get("email"))) user = users.getJSONObject(i);
        if (path.equals("/RecoveryPassword")) {
            if (user == null) return error(false, -404, "E-mail não cadastrado no Mobilicidade.");
            user.put("recuperacao_senha_em", java.time.OffsetDateTime.now().toString());
            return new MallApiServer.Reply(200, new JSONObject().put("error", false).toString());
        }
        if (!path.equals("/AuthUser")) return new MallApiServer.Reply(404, "{}");
        if (user == null) return error(true, -404, "Usuário não cadastrado no Mobilicidade.");
        if (!user.getString("senha").equals(sent.get("password"))) return error(true, -400, "E-mail ou senha incorretos.");
        JSONObject data = new JSONObject().put("error", false).put("codigo", user.getString("codigo")).put("nome", user.getString("nome"))
                .put("cpf", user.getString("cpf")).put("token", UUID.randomUUID().toString()).put("refresh_token", UUID.randomUUID().toString());
        return new MallApiServer.Reply(200, new JSONObject().put("UserResponseData", data).toString());
    }

    /** The error as each call reads it: inside UserResponseData for AuthUser, at the top for RecoveryPassword. */
    private static MallApiServer.Reply error(boolean auth, int code, String message) throws Exception {
        JSONObject e = new JSONObject().put("error", true).put("codeError", code).put("message", message);
        return new MallApiServer.Reply(200, (auth ? new JSONObject().put("UserResponseData", e) : e).toString());
    }

    private static String decrypt(String hex, String appKey) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        byte[] key = MessageDigest.getInstance("SHA-256").digest(appKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(bytes, bytes.length - 16, 16));
        return new String(cipher.doFinal(bytes, 0, bytes.length - 16), StandardCharsets.UTF_8);
    }

    /** Pairs of a form (URL-decoded) or of the container's plain text. */
    private static Map<String, String> form(String s, boolean decode) throws Exception {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) out.put(pair.substring(0, eq), decode ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : pair.substring(eq + 1));
        }
        return out;
    }
}
