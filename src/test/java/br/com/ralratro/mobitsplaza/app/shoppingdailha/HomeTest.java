/*
 * Drives the home screen, DestaquesActivity, under Robolectric against the AppDriver server.
 * home() waits until the highlights show "Natal Premiado". opens() taps something, checks the
 * class name of the activity it started, waits for that screen and closes it back to home. A test
 * can therefore go through a whole table of buttons or highlights on one home instance. within()
 * finds a visible TextView by exact text, and started() reads the next started intent from the
 * application shadow. Tests cover the first-access pages, the grid buttons and site link, dynamic
 * and static highlight layouts with their banners, and the grouped search.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.InstrucoesContaActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;
import app.model2.Movie;
import app.model2.Promotion;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home as a user meets it after the start: the first-access introduction, the grid buttons, the highlights, the search. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs once, after every test in the class, to stop the server that the helpers started.
     */
    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    /** From the launcher past the first-access introduction ("Mais tarde") to home with its highlights. */
    static Activity home() throws Exception {
        // Home counts as ready only when the highlight "Natal Premiado" is visible, giving the
        // server up to 20000 to answer.
        return AppDriver.runUntil(AppDriver.home(), x -> AppDriver.visibleText(x).contains("Natal Premiado"), 20000);
    }

    /** The screen the app started last and has not been opened yet. */
    static Intent started() {
        // A peek does not consume the intent, so opens clears the queue before tapping to make
        // this return the tap's intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    /** Closes the screens above home, as the back key does. */
    static void backTo(Activity top, Activity home) throws Exception {
        // Up to five screens are finished, and each runUntil with an always-true predicate returns
        // the activity now on top. If home is not reached by then, the assertion fails.
        for (int i = 0; top != home && i < 5; i++) {
            top.finish();
            top = AppDriver.runUntil(top, x -> true, 2000);
        }
        assertEquals(home, top);
    }

    /** The shown view under root whose text is the label (a button of the grid, a row of a list). */
    static TextView within(View v, String label) {
        return within(v, label, TextView.class);
    }

    static TextView within(View v, String label, Class<? extends TextView> kind) {
        // A view that is not VISIBLE is skipped together with its whole subtree. The search is
        // depth-first and returns the first match in child order, and contentEquals compares
        // styled text as well.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (kind.isInstance(v) && label.contentEquals(((TextView) v).getText())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = within(((ViewGroup) v).getChildAt(i), label, kind);
            if (t != null) return t;
        }
        return null;
    }

    /** Taps the item, checks the screen it starts and opens it, then comes back home; returns the intent. */
    private static Intent opens(Activity home, Runnable tap, String screen) throws Exception {
        // Clearing the started-activity queue first means started() sees only what this tap
        // launched.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap.run();
        Intent intent = started();
        assertEquals(screen, intent.getComponent().getClassName());
        // Waits until something other than home is on top, meaning the started screen has really
        // opened.
        Activity top = AppDriver.runUntil(home, x -> x != home, 10000);
        assertTrue(top.getClass().getName(), top != home);
        backTo(top, home);
        return intent;
    }

    @Test
    public void firstAccessIntroductionPagesThroughToSignUp() throws Exception {
        AppDriver.server();
        // On a first access the launch stops at InstrucoesContaActivity instead of home.
        Activity a = AppDriver.runUntil(AppDriver.launch(), x -> x instanceof InstrucoesContaActivity, 20000);
        List<String> titles = new ArrayList<>();
        // Two pages are read: each collects its visible text, presses "Continuar", and runUntil
        // with an always-false predicate lets 300 pass for the page to change.
        for (int page = 0; page < 2; page++) {
            titles.addAll(AppDriver.visibleText(a));
            AppDriver.click(a, "Continuar");
            a = AppDriver.runUntil(a, x -> false, 300);
        }
        assertTrue(titles.toString(), titles.containsAll(List.of("Crie sua conta", "Cupons e ofertas")));
        AppDriver.click(a, "Entrar");
        a = AppDriver.runUntil(a, x -> x instanceof CadastrarContaActivity, 10000);
        assertEquals(CadastrarContaActivity.class, a.getClass());
    }

    @Test
    public void gridButtonsOpenTheirScreens() throws Exception {
        Activity home = home();
        // Each pair is a button label and the class name under br.com.ralratro.mobitsplaza, so
        // entries starting with "app." lie in subpackages. Both "Área expansão" and "Lojas" open
        // ListarLojasActivity; the "area" extra checked below tells them apart.
        String[][] buttons = {{"Alimentação", "ListarLojasAlimentacaoActivity"}, {"Área expansão", "ListarLojasActivity"},
                {"Cinema", "ListarFilmesActivity"}, {"Cupons", "ListarCuponsActivity"}, {"Estacionamento", "EstacionamentoActivity"},
                {"Eventos", "ListarEventosActivity"}, {"Fidelidade", "app.LoginFidelidadeActivity"}, {"Fidelidade be", "CadastrarContaActivity"},
                {"Guardar vaga", "app.shoppingdailha.GuardarVagaActivity"}, {"Lojas", "ListarLojasActivity"},
                {"Lojas com tag", "ListarLojasComTagActivity"}, {"Notícias", "ListarNoticiasActivity"}, {"Promoções", "ListarPromocoesActivity"},
                {"Serviços", "ListarServicosDoShoppingActivity"}, {"Teatro", "ListarEspetaculosActivity"}, {"Shopping", "ShoppingActivity"}};
        // The search starts at the root view, so buttons outside destaques_conteudo are found as
        // well.
        View grid = home.findViewById(R.id.destaques_conteudo).getRootView();
        for (String[] b : buttons) {
            // Only Button views match, so a plain label with the same text is never tapped.
            TextView tap = within(grid, b[0], android.widget.Button.class);
            Intent intent = opens(home, tap::performClick, "br.com.ralratro.mobitsplaza." + b[1]);
            if (b[0].equals("Área expansão")) assertEquals(home.getString(R.string.area_loja_expansao), intent.getStringExtra("area"));
            if (b[0].equals("Lojas com tag")) assertEquals("cardapio", intent.getStringExtra("tag"));
            if (b[0].equals("Fidelidade be")) assertEquals(102, intent.getIntExtra("index_tela", 0));
        }
        AppDriver.OUTSIDE.clear();
        // The site button is found by its tag, the site_url string; tapping it sends that address
        // out of the app, where OUTSIDE collects it.
        home.findViewById(R.id.destaques_conteudo).getRootView().findViewWithTag(home.getString(R.string.site_url)).performClick();
        AppDriver.runUntil(home, x -> !AppDriver.OUTSIDE.isEmpty(), 3000);
        assertEquals(home.getString(R.string.site_url), AppDriver.OUTSIDE.get(0).getDataString());
    }

    @Test
    public void dynamicHighlightsOpenTheirDetailScreens() throws Exception {
        Activity home = home();
        // Each row gives a highlight's text, the screen it opens and the extra that must carry its
        // item; both oferta items open GaleriaFotosOfertaActivity.
        String[][] items = {{"Natal Premiado", "PromocaoActivity", "promocao"}, {"Feira de Artesanato", "EventoActivity", "evento"},
                {"10% de desconto", "VerCupomActivity", "cupom"}, {"A Ilha Perdida", "FilmeActivity", "filme"},
                {"O Auto da Ilha", "EspetaculoActivity", "espetaculo"}, {"Horário especial de fim de ano", "NoticiaActivity", "noticia"},
                {"Box de clássicos", "GaleriaFotosOfertaActivity", "oferta"}, {"Café e pão de queijo", "GaleriaFotosOfertaActivity", "oferta"}};
        for (String[] item : items) {
            Intent intent = opens(home, () -> AppDriver.tap(home, item[0]), "br.com.ralratro.mobitsplaza." + item[1]);
            assertNotNull(item[0], intent.getExtras().get(item[2]));
        }
        RecyclerView banners = home.findViewById(R.id.destaques_recyclerView_banner);
        // The first banner opens the natal2026 promotion inside the app.
        Intent intent = opens(home, () -> AppDriver.tap(home, banners.getChildAt(0)), "br.com.ralratro.mobitsplaza.PromocaoActivity");
        assertEquals("natal2026", ((Promotion) intent.getParcelableExtra("promocao")).key);
        // After scrolling to position 1, child 0 is the second banner, which in this layout opens
        // its address outside the app.
        banners.scrollToPosition(1);
        AppDriver.runUntil(home, x -> false, 300);
        AppDriver.tap(home, banners.getChildAt(0));
        AppDriver.runUntil(home, x -> !AppDriver.OUTSIDE.isEmpty(), 3000);
        assertEquals("https://www.example.com/natal", AppDriver.OUTSIDE.get(0).getDataString());
    }

    @Test
    public void staticHighlightsOpenTheirDetailScreens() throws Exception {
        // The screen's meta-data is switched to the static start layout.
        AppDriver.screenMetaData(DestaquesActivity.class, "TIPO_TELA_DESTAQUE", R.integer.tela_inicial_estatica);
        // The second banner's opening mode is changed to "app" in the server's data before home
        // loads, so the same banner now opens ExibirSiteActivity with its url.
        AppDriver.server().data().getJSONArray("banners").getJSONObject(1).put("modo_abertura", "app");
        Activity home = home();
        opens(home, () -> AppDriver.tap(home, "Natal Premiado"), "br.com.ralratro.mobitsplaza.PromocaoActivity");
        RecyclerView banners = home.findViewById(R.id.destaques_recyclerView_banner);
        opens(home, () -> AppDriver.tap(home, banners.getChildAt(0)), "br.com.ralratro.mobitsplaza.PromocaoActivity");
        banners.scrollToPosition(1);
        AppDriver.runUntil(home, x -> false, 300);
        Intent site = opens(home, () -> AppDriver.tap(home, banners.getChildAt(0)), "br.com.ralratro.mobitsplaza.ExibirSiteActivity");
        assertEquals("https://www.example.com/natal", site.getStringExtra("url"));
    }

    @Test
    public void searchGroupsTheResultsAndOpensTheOneTapped() throws Exception {
        Activity home = home();
        AppDriver.click(home, "Buscar");
        // Typing "ilha" into the search field fills lista_pesquisa_inteligente with grouped
        // results.
        AppDriver.type(home, androidx.appcompat.R.id.search_src_text, "ilha");
        View list = home.findViewById(R.id.lista_pesquisa_inteligente);
        AppDriver.runUntil(home, x -> within(list, "O Auto da Ilha") != null, 10000);
        // Section headers (Lojas, Cinema, Teatro) appear in the list together with their matches.
        for (String s : new String[]{"Lojas", "Livraria Ilha", "Cinema", "A Ilha Perdida", "Teatro", "O Auto da Ilha"}) assertNotNull(s, within(list, s));
        Intent intent = opens(home, () -> AppDriver.tap(home, within(list, "A Ilha Perdida")), "br.com.ralratro.mobitsplaza.FilmeActivity");
        assertEquals("ilhaperdida", ((Movie) intent.getParcelableExtra("filme")).key);
        // back on home the search may have closed with the screen it opened: the user opens it again
        if (AppDriver.visibleText(home).contains("Buscar")) AppDriver.click(home, "Buscar");
        AppDriver.type(home, androidx.appcompat.R.id.search_src_text, "xyzw");
        // The no-result message is looked up from the root, not the list, and no result from the
        // earlier search remains in the list.
        AppDriver.runUntil(home, x -> within(list.getRootView(), "Nenhum resultado encontrado.") != null, 10000);
        assertNotNull(within(list.getRootView(), "Nenhum resultado encontrado."));
        assertEquals(null, within(list, "A Ilha Perdida"));
        // a mall service is found under its section and opens the services screen
        AppDriver.type(home, androidx.appcompat.R.id.search_src_text, "fralda");
        // "fralda" matches the service Fraldário, shown under the "Serviços do shopping" header.
        AppDriver.runUntil(home, x -> within(list, "Fraldário") != null, 10000);
        assertNotNull(within(list, "Serviços do shopping"));
        opens(home, () -> AppDriver.tap(home, within(list, "Fraldário")), "br.com.ralratro.mobitsplaza.ListarServicosDoShoppingActivity");
    }
}
