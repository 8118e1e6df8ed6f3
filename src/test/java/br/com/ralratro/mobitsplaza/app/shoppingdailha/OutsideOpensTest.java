/*
 * Checks, under Robolectric, what the app loads in its own web screen and which intents it hands
 * out through the IntentHelper on BaseActivity. The web test drives ExibirSiteActivity's WebView
 * through its shadow. It calls the client's callbacks and fills the history as a real load would,
 * then counts the back, forward and reload calls the buttons make. The helper and rating tests
 * read AppDriver.OUTSIDE, in sending order, as the intents aimed outside the app.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.ReciboNeposActivity2;
import app.model2.FiscalReceipt;
import app.navigation.IntentHelper;
import app.ui3.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** What the app opens in its own web page and what it hands to other apps (maps, dialer, mail, SMS, share, social, store). */
@RunWith(RobolectricTestRunner.class)
public class OutsideOpensTest {

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    /** The in-app page from the drawer's "Site": it loads the site; a followed link enables back; back, forward and refresh reach the page. */
    @Test
    public void inAppPageLoadsAndNavigates() throws Exception {
        Activity home = HomeTest.home();
        AppDriver.openDrawer(home);
        NavigationTest.drawerItem(home, "Site").performClick();
        Activity a = AppDriver.runUntil(home, x -> x instanceof ExibirSiteActivity, 10000);
        WebView web = a.findViewById(R.id.webview_exibicao);
        ShadowWebView page = shadowOf(web);
        String site = a.getString(R.string.site_url);
        // Before any link, the last load is the site_url string and the back button is off.
        assertEquals(site, page.getLastLoadedUrl());
        assertFalse(a.findViewById(R.id.webview_bt_voltar).isEnabled());
        // The user follows a link: the WebView asks the app's client, loads the page (its history now holds two) and reports it finished.
        page.getWebViewClient().shouldOverrideUrlLoading(web, site + "/lojas");
        // The shadow WebView fetches nothing, so the history is pushed by hand. With two entries,
        // onPageFinished has a page to go back to, which turns back on.
        page.pushEntryToHistory(site);
        page.pushEntryToHistory(site + "/lojas");
        page.getWebViewClient().onPageFinished(web, site + "/lojas");
        assertEquals(site + "/lojas", page.getLastLoadedUrl());
        assertTrue(a.findViewById(R.id.webview_bt_voltar).isEnabled());
        // Back is tapped through AppDriver.tap and forward is clicked directly. Each counter must
        // read exactly 1, so a double call per press would fail.
        AppDriver.tap(a, a.findViewById(R.id.webview_bt_voltar));
        assertEquals(1, page.getGoBackInvocations());
        a.findViewById(R.id.webview_bt_proximo).performClick();
        assertEquals(1, page.getGoForwardInvocations());
        AppDriver.click(a, "Atualizar página");
        assertEquals(1, page.getReloadInvocations());

        ((BaseActivity) home).intentHelper.openInternalSite("https://www.example.com/regulamento.pdf");
        // The old page is finished first so the wait lands on the new, non-finishing instance.
        a.finish();
        a = AppDriver.runUntil(a, x -> x instanceof ExibirSiteActivity && x != home && !x.isFinishing(), 10000);
        assertEquals("http://docs.google.com/gview?embedded=true&url=https://www.example.com/regulamento.pdf",
                shadowOf((WebView) a.findViewById(R.id.webview_exibicao)).getLastLoadedUrl());
    }

    @Test
    public void helperOpensHandTheRightIntentsToOtherApps() throws Exception {
        Activity home = HomeTest.home();
        IntentHelper open = ((BaseActivity) home).intentHelper;
        // Seven helper calls in a row. The wait below needs OUTSIDE to hold all seven, and the
        // list built from it must match in this same order.
        open.openMap(-27.5, -48.5, "Shopping da Ilha");
        open.dialPhone("(48) 3222-1010");
        open.sendEmail("contato@ilha.com.br", "Oi", "Texto");
        open.sendSms("Vem pro shopping");
        open.shareText("Promo", "Natal Premiado");
        open.openFacebook();
        open.openWhatsApp(home.getString(R.string.whatsapp_shopping));
        AppDriver.runUntil(home, x -> AppDriver.OUTSIDE.size() >= 7, 5000);
        List<String> got = new ArrayList<>();
        for (Intent i : AppDriver.OUTSIDE) {
            // An entry wrapped in a chooser is unwrapped, so every entry is compared by the inner
            // intent's action, data and type.
            Intent inner = Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
            got.add(inner.getAction() + " " + inner.getDataString() + " " + inner.getType());
        }
        assertEquals(List.of(Intent.ACTION_VIEW + " geo:0,0?q=-27.5, -48.5(Shopping da Ilha) null", Intent.ACTION_DIAL + " tel:32221010 null",
                Intent.ACTION_SEND + " null plain/text", Intent.ACTION_VIEW + " sms: null", Intent.ACTION_SEND + " null text/plain",
                Intent.ACTION_VIEW + " fb://page/shoppingdailha null", Intent.ACTION_VIEW + " https://wa.me/5598999990000 null"), got);
        // The mail entry at index 2 is a chooser, so its recipients are read from the wrapped
        // intent. The SMS body sits on the plain view intent at index 3.
        Intent mail = AppDriver.OUTSIDE.get(2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contato@ilha.com.br", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Vem pro shopping", AppDriver.OUTSIDE.get(3).getStringExtra("sms_body"));
    }

    /** After a paid parking receipt the rating prompt shows once; "Avaliar agora" opens the app's store page. */
    @Test
    public void ratingPromptOpensTheStorePage() throws Exception {
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock: today, not 1970
        Activity home = HomeTest.home();
        // The store address is the fixed URL resource plus the package name. Registering a
        // ResolveInfo for a view intent of exactly that address makes the package manager report
        // an activity for it.
        String store = home.getString(R.string.url_fixa_avaliacao_google_play) + home.getPackageName();
        ResolveInfo playStore = new ResolveInfo();
        playStore.activityInfo = new android.content.pm.ActivityInfo();
        playStore.activityInfo.packageName = "com.android.vending";
        playStore.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), playStore);
        home.startActivity(new Intent(home, ReciboNeposActivity2.class).putExtra("recibo", new FiscalReceipt()).putExtra("pagamento", true));
        // The prompt is found by its button text, and the screen that shows it is asserted next to
        // be the receipt.
        Activity a = AppDriver.runUntil(home, x -> AppDriver.visibleText(x).contains("Avaliar agora"), 10000);
        assertEquals(ReciboNeposActivity2.class, a.getClass());
        AppDriver.click(a, "Avaliar agora");
        AppDriver.runUntil(a, x -> !AppDriver.OUTSIDE.isEmpty(), 3000);
        assertEquals(store, AppDriver.OUTSIDE.get(0).getDataString());
        a.finish();
        // A second paid receipt. A never-true predicate keeps the loop running for 2.5 s, so a
        // prompt shown late would have been drawn; the prompt must not appear.
        home.startActivity(new Intent(home, ReciboNeposActivity2.class).putExtra("recibo", new FiscalReceipt()).putExtra("pagamento", true));
        a = AppDriver.runUntil(home, x -> x instanceof ReciboNeposActivity2 && !x.isFinishing(), 10000);
        a = AppDriver.runUntil(a, x -> false, 2500);
        assertFalse(AppDriver.visibleText(a).contains("Avaliar agora"));
    }
}
