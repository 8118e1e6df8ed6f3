/*
 * Robolectric tests of the coupon catalogue, its lists filtered by campaign, category and store, a
 * coupon's detail and issue, and the customer's vouchers. They run against the MallApiServer from
 * AppDriver.server() and read its seed data, its per-account map of issued vouchers and its record
 * of viewed coupons. Before each test the issued vouchers are cleared. issue() posts straight to
 * the server over HTTP, so a test can hold vouchers before the app starts. Screen steps reuse
 * ContentTest's home, press and tapRow. rows() reads coupon titles from the adapter, so rows that
 * are not on screen still count.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.model2.Coupon;
import app.model2.Coupon2;

import android.widget.ImageView;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.CupomActivity;
import br.com.ralratro.mobitsplaza.FrameworkEstacionamentoFragmentActivity;
import br.com.ralratro.mobitsplaza.ListarMeusCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsTipoActivity;

import java.util.ArrayList;
import java.util.List;

import mallapi.MallApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The coupon catalogue, its filtered lists, a coupon's detail and issue, and the customer's vouchers. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

    @AfterClass
    public static void stopServer() {
        // Stops the shared server once after all tests of this class.
        AppDriver.stopServer();
    }

    /** Each test starts with no vouchers issued. */
    @Before
    public void noVouchers() throws Exception {
        // The map is keyed by account email, so clearing it means no earlier test's voucher can
        // trigger the "already issued" reply.
        AppDriver.server().issued.clear();
    }

    /** The coupon titles of the screen's list, all its rows (as the adapter holds them). */
    static List<String> rows(Activity a) {
        ListView list = a.findViewById(android.R.id.list);
        List<String> out = new ArrayList<>();
        // Goes through the adapter rather than the child views, so rows that are scrolled off
        // screen are included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only Coupon items are counted, so items of any other type in the adapter are left
            // out of the titles.
            if (item instanceof Coupon) out.add(((Coupon) item).title);
        }
        return out;
    }

    /** The coupon catalogue, reached from home's button once its first page has loaded. */
    static Activity catalogue() throws Exception {
        Activity a = ContentTest.home();
        ContentTest.press(a, "Cupons");
        // An adapter on the list marks the first page as loaded. Waiting only for the activity
        // could read an empty list.
        return AppDriver.runUntil(a, x -> x instanceof ListarCuponsActivity && x.findViewById(android.R.id.list) != null
                && ((ListView) x.findViewById(android.R.id.list)).getAdapter() != null, 10000);
    }

    /** A user's drag on the list while its last row is shown, which asks for the next page. */
    private static void dragAtTheEnd(ListView list) {
        // Shows the last row and idles so the list lays it out before the touch events arrive.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px above the bottom edge, mid-width. Five moves, 20 ms apart, go up
        // 40 px each, and the finger lifts 200 px up at 120 ms.
        float x = list.getWidth() / 2f, y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 200, 0));
    }

    @Test
    public void catalogueSectionsPagingAndSearch() throws Exception {
        Activity a = catalogue();
        List<String> shown = AppDriver.visibleText(a);
        assertTrue(shown.toString(), shown.containsAll(List.of("Campanhas", "Categorias", "Destaques", "Lojas", "livros", "Todos os cupons")));
        ViewPager campaigns = a.findViewById(R.id.campanha_corrossel);
        // The carousel must hold exactly 2 campaigns.
        assertEquals(2, campaigns.getAdapter().getCount());
        RecyclerView featured = a.findViewById(R.id.destaques_recycle_view);
        JSONArray seedCoupons = AppDriver.server().data().getJSONArray("cupons");
        int featuredInSeed = 0;
        // Counts the seed coupons marked as featured, so the featured row must show exactly those.
        for (int i = 0; i < seedCoupons.length(); i++) if (seedCoupons.getJSONObject(i).optBoolean("destaque")) featuredInSeed++;
        assertEquals(featuredInSeed, featured.getAdapter().getItemCount());
        // Page 1 holds 10 of the seed's coupons; a drag at the end of the list brings the rest.
        assertEquals(10, rows(a).size());
        dragAtTheEnd(a.findViewById(android.R.id.list));
        a = AppDriver.runUntil(a, x -> rows(x).size() > 10, 5000);
        // After the second page loads, every seed coupon is listed once.
        assertEquals(seedCoupons.length(), rows(a).size());
        assertTrue(rows(a).toString(), rows(a).containsAll(List.of("20% com VaRapido", "2 horas de estacionamento")));
        // Search: typing in the toolbar's search field lists the coupons that match.
        AppDriver.click(a, "Buscar");
        shadowOf(Looper.getMainLooper()).idle();
        // The search field only exists after the Buscar action has expanded it and the looper has
        // idled.
        SearchView search = find(a.getWindow().getDecorView(), SearchView.class);
        // false means the query is not submitted, so the list must update from the typed text
        // alone.
        search.setQuery("papelaria", false);
        // Waits for exactly one row, which is the filtered result.
        a = AppDriver.runUntil(a, x -> rows(x).size() == 1, 5000);
        assertEquals(List.of("15% em papelaria"), rows(a));
        // A term with a space and an accent goes out encoded and finds its coupon.
        search.setQuery("café grátis", false);
        a = AppDriver.runUntil(a, x -> rows(x).contains("Café grátis"), 5000);
        assertEquals(List.of("Café grátis"), rows(a));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        // Unlike the button search in ContentTest, this one also returns hidden views. The first
        // match in depth-first order wins.
        if (type.isInstance(v)) return (T) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void filteredByCampaignCategoryAndStore() throws Exception {
        Activity a = catalogue();
        // A campaign of the pager.
        ViewPager campaigns = a.findViewById(R.id.campanha_corrossel);
        // Clicks the clickable item inside the pager's first attached page.
        campaigns.getChildAt(0).findViewById(R.id.campanha_pager_item_id).performClick();
        a = AppDriver.runUntil(a, x -> x instanceof ListarCuponsTipoActivity && !rows(x).isEmpty(), 10000);
        assertOnly(rows(a), List.of("10% de desconto", "Café grátis", "Box com 20%", "Sobremesa grátis", "Embrulho grátis", "Chocolate quente",
                "Lavagem expressa", "Esgotado: 50% no café", "20% com VaRapido"), List.of("15% em papelaria", "Mochila com 10%"));
        a.finish();
        // Waits for the unfiltered catalogue itself, not another filtered list screen.
        a = AppDriver.runUntil(a, x -> x instanceof ListarCuponsActivity && !(x instanceof ListarCuponsTipoActivity), 5000);
        // A category.
        AppDriver.click(a, "livros");
        a = AppDriver.runUntil(a, x -> x instanceof ListarCuponsTipoActivity && !rows(x).isEmpty(), 10000);
        assertOnly(rows(a), List.of("15% em papelaria", "Box com 20%", "Mochila com 10%", "Marcador de brinde"), List.of("Café grátis", "Embrulho grátis"));
        a.finish();
        a = AppDriver.runUntil(a, x -> x instanceof ListarCuponsActivity && !(x instanceof ListarCuponsTipoActivity), 5000);
        // Back on the catalogue, the category tapped is the one marked in the row.
        RecyclerView categories = a.findViewById(R.id.categorias_recycle_view);
        List<String> marked = new ArrayList<>();
        // Only the attached category views are checked, so a marked category scrolled out of the
        // row would not be seen.
        for (int i = 0; i < categories.getChildCount(); i++) {
            TextView button = categories.getChildAt(i).findViewById(R.id.item_button);
            if (button.isSelected()) marked.add(button.getText().toString());
        }
        assertEquals(List.of("livros"), marked);
        // A store.
        AppDriver.click(a, "café do porto");
        a = AppDriver.runUntil(a, x -> x instanceof ListarCuponsTipoActivity && !rows(x).isEmpty(), 10000);
        assertOnly(rows(a), List.of("Café grátis", "Pão de queijo em dobro", "Sobremesa grátis", "Chocolate quente", "Esgotado: 50% no café",
                "20% com VaRapido"), List.of("10% de desconto", "Box com 20%"));
    }

    /** The list holds every coupon expected and none of those left out. */
    private static void assertOnly(List<String> rows, List<String> expected, List<String> excluded) {
        // Other titles may also appear. Only the expected ones must all be present and the
        // excluded ones absent.
        assertTrue(rows.toString(), rows.containsAll(expected) && excluded.stream().noneMatch(rows::contains));
    }

    /** The coupon's screen, opened from its row of the catalogue, once its related coupons are in. */
    private static Activity coupon(Activity catalogue, String title) throws Exception {
        ContentTest.tapRow(catalogue, title);
        // The recommended-coupons list gets its adapter only after the related coupons load, which
        // is what this waits for.
        return AppDriver.runUntil(catalogue, x -> x instanceof VerCupomActivity
                && ((RecyclerView) x.findViewById(R.id.recycle_view_cupom_recomendado)).getAdapter() != null, 10000);
    }

    @Test
    public void couponDetailLoginGateAndIssue() throws Exception {
        MallApiServer server = AppDriver.server();
        Activity a = coupon(catalogue(), "Café grátis");
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).containsAll(List.of("Café do Porto", "Café grátis", "Resgatar cupom")));
        // The related coupons are the others of its campaign; the view was reported.
        JSONArray seedCoupons = server.data().getJSONArray("cupons");
        // Starts at -1 so the coupon itself is not counted. Four seed coupons in campaign "1" give
        // 3 related coupons.
        int sameCampaign = -1;
        for (int i = 0; i < seedCoupons.length(); i++) {
            JSONObject campaign = seedCoupons.getJSONObject(i).optJSONObject("campanha");
            if (campaign != null && campaign.getString("id").equals("1")) sameCampaign++;
        }
        assertEquals(sameCampaign, ((RecyclerView) a.findViewById(R.id.recycle_view_cupom_recomendado)).getAdapter().getItemCount());
        // Opening the detail must have reported a view of coupon 102 to the server.
        assertTrue(server.couponViews.contains(102));
        // Logged out, "Resgatar cupom" asks for the account (screen 108) first, then issues the voucher.
        AppDriver.click(a, "Resgatar cupom");
        a = AppDriver.runUntil(a, x -> x instanceof CadastrarContaActivity, 10000);
        // The account screen must be opened with index_tela 108. A missing extra reads as 0 and
        // fails.
        assertEquals(108, a.getIntent().getIntExtra("index_tela", 0));
        a = AppDriver.logIn(a, "maria@exemplo.com.br", "segredo1");
        a = AppDriver.runUntil(a, x -> x instanceof CupomActivity, 10000);
        assertEquals(CupomActivity.class, a.getClass());
        // The first voucher stored for the account after the login must be for coupon 102.
        JSONObject voucher = server.issued.get("maria@exemplo.com.br").getJSONObject(0);
        assertEquals(102, voucher.getJSONObject("cupom").getInt("id"));
        // The server lowers the coupon's stock when a voucher is issued. byId returns null when no
        // coupon has the id.
        assertEquals(49, byId(server.data().getJSONArray("cupons"), 102).getInt("estoque"));
        a = AppDriver.waitForText(a, voucher.getString("codigo"), 5000);
        assertTrue(AppDriver.visibleText(a).containsAll(List.of("Café grátis", "Maria Souza - CPF 52998224725")));
        // The voucher's QR code, drawn by the stand-in from its redemption URL.
        ImageView qr = a.findViewById(R.id.qr_code_cupom);
        // The QR image is set after the screen opens, so the test waits until the view has a
        // drawable.
        a = AppDriver.runUntil(a, x -> qr.getDrawable() != null, 5000);
        assertTrue(qr.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // Issuing it again: the stand-in refuses and the screen shows its message.
        a.finish();
        a = AppDriver.runUntil(a, x -> x instanceof VerCupomActivity, 5000);
        AppDriver.click(a, "Resgatar cupom");
        a = AppDriver.waitForText(a, "Você já emitiu este cupom.", 5000);
        assertTrue(AppDriver.visibleText(a).contains("Você já emitiu este cupom."));
        // The refused second issue leaves exactly one voucher for the account.
        assertEquals(1, server.issued.get("maria@exemplo.com.br").length());
    }

    private static JSONObject byId(JSONArray items, int id) throws Exception {
        // Returns the first item whose id matches, or null if none does.
        for (int i = 0; i < items.length(); i++) if (items.getJSONObject(i).getInt("id") == id) return items.getJSONObject(i);
        return null;
    }

    /** Taps the coupon with the title in the screen's list, scrolling to it first. */
    static void tapCoupon(Activity a, String title) {
        ListView list = a.findViewById(android.R.id.list);
        // The position is the title's index in the adapter's Coupon titles. It matches the list
        // position only while every item before it is a Coupon.
        int position = rows(a).indexOf(title);
        assertTrue(title + " not in " + rows(a), position >= 0);
        // Moves the row to the top and idles, so its child view exists before it is clicked.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The child index is the adapter position minus the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void soldOutCouponOffersNoIssue() throws Exception {
        // Logged in before opening the coupons, so the detail screen shows the stock state rather
        // than the login gate.
        Activity a = AppDriver.logIn(ContentTest.home(), "maria@exemplo.com.br", "segredo1");
        ContentTest.press(a, "Cupons");
        a = AppDriver.waitForText(a, "café do porto", 10000);
        AppDriver.click(a, "café do porto");
        a = AppDriver.runUntil(a, x -> x instanceof ListarCuponsTipoActivity && !rows(x).isEmpty(), 10000);
        // No stock left: the screen says so and offers no issue.
        tapCoupon(a, "Esgotado: 50% no café");
        a = AppDriver.waitForText(a, "Cupom esgotado", 10000);
        assertTrue(AppDriver.visibleText(a).contains("Cupom esgotado"));
        // A coupon with no stock offers no issue button.
        assertTrue(!AppDriver.visibleText(a).contains("Resgatar cupom"));
    }

    /** Issues the coupon to the account on the stand-in, as the app of another of the customer's devices does. */
    static void issue(String email, int couponId) throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Builds the issued-coupons endpoint from the app's base_url resource, the same server the
        // app talks to.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(app.getString(R.string.base_url) + "/api/v2/cupons_emitidos.json").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Sends the app's API key header and the cookie from the server's login for the email, so
        // the voucher belongs to that account.
        c.setRequestProperty("MP_API_KEY", app.getString(R.string.server_api_key));
        c.setRequestProperty("Cookie", AppDriver.server().login(email));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The form body carries only the coupon id, e.g. "cupom=103".
        c.getOutputStream().write(("cupom=" + couponId).getBytes());
        // Any status other than 200 fails the test before the app is started.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void myVouchersWithQrCodeAndParkingVoucher() throws Exception {
        // Both vouchers exist on the server before the login, so the list loads them on its first
        // request.
        issue("maria@exemplo.com.br", 103);
        issue("maria@exemplo.com.br", 114);
        Activity a = AppDriver.logIn(ContentTest.home(), "maria@exemplo.com.br", "segredo1");
        // The drawer is opened first, then the menu action is run through the navigation view's
        // menu as its item would be.
        AppDriver.openDrawer(a);
        ((com.google.android.material.navigation.NavigationView) a.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.menu_meus_cupons, 0);
        a = AppDriver.waitForText(a, "2 horas de estacionamento", 10000);
        assertEquals(ListarMeusCuponsActivity.class, a.getClass());
        assertTrue(AppDriver.visibleText(a).containsAll(List.of("Disponíveis", "15% em papelaria", "Livraria Ilha")));
        // A voucher: its code and the QR code the stand-in draws from its redemption URL.
        String code = AppDriver.server().issued.get("maria@exemplo.com.br").getJSONObject(0).getString("codigo");
        ContentTest.tapRow(a, "15% em papelaria");
        a = AppDriver.runUntil(a, x -> x instanceof CupomActivity, 10000);
        assertTrue(AppDriver.visibleText(a).containsAll(List.of(code, "Maria Souza - CPF 52998224725", "Apresente o QR code na loja.")));
        ImageView qr = a.findViewById(R.id.qr_code_cupom);
        a = AppDriver.runUntil(a, x -> qr.getDrawable() != null, 5000);
        assertTrue(qr.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        a.finish();
        a = AppDriver.runUntil(a, x -> x instanceof ListarMeusCuponsActivity, 5000);
        // A parking voucher has no QR code: it starts the parking payment with the voucher.
        ContentTest.tapRow(a, "2 horas de estacionamento");
        a = AppDriver.waitForText(a, "Abrir estacionamento", 10000);
        assertTrue(!AppDriver.visibleText(a).contains("Apresente o QR code na loja."));
        AppDriver.click(a, "Abrir estacionamento");
        // The parking voucher leads to the parking flow, not to a QR screen.
        a = AppDriver.runUntil(a, x -> x instanceof FrameworkEstacionamentoFragmentActivity, 10000);
        assertEquals(FrameworkEstacionamentoFragmentActivity.class, a.getClass());
        // The voucher reaches the parking flow as a Parcelable extra. Its discount id ties it to
        // the parking payment.
        Coupon2 voucher = a.getIntent().getParcelableExtra("CupomEmitido");
        assertEquals("12", voucher.coupon.wpsDiscountId);
    }
}
