/*
 * Builds mall API requests with a null context and a cookie string, then checks the headers they
 * send and how the profile answer is parsed. Every request carries the API key and the device
 * language, and carries the Cookie header only when the cookie string is not empty. Cache-Control
 * asks for stale cached answers only when there is no active network, and never for the dynamic
 * highlights request.
 */
package app.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import app.model2.Customer;

import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What every mall API request sends, and how the profile answer is read. */
@RunWith(RobolectricTestRunner.class)
public class CookieRequestTest {

    @Test
    public void headersCarryTheApiKeyLanguageAndTheSessionCookieWhenThereIsOne() {
        Map<String, String> headers = new ProfileRequest(null, "_mp_session=abc").getHeaders();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_api_key), headers.get("MP_API_KEY"));
        assertEquals(java.util.Locale.getDefault().getLanguage(), headers.get("Accept-Language"));
        assertEquals("_mp_session=abc", headers.get("Cookie"));
        // An empty cookie string leaves the Cookie header out entirely rather than sending it
        // empty.
        assertFalse(new ProfileRequest(null, "").getHeaders().containsKey("Cookie"));
    }

    @Test
    public void cachedAnswersAreAskedForOnlyOfflineAndNeverForTheDynamicHome() {
        // While a network is active, no Cache-Control header is sent.
        assertFalse(new DeleteAccountRequest(null, "c").getHeaders().containsKey("Cache-Control"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // 2419200 seconds is 28 days (2419200 / 86400), the oldest cached answer accepted offline.
        assertEquals("max-stale=2419200", new DeleteAccountRequest(null, "c").getHeaders().get("Cache-Control"));
        assertFalse(new promotions.DynamicHighlightsRequest(null, "c").getHeaders().containsKey("Cache-Control"));
    }

    @Test
    public void profileAnswerWithoutClienteIsMinus1001() throws Exception {
        // A cliente object is turned into a Customer, so its uuid "u-1" comes back through
        // getUuid.
        Customer c = (Customer) new ProfileRequest(null, "").parseResponse("{\"cliente\":{\"uuid\":\"u-1\"}}");
        assertEquals("u-1", c.getUuid());
        try {
            // A JSON null for cliente counts as a bad answer and is refused with code -1001.
            new ProfileRequest(null, "").parseResponse("{\"cliente\":null}");
            fail("an answer without cliente must be refused");
        } catch (ErroConexaoException e) {
            assertEquals(-1001, e.getCode());
        }
    }
}
