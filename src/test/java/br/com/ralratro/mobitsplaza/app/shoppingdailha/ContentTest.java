/*
 * Robolectric tests that walk the app from the home screen into each content section (promotions,
 * events, movies, theatre shows, news) and on to the detail screens. AppDriver starts the app,
 * waits for a given text or activity, logs in and records the intents the app sends to other apps.
 * The helpers here press buttons and tap list rows by searching the live view tree, the way a user
 * picks what is on screen. All tests share one server and its data, which is stopped after the
 * class. The empty-state test swaps out the events data and restores it when it ends.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.EspetaculoActivity;
import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.FilmeActivity;
import br.com.ralratro.mobitsplaza.FotoVitrineZoomActivity;
import br.com.ralratro.mobitsplaza.InstrucoesContaActivity;
import br.com.ralratro.mobitsplaza.ListarEspetaculosActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarFilmesActivity;
import br.com.ralratro.mobitsplaza.ListarNoticiasActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.NoticiaActivity;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.YoutubeVideoPlayer;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/** Promotions, events, movies, theatre shows and news, each from home's button to its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * Runs once after every test of this class has finished, so all tests of the class reuse the
     * same server.
     */
    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    /** Starts the app and passes the first-access introduction: home. */
    static Activity home() throws Exception {
        return AppDriver.home();
    }

    /** Presses the shown button with the label (home shows section titles with the same words). */
    static void press(Activity a, String label) {
        // The search starts from the window's decor view, so buttons anywhere in the window can
        // match, not just those in the content layout.
        Button b = button(a.getWindow().getDecorView(), label);
        // The failure message lists the screen's visible text, which shows which screen was open
        // instead.
        if (b == null) throw new AssertionError("no button \"" + label + "\" on " + AppDriver.visibleText(a));
        b.performClick();
    }

    private static Button button(View v, String label) {
        // A view that is not VISIBLE is rejected with its whole subtree, so a hidden button with
        // the same label never matches.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The label must equal the button's whole text, case included. A partial match does not
        // count.
        if (v instanceof Button && label.contentEquals(((Button) v).getText())) return (Button) v;
        // Depth-first search in child order. The first matching button found wins, even if another
        // button has the same label.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button found = button(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the row of the screen's list whose text contains the text, scrolling the list down to it as a user does. */
    static void tapRow(Activity a, String text) {
        ListView list = a.findViewById(android.R.id.list);
        // Each pass that finds no match moves the first visible row down by one, so a list of 3
        // items gets at most 4 passes (scrolled 0 to 3) before the AssertionError.
        for (int scrolled = 0; scrolled <= list.getCount(); scrolled++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> row = new java.util.ArrayList<>();
                collect(list.getChildAt(i), row);
                // A row matches when any of its TextViews contains the text as a substring, so
                // "Café" would also match "Café em Dobro".
                if (row.stream().anyMatch(t -> t.contains(text))) {
                    // i counts only the attached children, so it is offset by the first visible
                    // position. For example, a first visible position of 4 with i = 2 gives
                    // adapter position 6.
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                    return;
                }
            }
            // Moves the next row to the top. The 50 ms idle on the main looper lets the list lay
            // out the new children before the next pass reads them.
            list.setSelection(scrolled + 1);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        throw new AssertionError("no row \"" + text + "\" on " + AppDriver.visibleText(a));
    }

    private static void collect(View v, List<String> out) {
        // Buttons are TextViews too, so their labels go into the row text along with plain labels.
        if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The last intent the app handed to another app, unwrapped from a chooser. */
    private static Intent outside(Activity a) throws Exception {
        // The list of recorded intents is emptied first, so an intent left over from an earlier
        // action can't be returned.
        AppDriver.OUTSIDE.clear();
        // Runs the app for up to 3000 ms until at least one intent has been recorded. The
        // assertion that follows fails if none arrives.
        AppDriver.runUntil(a, x -> !AppDriver.OUTSIDE.isEmpty(), 3000);
        assertTrue("no intent to another app", !AppDriver.OUTSIDE.isEmpty());
        Intent last = AppDriver.OUTSIDE.get(AppDriver.OUTSIDE.size() - 1);
        // A chooser carries the real intent in EXTRA_INTENT. Returning that inner intent lets the
        // callers check the share action, text or URL directly.
        return Intent.ACTION_CHOOSER.equals(last.getAction()) ? last.getParcelableExtra(Intent.EXTRA_INTENT) : last;
    }

    @Test
    public void promotionDetailWithPhotoZoomAndStore() throws Exception {
        Activity a = home();
        press(a, "Promoções");
        a = AppDriver.waitForText(a, "Compre e Ganhe Antecipado", 10000);
        assertEquals(ListarPromocoesActivity.class, a.getClass());
        assertTrue(AppDriver.visibleText(a).containsAll(List.of("Natal Premiado", "Semana do Livro", "Café em Dobro")));
        ListView promotions = a.findViewById(android.R.id.list);
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        // Reads each adapter item as a Promotion, so any other item type makes this test fail with
        // a ClassCastException.
        for (int i = 0; i < promotions.getCount(); i++) ids.add(((app.model2.Promotion) promotions.getItemAtPosition(i)).id);
        // Equal sizes of the list and its set mean no promotion id appears twice. The message
        // prints the ids when it fails.
        assertEquals(ids.toString(), ids.size(), new java.util.HashSet<>(ids).size());
        tapRow(a, "Semana do Livro");
        a = AppDriver.waitForText(a, "Na compra de 3 livros", 10000);
        assertEquals(PromocaoActivity.class, a.getClass());
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).containsAll(List.of("Semana do Livro", "Regulamento", "Livraria Ilha")));
        a.findViewById(R.id.promocao_imagem).performClick();
        a = AppDriver.runUntil(a, x -> x instanceof FotoVitrineZoomActivity, 10000);
        assertEquals(FotoVitrineZoomActivity.class, a.getClass());
        // Finishing the zoom screen returns to the promotion, which must be on top again before
        // its buttons are clicked.
        a.finish();
        a = AppDriver.runUntil(a, x -> x instanceof PromocaoActivity, 10000);
        AppDriver.click(a, "Regulamento");
        // The rules button hands a VIEW-style intent to another app, and the test checks the
        // promotion's own rules URL in its data.
        assertEquals("https://www.example.com/semana-do-livro", String.valueOf(outside(a).getData()));
        AppDriver.click(a, "Livraria Ilha");
        a = AppDriver.runUntil(a, x -> x instanceof LojaActivity, 10000);
        assertEquals(LojaActivity.class, a.getClass());
    }

    @Test
    public void easyPromoAndEarlyRegistration() throws Exception {
        Activity a = home();
        press(a, "Promoções");
        a = AppDriver.waitForText(a, "Café em Dobro", 10000);
        tapRow(a, "Café em Dobro");
        // No checkout module in this build: the promotion opens its own screen, which says so.
        a = AppDriver.waitForText(a, "Dois cafés", 10000);
        assertEquals(PromocaoActivity.class, a.getClass());
        assertTrue(AppDriver.visibleText(a).contains("Esta promoção não pode ser feita por este aparelho."));
        a.finish();
        a = AppDriver.runUntil(a, x -> x instanceof ListarPromocoesActivity, 10000);
        tapRow(a, "Compre e Ganhe Antecipado");
        a = AppDriver.waitForText(a, "Participar", 10000);
        // Logged out, the partner button asks for the account first; logged in, the early registration starts.
        AppDriver.click(a, "Participar");
        // After the login on the account screen, the app carries on to the partner's screen
        // without a second tap.
        a = AppDriver.logIn(AppDriver.runUntil(a, x -> x instanceof CadastrarContaActivity, 10000), "maria@exemplo.com.br", "segredo1");
        a = AppDriver.runUntil(a, x -> x instanceof com.ralsavan.sdk.RalsavanActivity, 10000);
        assertEquals(com.ralsavan.sdk.RalsavanActivity.class, a.getClass());
        // Reads the server's accounts to check that the participation was stored under the
        // logged-in account.
        org.json.JSONArray accounts = AppDriver.server().data().getJSONArray("contas");
        for (int i = 0; i < accounts.length(); i++)
            if (accounts.getJSONObject(i).getString("email").equals("maria@exemplo.com.br"))
                assertTrue("participation recorded", accounts.getJSONObject(i).has("ralsavan_promo"));
    }

    @Test
    public void eventsShareAndCalendar() throws Exception {
        // A one-element array, so the anonymous provider can hand back the values it receives to
        // the test.
        ContentValues[] inserted = new ContentValues[1];
        // Registers a provider under the calendar authority, so the app's insert arrives here. The
        // insert answers with the URI plus "7" as the new row.
        ShadowContentResolver.registerProviderInternal("com.android.calendar", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Uri insert(Uri uri, ContentValues values) {
                inserted[0] = values;
                return Uri.withAppendedPath(uri, "7");
            }
            // The app only inserts in this test, so the other operations return empty results.
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            @Override public String getType(Uri uri) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        Activity a = home();
        // Granted up front so the app's WRITE_CALENDAR check passes without asking the user.
        shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.WRITE_CALENDAR);
        press(a, "Eventos");
        a = AppDriver.waitForText(a, "Oficina", 10000);
        assertEquals(ListarEventosActivity.class, a.getClass());
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).toString().contains("Coral de Natal"));
        tapRow(a, "Coral de Natal");
        a = AppDriver.waitForText(a, "Apresentações às 19h.", 10000);
        assertEquals(EventoActivity.class, a.getClass());
        AppDriver.click(a, "Compartilhar");
        Intent share = outside(a);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text must start with the event's title and place and end with its link.
        assertTrue(text, text.startsWith("Coral de Natal na Praça Central") && text.endsWith("https://www.example.com/coral"));
        AppDriver.click(a, "Calendário");
        a = AppDriver.waitForText(a, "Evento adicionado ao calendário.", 5000);
        assertEquals("Coral de Natal na Praça Central", inserted[0].getAsString("title"));
        // dtstart must be midnight of the event's day in the default time zone, which is how
        // SimpleDateFormat parses a date-only string.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-12-18").getTime(), (long) inserted[0].getAsLong("dtstart"));
    }

    @Test
    public void moviesTrailerAndTickets() throws Exception {
        Activity a = home();
        press(a, "Cinema");
        a = AppDriver.waitForText(a, "Robôs do Sul", 10000);
        assertEquals(ListarFilmesActivity.class, a.getClass());
        tapRow(a, "Maré Alta");
        a = AppDriver.waitForText(a, "15:10, 20:40", 10000);
        assertEquals(FilmeActivity.class, a.getClass());
        assertTrue(AppDriver.visibleText(a).contains("Uma família de pescadores enfrenta a última temporada."));
        AppDriver.click(a, "Ingresso");
        assertEquals(a.getString(R.string.url_ingresso_ponto_com), String.valueOf(outside(a).getData()));
        // The device's WebView, which the trailer player needs.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.applicationInfo = new ApplicationInfo();
        webView.applicationInfo.packageName = webView.packageName;
        webView.applicationInfo.enabled = true;
        // Registered before the trailer is tapped, so the package is known when the player screen
        // opens.
        shadowOf(a.getPackageManager()).installPackage(webView);
        a.findViewById(R.id.imagem_principal_trailer_filme).performClick();
        a = AppDriver.runUntil(a, x -> x instanceof YoutubeVideoPlayer, 10000);
        WebView player = a.findViewById(R.id.webview_trailer_youtube);
        // The player loads its page with loadDataWithBaseURL, so the shadow's last call holds the
        // HTML that embeds the video.
        String page = shadowOf(player).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("https://www.youtube.com/embed/dQw4w9WgXcQ"));
    }

    @Test
    public void theatreShowsAndTickets() throws Exception {
        Activity a = home();
        press(a, "Teatro");
        a = AppDriver.waitForText(a, "O Pequeno Pescador", 10000);
        assertEquals(ListarEspetaculosActivity.class, a.getClass());
        assertTrue(AppDriver.visibleText(a).toString().contains("Noite de Tango"));
        tapRow(a, "O Pequeno Pescador");
        a = AppDriver.waitForText(a, "Teatro para crianças.", 10000);
        assertEquals(EspetaculoActivity.class, a.getClass());
        AppDriver.click(a, "Ingresso");
        // This show has its own ticket link, so the intent carries that link rather than the
        // theatre site.
        assertEquals("https://www.example.com/ingressos/pescador", String.valueOf(outside(a).getData()));
        // A show without its own ticket link sells through the theatre ticket site.
        a.finish();
        a = AppDriver.runUntil(a, x -> x instanceof ListarEspetaculosActivity, 5000);
        tapRow(a, "Noite de Tango");
        a = AppDriver.waitForText(a, "Tango ao vivo.", 10000);
        AppDriver.click(a, "Ingresso");
        // The ticket URL comes from a string resource, the same one the app reads for shows with
        // no link of their own.
        assertEquals(a.getString(R.string.url_ingresso_teatro_ponto_com), String.valueOf(outside(a).getData()));
    }

    @Test
    public void newsListDetailAndShare() throws Exception {
        Activity a = home();
        press(a, "Notícias");
        a = AppDriver.waitForText(a, "Nova praça de alimentação", 10000);
        assertEquals(ListarNoticiasActivity.class, a.getClass());
        assertTrue(AppDriver.visibleText(a).toString().contains("Estacionamento com pagamento pelo app"));
        tapRow(a, "Nova praça de alimentação");
        a = AppDriver.runUntil(a, x -> x instanceof NoticiaActivity, 10000);
        WebView body = a.findViewById(R.id.noticia_webview);
        // The news body arrives asynchronously. Without this wait, the shadow's last load would
        // still be null at the next line.
        AppDriver.runUntil(a, x -> shadowOf(body).getLastLoadDataWithBaseURL() != null, 5000);
        String page = shadowOf(body).getLastLoadDataWithBaseURL().data;
        // The body must be a full HTML document starting with a doctype that includes the news
        // text.
        assertTrue(page, page.contains("A nova praça abre em janeiro com doze restaurantes.") && page.startsWith("<!DOCTYPE html>"));
        assertTrue(AppDriver.visibleText(a).contains("Nova praça de alimentação"));
        // Sharing is a menu action, not a button, so the shadow clicks the menu item by its id.
        shadowOf(a).clickMenuItem(R.id.menu_bt_compartilhar);
        // The shared text is the title, " - ", then the news link.
        assertEquals("Nova praça de alimentação - https://www.example.com/noticias/praca", outside(a).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyListShowsTheEmptyState() throws Exception {
        // Keeps the original events array so it can be put back once this test ends.
        org.json.JSONArray events = AppDriver.server().data().getJSONArray("eventos");
        AppDriver.server().data().put("eventos", new org.json.JSONArray());
        try {
            Activity a = home();
            press(a, "Eventos");
            a = AppDriver.waitForText(a, "Não há eventos no momento.", 10000);
            assertTrue(AppDriver.visibleText(a).contains("Não há eventos no momento."));
        } finally {
            // Restored in finally, so a failed assertion still leaves the seed events for the
            // other tests that share the server.
            AppDriver.server().data().put("eventos", events);
        }
    }
}
