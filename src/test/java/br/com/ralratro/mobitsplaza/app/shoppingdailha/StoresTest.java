/*
 * Drives the store screens end to end through AppDriver, starting each test from home and acting
 * only through views, menus and intents as a user would, then checking the visible text or the
 * intents handed to other apps. Small helpers find views depth-first, by type or by exact label,
 * join a row's text for matching, open side-menu entries that may need scrolling into view, and
 * tap or go back while waiting for the next screen. Each test passes the current Activity through
 * these helpers and reassigns it whenever a wait returns a new screen. Intents for other apps are
 * read from AppDriver.OUTSIDE, and the favourites test also reads the device records the mall API
 * server collects.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.InstrucoesContaActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarLojasComTagActivity;
import app.model2.Store2;
import br.com.ralratro.mobitsplaza.FotoVitrineZoomActivity;
import br.com.ralratro.mobitsplaza.GaleriaFotosOfertaActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsTipoActivity;
import br.com.ralratro.mobitsplaza.ListarFavoritosActivity;
import br.com.ralratro.mobitsplaza.notificacao.RalratroPlazaFirebaseMessagingService;
import br.com.ralratro.mobitsplaza.ListarOfertasActivity;
import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.PlantaActivity;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.shadows.ShadowDialog;

/** Stores (A04): the store lists, a store's page, favourites, the offers gallery and the floor plan, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * Runs once after all tests of the class have finished and shuts down the server that
     * AppDriver runs for them.
     */
    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    /** Starts the app and passes the first-access introduction; returns home. */
    static Activity home() throws Exception {
        return AppDriver.home();
    }

    /** Taps the row of the shown list that holds the text, as a user does. */
    static void clickRow(Activity a, String text) {
        // Searches from the window's decor view, so it picks the first visible ListView in
        // depth-first order.
        ListView list = find(a.getWindow().getDecorView(), ListView.class);
        // Only rows that currently exist as children are checked, so a row scrolled out of view is
        // not found and the method fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row).contains(text)) {
                // Child indexes count from the first visible row, so the adapter position adds
                // that offset: with rows from 3 onward shown, child 2 is position 5.
                int position = list.getFirstVisiblePosition() + i;
                // performItemClick calls the list's item click listener with this row, position
                // and adapter id, the same path a touch takes.
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // The message lists every visible text on the screen, so a failed lookup shows what was
        // there.
        throw new AssertionError("no row \"" + text + "\" on " + AppDriver.visibleText(a));
    }

    /**
     * Pre-order depth-first search. A match is returned only if the view itself is VISIBLE, and
     * its ancestors are not checked. A hidden match still has its children searched. Returns null
     * when no visible view of the type exists in the subtree.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Flattens a row. A TextView, including subclasses such as buttons, gives its text. A group
     * gives each child's text followed by '|'. Any other view gives an empty string. A row with
     * texts "A" and "B" yields "A|B|", so contains() can match either one.
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(text(((ViewGroup) v).getChildAt(i))).append('|');
        return out.toString();
    }

    /** Picks the side menu's entry with the label, as a user does (the entry's row takes the tap). */
    static Activity menu(Activity a, String label) {
        // The drawer is opened first so that its navigation view is laid out before its labels are
        // searched.
        AppDriver.openDrawer(a);
        // The fast path finds an entry that is already bound on screen; the label must equal the
        // TextView's text exactly.
        View v = find(a.findViewById(R.id.navigation_view), label);
        RecyclerView entries = find(a.findViewById(R.id.navigation_view), RecyclerView.class);
        // Otherwise the entries are scrolled one position at a time until the label appears.
        // Idling the main looper lets the RecyclerView lay out and bind the rows brought into view
        // before the next search.
        for (int i = 0; v == null && i < entries.getAdapter().getItemCount(); i++) {
            entries.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            v = find(entries, label);
        }
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        return a;
    }

    private static View find(View v, String label) {
        // contentEquals compares the characters of any CharSequence, so styled text matches the
        // plain label. No visibility check is made here.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        return null;
    }

    /** Presses the label and returns the intent it started for another app, checked for its action. */
    static Intent outside(Activity a, String label, String action) throws Exception {
        // Counts the recorded outside intents first, so an intent from an earlier press cannot
        // satisfy the wait.
        int before = AppDriver.OUTSIDE.size();
        AppDriver.click(a, label);
        // The wait ends when a new intent is recorded or after 3 seconds. The assertion below
        // turns a timeout into a failure that lists what was recorded.
        AppDriver.runUntil(a, x -> AppDriver.OUTSIDE.size() > before, 3000);
        assertTrue(AppDriver.OUTSIDE.toString(), AppDriver.OUTSIDE.size() > before);
        // The newest recorded intent is taken as the one this press started.
        Intent it = AppDriver.OUTSIDE.get(AppDriver.OUTSIDE.size() - 1);
        assertEquals(it.toString(), action, it.getAction());
        return it;
    }

    @Test
    public void storeListShowsTheAreaStoresInSections() throws Exception {
        Activity a = home();
        AppDriver.click(a, "Lojas");
        // waitForText returns the screen that shows the text, which here is the store list opened
        // by the Lojas button.
        a = AppDriver.waitForText(a, "Livraria Ilha", 10000);
        List<String> shown = AppDriver.visibleText(a);
        System.out.println(a + " " + shown);
        assertEquals(ListarLojasActivity.class, a.getClass());
        // The single letters B, C and L are section headers above the stores whose names start
        // with them.
        assertTrue(shown.toString(), shown.containsAll(List.of("B", "Bazar Azul", "C", "Calçados Mar", "L", "Livraria Ilha")));
        // Food-court and expansion stores have their own lists and must not appear in the main
        // one.
        assertTrue(shown.toString(), !shown.contains("Café do Porto") && !shown.contains("Ótica Norte"));

        SearchView search = ((ListarLojasActivity) a).searchView;
        // The search view is expanded before the query is set, and setQuery with submit false only
        // updates the filter.
        search.setIconified(false);
        search.setQuery("livr", false);
        // The lower-case query "livr" still matches "Livraria Ilha", so filtering ignores case.
        // The wait ends once Bazar Azul has been filtered out.
        a = AppDriver.runUntil(a, x -> !AppDriver.visibleText(x).contains("Bazar Azul"), 5000);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("Livraria Ilha"));

        // menu() acts on the current screen, and the wait that follows returns whichever screen
        // then shows the text.
        menu(a, "Lojas da expansão");
        a = AppDriver.waitForText(a, "Ótica Norte", 10000);
        shown = AppDriver.visibleText(a);
        System.out.println(a + " " + shown);
        assertTrue(shown.toString(), shown.containsAll(List.of("Brinquedos Sol", "Ótica Norte")) && !shown.contains("Livraria Ilha"));

        menu(a, "Alimentação");
        a = AppDriver.waitForText(a, "Pizzaria Ponte", 10000);
        shown = AppDriver.visibleText(a);
        System.out.println(a + " " + shown);
        assertEquals(ListarLojasAlimentacaoActivity.class, a.getClass());
        assertTrue(shown.toString(), shown.containsAll(List.of("Café do Porto", "Lanchonete Farol", "Pizzaria Ponte")) && !shown.contains("Livraria Ilha"));

        // This list is opened by intent rather than through a menu. The "tag" extra "cardapio"
        // selects the tagged stores, which are listed under the "Cardápio" heading.
        Intent tagged = new Intent(a, ListarLojasComTagActivity.class).putExtra("tag", "cardapio");
        a = AppDriver.waitForText(AppDriver.open(tagged), "Pizzaria Ponte", 10000);
        shown = AppDriver.visibleText(a);
        System.out.println(a + " " + shown);
        assertTrue(shown.toString(), shown.containsAll(List.of("Cardápio", "Café do Porto", "Lanchonete Farol", "Pizzaria Ponte")));
    }

    @Test
    public void storePageShowsTheStoreAndItsButtonsAct() throws Exception {
        Activity a = home();
        AppDriver.click(a, "Lojas");
        a = AppDriver.waitForText(a, "Livraria Ilha", 10000);
        clickRow(a, "Livraria Ilha");
        // Waits for the store's description, which appears once the store page has loaded.
        a = AppDriver.waitForText(a, "Livros, revistas e papelaria.", 10000);
        List<String> shown = AppDriver.visibleText(a);
        System.out.println(a + " " + shown);
        assertEquals(LojaActivity.class, a.getClass());
        assertTrue(shown.toString(), shown.containsAll(List.of("Livraria Ilha", "Livros - Piso Térreo", "(48) 3222-1010", "(48) 99999-1010",
                "contato@livrariailha.com.br", "https://www.example.com/livraria")));
        // The dial intent carries only the digits of the local number: "(48) 3222-1010" becomes
        // "tel:32221010", without the area code.
        assertEquals("tel:32221010", outside(a, "(48) 3222-1010", Intent.ACTION_DIAL).getDataString());
        // The mobile number opens a wa.me link as a VIEW intent instead of dialling.
        String wa = outside(a, "(48) 99999-1010", Intent.ACTION_VIEW).getDataString();
        assertTrue(wa, wa.startsWith("https://wa.me/"));
        // E-mail goes through a chooser. The send intent it wraps is read from EXTRA_INTENT to
        // check the recipient.
        Intent mail = outside(a, "contato@livrariailha.com.br", Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contato@livrariailha.com.br", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("https://www.example.com/livraria", outside(a, "https://www.example.com/livraria", Intent.ACTION_VIEW).getDataString());

        // Each button opens its screen over the store page, and back() returns to the page before
        // the next button is tried. The last screen is left open.
        a = tap(a, R.id.bt_ir_promos, PromocaoActivity.class);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("Semana do Livro"));
        a = back(a);
        a = tap(a, R.id.bt_ir_vitrine_loja, ListarOfertasActivity.class);
        a = back(a);
        a = tap(a, R.id.bt_ir_cupons, ListarCuponsTipoActivity.class);
        a = back(a);
        a = tap(a, R.id.bt_ir_planta_loja, PlantaActivity.class);
    }

    @Test
    public void storeOpenedByIdLoadsItAndInvites() throws Exception {
        Activity a = home();
        // The store carries only its id, as a push delivers it. The assertions below need its
        // name, floor, description and phone, so the page must fetch the rest by id.
        Store2 pushed = new Store2();
        pushed.id = 9;
        a = AppDriver.waitForText(AppDriver.open(new Intent(a, LojaActivity.class).putExtra("loja", pushed).putExtra("veioDePush", true)), "Sorveteria Maré", 10000);
        List<String> shown = AppDriver.visibleText(a);
        assertTrue(shown.toString(), shown.containsAll(List.of("Sorveteria Maré", "Sorvetes - Piso 1", "Sorvetes artesanais.", "(48) 3222-9090")));
        // Selects the invite action from the options menu, which opens a dialog listing ways to
        // share.
        shadowOf(a).clickMenuItem(R.id.menu_bt_convidar);
        ListView choices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Picks the second entry, at position 1, which the assertions show to be the SMS invite.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        // OUTSIDE is read from index 0, so no other intent may have gone out earlier in this test.
        a = AppDriver.runUntil(a, x -> !AppDriver.OUTSIDE.isEmpty(), 3000);
        Intent invite = AppDriver.OUTSIDE.get(0);
        assertEquals("sms:", invite.getDataString());
        assertTrue(invite.getExtras().toString(), String.valueOf(invite.getStringExtra("sms_body")).contains("Sorveteria Maré"));
    }

    @Test
    public void showcaseOffersOpenTheGalleryAndAZoomedPhoto() throws Exception {
        Activity a = home();
        AppDriver.click(a, "Lojas");
        a = AppDriver.waitForText(a, "Livraria Ilha", 10000);
        clickRow(a, "Livraria Ilha");
        a = AppDriver.waitForText(a, "Livros, revistas e papelaria.", 10000);
        a = tap(a, R.id.bt_ir_vitrine_loja, ListarOfertasActivity.class);
        a = AppDriver.waitForText(a, "Box de clássicos", 10000);
        clickRow(a, "Box de clássicos");
        a = AppDriver.runUntil(a, x -> x instanceof GaleriaFotosOfertaActivity, 5000);
        a = AppDriver.waitForText(a, "Box de clássicos", 5000);
        System.out.println(a + " " + AppDriver.visibleText(a));
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).containsAll(List.of("Livraria Ilha", "Box de clássicos")));
        Gallery photos = a.findViewById(R.id.oferta_galeria);
        // The offer has two photos.
        assertEquals(2, photos.getCount());
        // The first child view is passed, but the click listener receives position 1 and that
        // position's id, so the second photo is the one opened.
        photos.performItemClick(photos.getChildAt(0), 1, photos.getItemIdAtPosition(1));
        a = AppDriver.runUntil(a, x -> x instanceof FotoVitrineZoomActivity, 5000);
        assertEquals(FotoVitrineZoomActivity.class, a.getClass());
        // The zoom screen renders the photo as HTML in a WebView. Robolectric's shadow records the
        // last loadDataWithBaseURL call, whose data must hold an img tag for the image.
        String page = shadowOf((WebView) a.findViewById(R.id.webview_simples_zoom)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<img src=\"http://localhost:8790/imagens/placeholder_imagem_loja.png\""));
    }

    @Test
    public void starredStoresAreFavouritesAndSynced() throws Exception {
        Activity a = home();
        // The server's list of posted device records is held by reference, so later waits see new
        // posts.
        List<Map<String, String>> posted = AppDriver.server().devices;
        // The messaging service receives a token before any starring. After that, each favourite
        // change is expected to post a record whose "favoritas" field is the comma-joined store
        // ids.
        Robolectric.setupService(RalratroPlazaFirebaseMessagingService.class).onNewToken("token-do-aparelho");
        menu(a, "Favoritos");
        a = AppDriver.runUntil(a, x -> x instanceof ListarFavoritosActivity, 5000);
        a = AppDriver.runUntil(a, x -> AppDriver.visibleText(x).contains("Você ainda não tem lojas favoritas."), 5000);
        System.out.println(a + " " + AppDriver.visibleText(a));
        menu(a, "Lojas");
        a = AppDriver.waitForText(a, "Livraria Ilha", 10000);
        clickRow(a, "Livraria Ilha");
        a = AppDriver.waitForText(a, "Livros, revistas e papelaria.", 10000);
        a.findViewById(R.id.bt_favoritar_loja).performClick();
        // The test expects Livraria Ilha's id to be 1, so starring it alone posts "1".
        a = AppDriver.runUntil(a, x -> posted.stream().anyMatch(d -> "1".equals(d.get("favoritas"))), 5000);
        a = back(a);
        clickRow(a, "Bazar Azul");
        a = AppDriver.waitForText(a, "Bazar Azul", 10000);
        a.findViewById(R.id.bt_favoritar_loja).performClick();
        // With Bazar Azul (id 3) also starred, both ids are posted, and either order is accepted.
        a = AppDriver.runUntil(a, x -> posted.stream().anyMatch(d -> "3,1".equals(d.get("favoritas")) || "1,3".equals(d.get("favoritas"))), 5000);
        System.out.println(posted);
        a = back(a);
        menu(a, "Favoritos");
        a = AppDriver.waitForText(a, "Bazar Azul", 10000);
        System.out.println(a + " " + AppDriver.visibleText(a));
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("Livraria Ilha"));
        clickRow(a, "Livraria Ilha");
        a = AppDriver.waitForText(a, "Livros, revistas e papelaria.", 10000);
        // Tapping the star again on a favourite unstars it.
        a.findViewById(R.id.bt_favoritar_loja).performClick();
        a = back(a);
        // Back on the favourites list, the unstarred store has to disappear.
        a = AppDriver.runUntil(a, x -> !AppDriver.visibleText(x).contains("Livraria Ilha"), 5000);
        System.out.println(a + " " + AppDriver.visibleText(a) + posted);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("Bazar Azul") && !AppDriver.visibleText(a).contains("Livraria Ilha"));
        // The most recent post holds only Bazar Azul's id.
        assertEquals("3", posted.get(posted.size() - 1).get("favoritas"));
    }

    /** Taps the view with the id and waits for the screen it opens. */
    static Activity tap(Activity a, int id, Class<? extends Activity> opens) throws Exception {
        a.findViewById(id).performClick();
        // opens::isInstance ends the wait on the first screen of that class or a subclass; the
        // exact-class check below rejects a subclass.
        a = AppDriver.runUntil(a, opens::isInstance, 10000);
        System.out.println(a + " " + AppDriver.visibleText(a));
        assertEquals(opens, a.getClass());
        return a;
    }

    /** Presses back; returns the screen below. */
    static Activity back(Activity a) throws Exception {
        a.onBackPressed();
        // Waits up to 5 seconds for any screen other than the one backed out of.
        Activity below = AppDriver.runUntil(a, x -> x != a, 5000);
        // the screen below comes back to the front as Android brings it back: paused while covered, then resumed
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(below);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(below);
        return below;
    }
}
