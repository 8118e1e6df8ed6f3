package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import br.com.ralratro.mobitsplaza.InstrucoesContaActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarLojasComTagActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsTipoActivity;
import br.com.ralratro.mobitsplaza.ListarOfertasActivity;
import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.PlantaActivity;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stores (A04): the store lists, a store's page, favourites, the offers gallery and the floor plan, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    /** Starts the app and passes the first-access introduction; returns home. */
    static Activity home() throws Exception {
        AppDriver.server();
        Activity a = AppDriver.runUntil(AppDriver.launch(), x -> x instanceof InstrucoesContaActivity, 20000);
        AppDriver.click(a, "Mais tarde");
        return AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 10000);
    }

    /** Taps the row of the shown list that holds the text, as a user does. */
    static void clickRow(Activity a, String text) {
        ListView list = find(a.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row \"" + text + "\" on " + AppDriver.visibleText(a));
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(text(((ViewGroup) v).getChildAt(i))).append('|');
        return out.toString();
    }

    /** Picks the side menu's entry with the label, as a user does (the entry's row takes the tap). */
    static Activity menu(Activity a, String label) {
        AppDriver.openDrawer(a);
        View v = find(a.findViewById(R.id.drawer_layout), label);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        return a;
    }

    private static View find(View v, String label) {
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
        int before = AppDriver.OUTSIDE.size();
        AppDriver.click(a, label);
        AppDriver.runUntil(a, x -> AppDriver.OUTSIDE.size() > before, 3000);
        assertTrue(AppDriver.OUTSIDE.toString(), AppDriver.OUTSIDE.size() > before);
        Intent it = AppDriver.OUTSIDE.get(AppDriver.OUTSIDE.size() - 1);
        assertEquals(it.toString(), action, it.getAction());
        return it;
    }

    @Test
    public void storeListShowsTheAreaStoresInSections() throws Exception {
        Activity a = home();
        AppDriver.click(a, "Lojas");
        a = AppDriver.waitForText(a, "Livraria Ilha", 10000);
        List<String> shown = AppDriver.visibleText(a);
        System.out.println(a + " " + shown);
        assertEquals(ListarLojasActivity.class, a.getClass());
        assertTrue(shown.toString(), shown.containsAll(List.of("B", "Bazar Azul", "C", "Calçados Mar", "L", "Livraria Ilha")));
        assertTrue(shown.toString(), !shown.contains("Café do Porto") && !shown.contains("Ótica Norte"));

        SearchView search = ((ListarLojasActivity) a).searchView;
        search.setIconified(false);
        search.setQuery("livr", false);
        a = AppDriver.runUntil(a, x -> !AppDriver.visibleText(x).contains("Bazar Azul"), 5000);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("Livraria Ilha"));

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
        a = AppDriver.waitForText(a, "Livros, revistas e papelaria.", 10000);
        List<String> shown = AppDriver.visibleText(a);
        System.out.println(a + " " + shown);
        assertEquals(LojaActivity.class, a.getClass());
        assertTrue(shown.toString(), shown.containsAll(List.of("Livraria Ilha", "Livros", "(48) 3222-1010", "(48) 99999-1010",
                "contato@livrariailha.com.br", "https://www.example.com/livraria")));
        assertEquals("tel:32221010", outside(a, "(48) 3222-1010", Intent.ACTION_DIAL).getDataString());
        String wa = outside(a, "(48) 99999-1010", Intent.ACTION_VIEW).getDataString();
        assertTrue(wa, wa.startsWith("https://wa.me/"));
        Intent mail = outside(a, "contato@livrariailha.com.br", Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contato@livrariailha.com.br", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("https://www.example.com/livraria", outside(a, "https://www.example.com/livraria", Intent.ACTION_VIEW).getDataString());

        a = tap(a, R.id.bt_ir_promos, PromocaoActivity.class);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("Semana do Livro"));
        a = back(a);
        a = tap(a, R.id.bt_ir_vitrine_loja, ListarOfertasActivity.class);
        a = back(a);
        a = tap(a, R.id.bt_ir_cupons, ListarCuponsTipoActivity.class);
        a = back(a);
        a = tap(a, R.id.bt_ir_planta_loja, PlantaActivity.class);
    }

    /** Taps the view with the id and waits for the screen it opens. */
    static Activity tap(Activity a, int id, Class<? extends Activity> opens) throws Exception {
        a.findViewById(id).performClick();
        a = AppDriver.runUntil(a, opens::isInstance, 10000);
        System.out.println(a + " " + AppDriver.visibleText(a));
        assertEquals(opens, a.getClass());
        return a;
    }

    /** Leaves the screen as back does; returns the one below. */
    static Activity back(Activity a) throws Exception {
        a.finish();
        return AppDriver.runUntil(a, x -> x != a, 5000);
    }
}
