/*
 * Drives the app from outside links under Robolectric and checks which detail screen each one
 * reaches. Each case builds an intent and launches it through AppDriver. The intent is either a
 * VIEW intent on SITE with a query, or a launcher MAIN intent that carries serialized
 * DynamicLinkData. The test then waits until the expected screen class shows the expected text.
 * follow also checks the deep-link extra on that screen and that finishing it lands on
 * DestaquesActivity. Tests call AppDriver.server() before launching, and the class stops it once
 * at the end.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import br.com.ralratro.mobitsplaza.EspetaculoActivity;
import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.FilmeActivity;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Links that start the app: a page's VIEW link to the launcher, and a Firebase Dynamic Link that Play services resolved. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Runs once, after every test in the class has finished, so the server the tests start through
     * AppDriver.server() is stopped only at the end.
     */
    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    /**
     * Every VIEW link here is built on this base; for example, view("t=filme&ccv=ilhaperdida")
     * yields SITE + "?t=filme&ccv=ilhaperdida".
     */
    private static final String SITE = "https://shoppingdailha.example.com/app";

    /** Starts the app from the link, waits for the screen, then checks that back leads home. */
    private static Activity follow(Intent link, Class<? extends Activity> screen, String shown) throws Exception {
        AppDriver.server();
        // The predicate needs both the class and the text, because the screen can be on top before
        // its item has loaded; 20000 is the limit handed to runUntil.
        Activity a = AppDriver.runUntil(AppDriver.launch(link), x -> screen.isInstance(x) && AppDriver.visibleText(x).contains(shown), 20000);
        assertEquals(screen, a.getClass());
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains(shown));
        // The detail screen's own intent must carry veioDeDeep set to true; ExibirSiteActivity is
        // the one screen excused from this check.
        assertTrue(a.getIntent().getBooleanExtra("veioDeDeep", false) || screen == ExibirSiteActivity.class);
        // Finishing the screen stands in for the back key; the next activity must be
        // DestaquesActivity, so a link opened from a cold start leaves home beneath its screen.
        a.finish();
        assertEquals(DestaquesActivity.class, AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 5000).getClass());
        return a;
    }

    private static Intent view(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + "?" + query));
    }

    @Test
    public void linkToEachKindOpensItsDetailOverHome() throws Exception {
        // In each link t picks the kind of item and ccv its key; the coupon link also needs cf.
        follow(view("t=promo&ccv=natal2026"), PromocaoActivity.class, "Natal Premiado");
        follow(view("t=evento&ccv=feira2026"), EventoActivity.class, "Feira de Artesanato da Ilha");
        follow(view("t=filme&ccv=ilhaperdida"), FilmeActivity.class, "A Ilha Perdida");
        follow(view("t=espetaculo&ccv=autodailha"), EspetaculoActivity.class, "O Auto da Ilha");
        follow(view("t=cupom&ccv=livraria10&cf=padrao"), VerCupomActivity.class, "10% de desconto");
    }

    @Test
    public void linkWithAnUnknownKeyShowsTheCodesMessage() throws Exception {
        AppDriver.server();
        // The key "nenhuma" still opens PromocaoActivity; the test waits for the
        // erro_ao_buscar_promocao text instead of an item title.
        Activity a = AppDriver.runUntil(AppDriver.launch(view("t=promo&ccv=nenhuma")), x -> x instanceof PromocaoActivity
                && AppDriver.visibleText(x).contains(x.getString(R.string.erro_ao_buscar_promocao)), 20000);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains(a.getString(R.string.erro_ao_buscar_promocao)));
    }

    @Test
    public void linkWithAUrlOpensTheBrowserOrTheInAppPage() throws Exception {
        AppDriver.server();
        // With modo=browser the percent-encoded url parameter is decoded and sent out of the app
        // as a VIEW intent, collected in AppDriver.OUTSIDE, while home stays on top.
        Activity a = AppDriver.runUntil(AppDriver.launch(view("url=https%3A%2F%2Fwww.example.com%2Fnatal&modo=browser")), x -> !AppDriver.OUTSIDE.isEmpty(), 20000);
        assertEquals(DestaquesActivity.class, a.getClass());
        assertEquals(Intent.ACTION_VIEW, AppDriver.OUTSIDE.get(0).getAction());
        assertEquals("https://www.example.com/natal", AppDriver.OUTSIDE.get(0).getDataString());
        // With modo=webview the same decoded address opens inside the app, in ExibirSiteActivity's
        // "url" extra.
        a = AppDriver.runUntil(AppDriver.launch(view("url=https%3A%2F%2Fwww.example.com%2Fnatal&modo=webview")), x -> x instanceof ExibirSiteActivity, 20000);
        assertEquals("https://www.example.com/natal", a.getIntent().getStringExtra("url"));
    }

    /** Play services hands the resolved link to the app in the intent's dynamic-link extra. */
    @Test
    public void dynamicLinkOpensItsItem() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The data pairs the short link with the long deep link SITE?t=evento&ccv=feira2026 and
        // the current time; serializeToIntentExtra stores it under the Firebase extra key, so a
        // plain launcher intent carries an already resolved link.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData("https://ilha.page.link/feira", SITE + "?t=evento&ccv=feira2026",
                0, System.currentTimeMillis(), null, null), main, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        // The expected screen and text match the VIEW case for feira2026, so both ways of arriving
        // must end the same.
        follow(main, EventoActivity.class, "Feira de Artesanato da Ilha");
    }
}
