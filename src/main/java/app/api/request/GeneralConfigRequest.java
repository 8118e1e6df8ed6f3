/*
 * Fetches the app's general configuration, which arrives as encrypted hex text, decrypts it and
 * stores it in the shared ConfigManager. The hex splits into ciphertext followed by a 16-byte IV.
 * The AES key is the SHA-256 digest of a string resource. The decrypted JSON replaces
 * ConfigManager.config and is saved to its preferences, along with two password-hint values. The
 * parsed result is the ConfigManager itself, created with the application context if none exists
 * yet.
 */
package app.api.request;

import android.content.Context;
import android.content.SharedPreferences;

import app.model2.ConfigManager;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public final class GeneralConfigRequest extends CookieRequest {
    public GeneralConfigRequest(RequestListener listener, String baseUrl) {
        super(listener, baseUrl);
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            Context context = RalratroPlazaApplication.appContext;
            String result = null;
            try {

                // With NoPadding nothing is stripped on decryption, which is why the plaintext is
                // trimmed afterwards. doFinal needs the ciphertext length to be a multiple of 16
                // bytes.
                final Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                byte[] iv;

                // The response is hex encoded: the encrypted data followed by a 16-byte IV
                byte[] cipherText = new byte[response.length() / 2];
                for (int i = 0; i < response.length(); i += 2) {
                    // High nibble shifted left by 4 plus the low nibble: "a3" gives 10*16+3 = 163,
                    // which the byte cast stores as -93.
                    cipherText[i / 2] = (byte) ((Character.digit(response.charAt(i), 16) << 4)
                            + Character.digit(response.charAt(i + 1), 16));
                }
                byte[] encryptedData = Arrays.copyOfRange(cipherText, 0,
                        cipherText.length - 16);
                iv = Arrays.copyOfRange(cipherText, cipherText.length - 16,
                        cipherText.length);


                SecretKeySpec chave = null;

                try {

                    // The SHA-256 digest is 32 bytes, which gives a 256-bit AES key. getBytes uses
                    // the platform default charset.
                    String chaveEncriptacao = context.getString(R.string.server_api_key);
                    MessageDigest crypt = null;
                    byte[] chaveSHA = null;
                    try {
                        crypt = MessageDigest.getInstance("SHA-256");
                        crypt.update(chaveEncriptacao.getBytes());
                        chaveSHA = crypt.digest();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    chave = new SecretKeySpec(chaveSHA, "RAW");


                } catch (Exception e) {
                    e.printStackTrace();
                }


                cipher.init(Cipher.DECRYPT_MODE, chave, new IvParameterSpec(iv));

                // trim drops characters up to U+0020 at both ends, including any unused bytes left
                // at the end of the block.
                result = new String(cipher.doFinal(encryptedData)).trim();

            } catch (Exception e) {
                // Any decryption failure is printed and rethrown, so ConfigManager is never
                // touched by a bad response.
                e.printStackTrace();
                throw e;
            }

            // Creates the shared instance on first use, so this request works even before anything
            // else has built it.
            if (ConfigManager.instance == null) {
                ConfigManager.instance = new ConfigManager(context);
            }
            ConfigManager configManager = ConfigManager.instance;
            JSONObject newConfig = new JSONObject(result);
            String previousUrl = "";
            String newUrl;
            // A missing "fachada" object or a null URL gives an empty string instead of failing
            // the whole parse.
            try {
                if (!newConfig.getJSONObject("fachada").isNull("url_smartphone")) {
                    newUrl = newConfig.getJSONObject("fachada").getString("url_smartphone");
                } else {
                    newUrl = "";
                }
            } catch (JSONException e) {
                newUrl = "";
            }
            // Each hint is saved, or an empty string when it is null, so an older stored hint does
            // not linger. A missing "clientes" object skips both writes.
            try {
                if (newConfig.getJSONObject("clientes").isNull("hint_senha")) {
                    SharedPreferences.Editor editor = configManager.prefs.edit();
                    editor.putString("config_app_hint_senha", "");
                    editor.apply();
                } else {
                    String hint = newConfig.getJSONObject("clientes").getString("hint_senha");
                    SharedPreferences.Editor editor = configManager.prefs.edit();
                    editor.putString("config_app_hint_senha", hint);
                    editor.apply();
                }
                if (newConfig.getJSONObject("clientes").isNull("hint_senha_en")) {
                    SharedPreferences.Editor editor = configManager.prefs.edit();
                    editor.putString("config_app_hint_senha_en", "");
                    editor.apply();
                } else {
                    String hint = newConfig.getJSONObject("clientes").getString("hint_senha_en");
                    SharedPreferences.Editor editor = configManager.prefs.edit();
                    editor.putString("config_app_hint_senha_en", hint);
                    editor.apply();
                }
            } catch (JSONException e) {
            }
            // Reads the URL from the old config before it is replaced; if the field is missing,
            // previousUrl stays "".
            try {
                if (!configManager.config.getJSONObject("fachada").isNull("url_smartphone")) {
                    previousUrl = configManager.config.getJSONObject("fachada").getString("url_smartphone");
                }
            } catch (JSONException e) {
            }
            previousUrl.equals(newUrl);
            // Replaces the in-memory config and saves its text under "config_app_objeto", so both
            // copies hold the same data.
            configManager.config = newConfig;
            SharedPreferences.Editor editor = configManager.prefs.edit();
            editor.putString("config_app_objeto", configManager.config.toString());
            editor.apply();
            return configManager;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final String getPath() {
        return "/api/v1/conf/gerais.json?plataforma=android";
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final boolean useCache() {
        return false;
    }

    @Override
    public final HttpEntity getEntity() {
        return null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
