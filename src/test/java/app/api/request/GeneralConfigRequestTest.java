/*
 * Tests that GeneralConfigRequest.parseResponse turns a hex payload into the app config. Each case
 * builds the payload with the local encrypt helper, passes it to parseResponse, and then reads the
 * "configuracao_app" shared preferences through prefs() to see what was stored. freshConfig runs
 * before every test and clears the ConfigManager singleton, so each test starts with it empty. The
 * cases cover a full config with password hints, a config without the clientes object, and data
 * encrypted under a different key.
 */
package app.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import app.model2.ConfigManager;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start-up config arrives as hex of AES/CBC(SHA-256 of server_api_key) data followed by its 16-byte IV. */
@RunWith(RobolectricTestRunner.class)
public class GeneralConfigRequestTest {

    private Context context;

    @Before
    public void freshConfig() {
        context = RuntimeEnvironment.getApplication();
        // Reset so that a singleton set in an earlier test cannot carry over into this one.
        ConfigManager.instance = null;
    }

    /**
     * Builds the payload described in the class comment. The output is lowercase hex of the
     * ciphertext followed by hex of the IV, so a 20-byte JSON gives 32 bytes of data (64 hex
     * digits) plus 32 digits for the IV.
     */
    private static String encrypt(String apiKey, String json) throws Exception {
        byte[] plain = json.getBytes("UTF-8");
        // NoPadding: the server fills the last block with spaces.
        byte[] padded = Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
        // Rounds up to whole 16-byte blocks. 20 bytes become 32, with 12 trailing spaces, while an
        // exact 32 stays 32 with no extra block.
        Arrays.fill(padded, plain.length, padded.length, (byte) ' ');
        // A fixed IV keeps the output repeatable, and the IV travels at the end of the hex.
        byte[] iv = "0123456789ABCDEF".getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(apiKey.getBytes()), "AES"),
                new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(padded);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) hex.append(String.format("%02x", b));
        // The IV is written in upper-case hex after the lower-case data, so both cases reach the
        // parser.
        for (byte b : iv) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("configuracao_app", Context.MODE_PRIVATE);
    }

    @Test
    public void decryptsAndStoresTheConfigAndPasswordHints() throws Exception {
        JSONObject config = new JSONObject().put("versao", new JSONObject().put("obrigatoria", "1.2.0"))
                .put("clientes", new JSONObject().put("hint_senha", "6 a 12 caracteres").put("hint_senha_en", JSONObject.NULL));
        // Both constructor arguments are null because parseResponse is called directly, and its
        // result is cast to ConfigManager.
        ConfigManager manager = (ConfigManager) new GeneralConfigRequest(null, null)
                .parseResponse(encrypt(context.getString(R.string.server_api_key), config.toString()));
        assertEquals("1.2.0", manager.config.getJSONObject("versao").getString("obrigatoria"));
        // The whole decrypted JSON is kept as text. It equals config.toString(), so the space
        // padding does not reach the stored value.
        assertEquals(config.toString(), prefs().getString("config_app_objeto", null));
        assertEquals("6 a 12 caracteres", prefs().getString("config_app_hint_senha", null));
        // A JSON null hint is stored as an empty string, not as null.
        assertEquals("", prefs().getString("config_app_hint_senha_en", null));
    }

    @Test
    public void configWithoutClientesKeepsTheStoredHints() throws Exception {
        // A hint saved beforehand, which a config without clientes must leave alone.
        prefs().edit().putString("config_app_hint_senha", "antiga").commit();
        new GeneralConfigRequest(null, null).parseResponse(encrypt(context.getString(R.string.server_api_key), "{\"fachada\":{}}"));
        assertEquals("antiga", prefs().getString("config_app_hint_senha", null));
        // The config object itself is still replaced.
        assertEquals("{\"fachada\":{}}", prefs().getString("config_app_objeto", null));
    }

    @Test
    public void dataUnderAnotherKeyIsBadJsonAndLeavesTheStoredConfig() throws Exception {
        prefs().edit().putString("config_app_objeto", "{\"v\":1}").commit();
        try {
            // Under the wrong key the decrypted bytes are not JSON, so parsing fails.
            new GeneralConfigRequest(null, null).parseResponse(encrypt("outra-chave", "{\"clientes\":{}}"));
            fail("a config under another key must not be accepted");
        } catch (Exception e) {
            // The exception must be exactly JSONException, not a cipher error or a subclass.
            assertEquals(JSONException.class, e.getClass());
        }
        // The failed parse leaves the previously stored config in place.
        assertEquals("{\"v\":1}", prefs().getString("config_app_objeto", null));
    }
}
