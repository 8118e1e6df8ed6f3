/*
 * Drives the app under Robolectric through its menus and checks which screen each entry starts.
 * drawerItem finds a drawer row by scrolling the drawer's list until its label is laid out. pick
 * wraps each click: it clears the recorded starts, checks the started class, waits for the new
 * screen and goes back to home, so the next item starts from the same place. The style tests set
 * SobreActivity's TIPO_NAVEGACAO meta-data before opening it, so that one screen shows each menu
 * style in turn. All tests start from HomeTest.home().
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.MinhaContaActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menus around every screen: home's side drawer and its header, and the other styles a screen's meta-data picks. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * JUnit runs this once after the class's last test, so the server is shut only after every
     * test here has used it.
     */
    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    /** The drawer item (the row a user presses) with the label, scrolled into the drawer's list as a user scrolls it. */
    static View drawerItem(Activity a, String label) {
        View drawer = a.findViewById(R.id.navigation_view);
        // The cast needs the navigation view's first child to be a RecyclerView holding the rows;
        // any other layout fails here with a ClassCastException.
        RecyclerView list = (RecyclerView) ((android.view.ViewGroup) drawer).getChildAt(0);
        // The item count bounds the search. Each pass first looks among the rows now laid out.
        // Only if the label is absent does it scroll to position i and idle the main looper, so
        // the list binds the rows that scroll exposed before the next search.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView item = HomeTest.within(drawer, label);
            if (item != null) return (View) item.getParent();
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // Reached only after the whole count has been used up without a match, so a renamed or
        // removed entry fails with its label in the message.
        throw new AssertionError("no drawer item " + label);
    }

    /**
     * Presses one drawer entry and returns the intent it started, with home on top again. Clearing
     * the starts first lets HomeTest.started() see only this click, and the label doubles as the
     * assertion message. Waiting for any activity other than home, then going back to it, lets the
     * next call begin from the same state.
     */
    private static Intent pick(Activity home, String label, String screen) throws Exception {
        AppDriver.openDrawer(home);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        drawerItem(home, label).performClick();
        Intent intent = HomeTest.started();
        assertEquals(label, screen, intent.getComponent().getClassName());
        Activity top = AppDriver.runUntil(home, x -> x != home, 10000);
        HomeTest.backTo(top, home);
        return intent;
    }

    /**
     * Each label maps to a class name under the app's base package, and entries prefixed with app.
     * sit in subpackages. Both expansion entries share their screen with the plain entry and are
     * told apart by the area extra checked below.
     */
    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        Activity home = HomeTest.home();
        String[][] items = {{"Lojas", "ListarLojasActivity"}, {"Lojas da expansão", "ListarLojasActivity"},
                {"Alimentação", "ListarLojasAlimentacaoActivity"}, {"Alimentação da expansão", "ListarLojasAlimentacaoActivity"},
                {"Cupons", "ListarCuponsActivity"}, {"Meus cupons", "ListarMeusCuponsActivity"}, {"Promoções", "ListarPromocoesActivity"},
                {"Eventos", "ListarEventosActivity"}, {"Notícias", "ListarNoticiasActivity"}, {"Filmes", "ListarFilmesActivity"},
                {"Espetáculos", "ListarEspetaculosActivity"}, {"Fidelidade", "app.LoginFidelidadeActivity"},
                {"Estacionamento", "EstacionamentoActivity"}, {"Cartão de estacionamento", "PrepaidCardConsultActivity"},
                {"Guardar vaga", "app.shoppingdailha.GuardarVagaActivity"}, {"Planta", "PlantaActivity"},
                {"Serviços", "ListarServicosDoShoppingActivity"}, {"O shopping", "ShoppingActivity"}, {"Favoritos", "ListarFavoritosActivity"},
                {"QR code", "QRCodeActivity"}, {"Site", "ExibirSiteActivity"}, {"Sobre", "SobreActivity"}};
        for (String[] item : items) {
            Intent intent = pick(home, item[0], "br.com.ralratro.mobitsplaza." + item[1]);
            if (item[0].endsWith("da expansão")) assertNotNull(intent.getStringExtra("area"));
        }
    }

    /** The social networks open their app (Facebook's link) or page (the others' apps are absent), the second site outside. */
    @Test
    public void drawerSocialAndSecondSiteItemsOpenTheirAppsAndPages() throws Exception {
        Activity home = HomeTest.home();
        String[][] items = {{"Facebook", "fb://page/shoppingdailha"}, {"Instagram", "https://www.instagram.com/shoppingdailha"},
                {"Twitter", "https://twitter.com/shoppingdailha"}, {"YouTube", "https://www.youtube.com/@shoppingdailha"},
                {"Site de serviços", "https://shoppingdailha.example.com/servicos"}};
        for (String[] item : items) {
            // The drawer is reopened and the starts cleared for every label, so HomeTest.started()
            // reads this item's intent and not the previous one's.
            AppDriver.openDrawer(home);
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            drawerItem(home, item[0]).performClick();
            // The match is on the intent's data string, so an entry is judged by the address it
            // opens rather than by any component.
            assertEquals(item[0], item[1], HomeTest.started().getDataString());
        }
    }

    /**
     * As a visitor the header's Entrar leads to sign-up, and logging in there must hand back the
     * very same home instance.
     */
    @Test
    public void drawerHeaderOpensSignUpThenTheAccount() throws Exception {
        Activity home = HomeTest.home();
        AppDriver.openDrawer(home);
        AppDriver.click(home, "Entrar");
        Activity a = AppDriver.runUntil(home, x -> x instanceof CadastrarContaActivity, 10000);
        assertEquals(CadastrarContaActivity.class, a.getClass());
        assertEquals(home, AppDriver.logIn(a, "maria@exemplo.com.br", "segredo1"));
        // The next start shows the signed-in header.
        home = AppDriver.runUntil(AppDriver.launch(), x -> x instanceof DestaquesActivity, 20000);
        AppDriver.openDrawer(home);
        AppDriver.click(home, "Minha conta");
        a = AppDriver.runUntil(home, x -> x instanceof MinhaContaActivity, 10000);
        assertEquals(MinhaContaActivity.class, a.getClass());
    }

    /** A screen whose TIPO_NAVEGACAO meta-data picks the bottom bar: its items open their screens, "Menu" the menu screen and its account header. */
    @Test
    public void bottomBarStyleOpensItsItems() throws Exception {
        // The meta-data is set before home opens the about screen, so SobreActivity already
        // carries the bottom-bar style when the drawer starts it.
        AppDriver.screenMetaData(br.com.ralratro.mobitsplaza.SobreActivity.class, "TIPO_NAVEGACAO", R.integer.config_menu_bottom_bar);
        Activity home = HomeTest.home();
        AppDriver.openDrawer(home);
        drawerItem(home, "Sobre").performClick();
        Activity sobre = AppDriver.runUntil(home, x -> x != home, 10000);
        View bar = sobre.findViewById(R.id.bottom_navigation);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Cleared just before the bar click so HomeTest.started() returns the stores intent, not
        // the about screen's own start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        bar.findViewById(R.id.menu_lojas).performClick();
        assertEquals("br.com.ralratro.mobitsplaza.ListarLojasActivity", HomeTest.started().getComponent().getClassName());
        // "Menu" opens the menu screen, whose header opens sign-up for a visitor.
        bar.findViewById(R.id.menu_menu).performClick();
        Activity menu = AppDriver.runUntil(sobre, x -> x instanceof br.com.ralratro.mobitsplaza.MenuActivity, 10000);
        assertEquals(br.com.ralratro.mobitsplaza.MenuActivity.class, menu.getClass());
        AppDriver.click(menu, "Entrar");
        assertEquals(CadastrarContaActivity.class, AppDriver.runUntil(menu, x -> x instanceof CadastrarContaActivity, 10000).getClass());
    }

    /** Opens the about screen with its TIPO_NAVEGACAO meta-data set to the style, as the manifest would declare it. */
    private static Activity aboutWith(Activity home, int style) throws Exception {
        AppDriver.screenMetaData(br.com.ralratro.mobitsplaza.SobreActivity.class, "TIPO_NAVEGACAO", style);
        home.startActivity(new Intent(home, br.com.ralratro.mobitsplaza.SobreActivity.class));
        // The !isFinishing condition keeps the wait from settling on an about screen that is still
        // being closed.
        return AppDriver.runUntil(home, x -> x instanceof br.com.ralratro.mobitsplaza.SobreActivity && !x.isFinishing(), 10000);
    }

    @Test
    public void otherStylesRunOnAScreenThatPicksThem() throws Exception {
        Activity home = HomeTest.home();
        // Right drawer: the toolbar's "Menu" button opens the drawer, whose items open their screens.
        Activity right = aboutWith(home, R.integer.config_menu_lateral_direita);
        shadowOf(right).clickMenuItem(R.id.menu_bt_menu_lateral);
        final androidx.drawerlayout.widget.DrawerLayout drawer = right.findViewById(R.id.drawer_layout);
        // The display draws the frames of the drawer's slide.
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 480, android.graphics.Bitmap.Config.ARGB_8888));
        // At most 40 frames of 20 ms, 800 ms of clock in all. Each frame idles the main looper and
        // draws the whole window, since DrawerLayout moves its drawer in computeScroll, which runs
        // from draw. The loop stops as soon as the start-side drawer reports open.
        for (int frame = 0; frame < 40 && !drawer.isDrawerOpen(android.view.Gravity.START); frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            right.getWindow().getDecorView().draw(screen);
        }
        org.junit.Assert.assertTrue(drawer.isDrawerOpen(right.findViewById(R.id.navigation_view)));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        drawerItem(right, "Lojas").performClick();
        assertEquals("br.com.ralratro.mobitsplaza.ListarLojasActivity", HomeTest.started().getComponent().getClassName());
        // The wait accepts any live screen other than the about one, and then walks back to home
        // before the next style.
        HomeTest.backTo(AppDriver.runUntil(right, x -> x != right && !x.isFinishing(), 10000), home);
        // Area drop-down: the current area heads the list; picking another opens it.
        Activity areas = aboutWith(home, R.integer.config_menu_drop_down);
        androidx.appcompat.app.ActionBar bar = ((androidx.appcompat.app.AppCompatActivity) areas).getSupportActionBar();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Selecting position 2 of the action bar's list navigation plays a user picking another
        // area.
        bar.setSelectedNavigationItem(2);
        // A predicate that never holds makes runUntil keep the loop running for the full 300 ms,
        // letting the selection's listener start the next screen.
        AppDriver.runUntil(areas, x -> false, 300);
        assertEquals("br.com.ralratro.mobitsplaza.ListarLojasActivity", HomeTest.started().getComponent().getClassName());
        HomeTest.backTo(AppDriver.runUntil(areas, x -> x != areas, 10000), home);
        // Up arrow: back to the screen below.
        Activity up = aboutWith(home, R.integer.config_sem_menu_com_up);
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertEquals(home, AppDriver.runUntil(up, x -> x == home, 5000));
        // No menu: the drawer is locked shut.
        androidx.drawerlayout.widget.DrawerLayout locked = aboutWith(home, R.integer.config_sem_menu).findViewById(R.id.drawer_layout);
        // Locked closed on the start side means a swipe cannot open the drawer either.
        assertEquals(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED, locked.getDrawerLockMode(android.view.Gravity.START));
    }
}
