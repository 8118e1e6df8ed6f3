/*
 * Launches the app from its splash screen under Robolectric with the fake server's configuration
 * or the stored session changed, and checks which screen the start ends on. @Before saves the
 * "configuracoes" object as a string and @After puts a fresh parse of it back, so one test's edits
 * do not reach the next. Signed-in starts are set up by writing the cookie and customer
 * preferences directly. This lets the start read the same keys that the login writes.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import br.com.ralratro.mobitsplaza.InstrucoesContaActivity;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.TermoDeUsoRalratroPlazaActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mallapi.MallApiServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The branches the start rests on: the version gate, a config error, the terms gate and the highlights type. */
@RunWith(RobolectricTestRunner.class)
public class StartGatesTest {

    /**
     * Shuts the shared server once, after all this class's tests.
     */
    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }


    private MallApiServer server;
    /**
     * Stored as a string, so later edits to the live object cannot change the saved copy.
     */
    private String savedConfig;

    @Before
    public void keepConfig() throws Exception {
        server = AppDriver.server();
        savedConfig = server.data().getJSONObject("configuracoes").toString();
    }

    @After
    public void restoreConfig() throws Exception {
        server.data().put("configuracoes", new JSONObject(savedConfig));
    }

    private JSONObject version() throws Exception {
        // The live version object; puts on it change what the server answers at the next launch.
        return server.data().getJSONObject("configuracoes").getJSONObject("versao");
    }

    @Test
    public void mandatoryVersionStopsAtTheUpdateDialog() throws Exception {
        version().put("obrigatoria", "2.0.0");
        Activity a = AppDriver.runUntil(AppDriver.launch(), x -> AppDriver.visibleText(x).contains("Atualizar"), 15000);
        // A never-true predicate keeps the app running for the full bound, which shows that the
        // splash does not move on by itself.
        a = AppDriver.runUntil(a, x -> false, 2000);
        assertEquals(SplashActivity.class, a.getClass());
        List<String> text = AppDriver.visibleText(a);
        assertTrue(text.toString(), text.contains(version().getString("mensagem_obrigatoria")));
        // Without "Cancelar", a mandatory update cannot be dismissed.
        assertFalse(text.toString(), text.contains("Cancelar"));
    }

    @Test
    public void updateButtonOpensTheStorePage() throws Exception {
        version().put("obrigatoria", "2.0.0");
        Activity a = AppDriver.runUntil(AppDriver.launch(), x -> AppDriver.visibleText(x).contains("Atualizar"), 15000);
        AppDriver.click(a, "Atualizar");
        // The intent lands in OUTSIDE, and its data must be the configured store URL.
        AppDriver.runUntil(a, x -> !AppDriver.OUTSIDE.isEmpty(), 3000);
        assertEquals(version().getString("url_loja"), AppDriver.OUTSIDE.get(0).getDataString());
    }

    @Test
    public void recommendedVersionCanBePassedBy() throws Exception {
        // A recommended version shows a dialog that can be passed by with "Cancelar".
        version().put("recomendada", "1.1");
        Activity a = AppDriver.runUntil(AppDriver.launch(), x -> AppDriver.visibleText(x).contains("Cancelar"), 15000);
        assertTrue(AppDriver.visibleText(a).contains(version().getString("mensagem_recomendada")));
        AppDriver.click(a, "Cancelar");
        a = AppDriver.runUntil(a, x -> x instanceof InstrucoesContaActivity, 15000);
        assertEquals(InstrucoesContaActivity.class, a.getClass());
    }

    @Test
    public void configErrorStillReachesHome() throws Exception {
        // With the whole configuration removed, the start must still reach the first-access
        // instructions.
        server.data().remove("configuracoes");
        Activity a = AppDriver.runUntil(AppDriver.launch(), x -> x instanceof InstrucoesContaActivity, 15000);
        assertEquals(InstrucoesContaActivity.class, a.getClass());
    }

    /** A customer signed in earlier (session cookie and customer stored as the login leaves them). */
    @Test
    public void customerWhoHasNotAcceptedTheTermsGetsTheTermsScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The second account; this test relies on its terms flag being unaccepted in the server
        // data.
        JSONObject joao = server.data().getJSONArray("contas").getJSONObject(1);
        // server.login supplies a session cookie for the account, stored under the same key the
        // app reads.
        app.getSharedPreferences("conta_shopping", 0).edit().putString("cookie_conta_shopping", server.login(joao.getString("email"))).commit();
        app.getSharedPreferences("cliente", 0).edit().putString("cliente_objeto", joao.toString()).commit();
        Activity a = AppDriver.runUntil(AppDriver.launch(), x -> x instanceof TermoDeUsoRalratroPlazaActivity, 15000);
        assertEquals(TermoDeUsoRalratroPlazaActivity.class, a.getClass());
        // The extra tells the terms screen to ask for acceptance, not only to show the terms.
        assertTrue(a.getIntent().getBooleanExtra("aceitar_termo", false));
    }

    /** Offline, with no answer from the mall, a signed-in customer's start still opens the main screen, and only once. */
    @Test
    public void offlineStartOfASignedInCustomerOpensTheMainScreenOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject maria = server.data().getJSONArray("contas").getJSONObject(0);
        app.getSharedPreferences("conta_shopping", 0).edit().putString("cookie_conta_shopping", server.login(maria.getString("email"))).commit();
        app.getSharedPreferences("cliente", 0).edit().putString("cliente_objeto", maria.toString()).commit();
        // Stopping the server and clearing the active network means the start gets no answer at
        // all.
        AppDriver.stopServer();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = AppDriver.launch();
        List<Intent> started = new ArrayList<>();
        // Polls for 8 seconds of real time, idling the main looper 100 ms per round and draining
        // every activity the splash started. A second start anywhere in that span would be caught.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) started.add(i);
        }
        assertEquals(started.toString(), 1, started.size());
        assertEquals(DestaquesActivity.class.getName(), started.get(0).getComponent().getClassName());
    }

    @Test
    public void staticHighlightsWhenTheManifestChoosesThem() throws Exception {
        // Sets the manifest meta-data that picks the home type to the static value before the
        // launch.
        AppDriver.screenMetaData(DestaquesActivity.class, "TIPO_TELA_DESTAQUE", R.integer.tela_inicial_estatica);
        Activity a = AppDriver.runUntil(AppDriver.launch(), x -> x instanceof InstrucoesContaActivity, 15000);
        // "Mais tarde" skips the first-access instructions and goes on to home.
        AppDriver.click(a, "Mais tarde");
        a = AppDriver.runUntil(a, x -> AppDriver.visibleText(x).contains("Natal Premiado"), 15000);
        assertEquals(DestaquesActivity.class, a.getClass());
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("Natal Premiado"));
    }
}
