/*
 * Robolectric tests that drive the app screen by screen against the mall API server run by
 * AppDriver. They cover the partner consent list and its revocation, consent to a partner link,
 * loyalty and promotion hand-offs to outside apps or SDK screens, and a coupon authorisation. The
 * private helpers chain starting the app, logging in, drawer navigation and waits for text, and
 * each test builds on them. Every test checks what the screen shows and also what the server's
 * JSON data recorded. Intents that leave the app are read back from AppDriver.OUTSIDE by index or
 * as its last entry. Some tests edit the server data in place mid-test to act out changes made
 * elsewhere.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.ui3.NeposLinkActivity;

import br.com.ralratro.mobitsplaza.BePromosActivity;
import br.com.ralratro.mobitsplaza.InstrucoesContaActivity;
import br.com.ralratro.mobitsplaza.IntervencaoOnyoActivity;
import br.com.ralratro.mobitsplaza.IntervencaoVaRapidoActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.MinhaContaActivity;
import br.com.ralratro.mobitsplaza.ParceirosActivity;
import br.com.ralratro.mobitsplaza.ProgramaDeFidelidadeActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;
import br.com.ralratro.mobitsplaza.integradorantecipado.Integrador;

import com.google.android.material.navigation.NavigationView;
import com.ralsavan.sdk.RalsavanActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Partners and data sharing: each job from the start, with the mall API and partner stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PartnersTest {

    /** A fresh stand-in for each test: the jobs change the account's consents. */
    @After
    public void stopServer() {
        AppDriver.stopServer();
    }

    private static Activity home() throws Exception {
        return AppDriver.home();
    }

    private static Activity homeLoggedIn() throws Exception {
        // Logs in with the account that maria() reads back as entry 0 of "contas", so the
        // assertions on server data concern the logged-in customer.
        Activity a = AppDriver.logIn(home(), "maria@exemplo.com.br", "segredo1");
        // Login ends on the highlights screen. Waiting up to 10 s for it makes sure later drawer
        // clicks reach that screen and not the login form.
        return AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 10000);
    }

    private static JSONObject maria() throws Exception {
        // Returns the object held inside the server's data, not a copy. Reads here see what the
        // server stored, and edits made here change what the server answers next.
        return AppDriver.server().data().getJSONArray("contas").getJSONObject(0);
    }

    private static Activity partners() throws Exception {
        Activity a = homeLoggedIn();
        AppDriver.openDrawer(a);
        AppDriver.click(a, "Minha conta");
        a = AppDriver.runUntil(a, x -> x instanceof MinhaContaActivity, 10000);
        AppDriver.click(a, "Listar parceiros");
        // The partner list loads asynchronously. Waiting for a partner's name shows the rows are
        // bound before the caller reads them.
        return AppDriver.waitForText(a, "TagMe", 10000);
    }

    @Test
    public void revokingAPartnerRecordsItAndMarksTheRowRevoked() throws Exception {
        Activity a = partners();
        assertEquals(ParceirosActivity.class, a.getClass());
        List<String> shown = AppDriver.visibleText(a);
        // The seeded consents give three partners, one already revoked and two authorised, so
        // exactly two rows offer "Revogar".
        assertTrue(shown.toString(), shown.containsAll(List.of("Nepos", "Foodstop", "TagMe", "Revogado em 15/09/2026", "Autorizado em 02/11/2026")));
        assertEquals(2, shown.stream().filter("Revogar"::equals).count());

        // The tap opens a confirmation that names the partner. The checks below show that
        // partner's consent is kept under identidade_onyo_web.
        AppDriver.click(a, "Revogar");
        a = AppDriver.waitForText(a, "Deseja revogar o compartilhamento dos seus dados com Foodstop?", 5000);
        AppDriver.click(a, "OK");
        // The server stamps the revocation with the current time, so the expected label uses
        // today's date in the row's day/month/year form.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        a = AppDriver.waitForText(a, "Revogado em " + today, 10000);

        shown = AppDriver.visibleText(a);
        assertTrue(shown.toString(), shown.contains("Revogado em " + today));
        // Only one row is revoked, so the count of "Revogar" buttons drops from 2 to 1.
        assertEquals(1, shown.stream().filter("Revogar"::equals).count());
        // Only the confirmed partner's record gains a revocation time; the other authorised
        // partner keeps null.
        assertFalse(maria().getJSONObject("identidade_onyo_web").isNull("termo_revogado_em"));
        assertTrue(maria().getJSONObject("identidade_tagme").isNull("termo_revogado_em"));
    }

    @Test
    public void aNewAccountOpensThePartnersListAndSeesItIsEmpty() throws Exception {
        // A freshly signed-up account has no partner identities, which exercises the empty state
        // instead of rows.
        Activity a = SignUpLoginTest.signUpForm();
        AppDriver.type(a, R.id.cadastro_conta_cpf, "284.019.376-04");
        AppDriver.type(a, R.id.cadastro_conta_nome, "Telmo Rocha");
        AppDriver.type(a, R.id.cadastro_conta_email, "telmo@exemplo.com.br");
        AppDriver.type(a, R.id.cadastro_conta_senha, "telmosenha");
        AppDriver.type(a, R.id.cadastro_conta_confirma_senha, "telmosenha");
        a = SignUpLoginTest.finishSignUp(a, 1988, 3, 9);
        AppDriver.openDrawer(a);
        AppDriver.click(a, "Minha conta");
        a = AppDriver.runUntil(a, x -> x instanceof MinhaContaActivity, 10000);
        AppDriver.click(a, "Listar parceiros");
        a = AppDriver.waitForText(a, "Você ainda não compartilhou dados com nenhum parceiro.", 10000);
        assertEquals(ParceirosActivity.class, a.getClass());
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("Você ainda não compartilhou dados com nenhum parceiro."));
    }

    @Test
    public void revokingWhatTheServerAlreadyRevokedShowsTheWarning() throws Exception {
        Activity a = partners();
        // Revokes on the server after the list has loaded. The screen still offers "Revogar", but
        // the server then refuses the request. The ISO timestamp with a -0300 offset is what the
        // row later shows as day/month/year.
        maria().getJSONObject("identidade_onyo_web").put("termo_revogado_em", "2026-12-01T10:00:00.000-0300");
        AppDriver.click(a, "Revogar");
        AppDriver.click(a, "OK");
        a = AppDriver.waitForText(a, "O compartilhamento com este parceiro já foi revogado.", 10000);
        assertTrue(AppDriver.visibleText(a).contains("O compartilhamento com este parceiro já foi revogado."));
        // Dismissing the warning reloads the list, so the row now shows the server's revocation
        // date.
        AppDriver.click(a, "OK");
        a = AppDriver.waitForText(a, "Revogado em 01/12/2026", 5000);
        assertTrue(AppDriver.visibleText(a).contains("Revogado em 01/12/2026"));
    }

    private static Activity neposLink() throws Exception {
        Activity a = homeLoggedIn();
        // Opens the link screen directly by Intent on top of the logged-in home, as an outside
        // link would.
        AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), NeposLinkActivity.class));
        return AppDriver.waitForText(a, "Aceito os termos de uso", 5000);
    }

    @Test
    public void acceptingTheNeposLinkRecordsTheConsent() throws Exception {
        Activity a = neposLink();
        View authorize = a.findViewById(R.id.intervencao_autorizar);
        // Authorisation stays disabled until the terms checkbox is ticked.
        assertFalse(authorize.isEnabled());
        AppDriver.click(a, "Aceito os termos de uso");
        assertTrue(authorize.isEnabled());
        AppDriver.click(a, "Autorizar");
        Activity link = a;
        // The predicate ignores its argument and waits for the link screen itself to start
        // finishing.
        a = AppDriver.runUntil(a, x -> link.isFinishing(), 10000);

        assertTrue(link.isFinishing());
        // RESULT_OK is what the link screen hands back to whatever started it once the consent is
        // stored.
        assertEquals(Activity.RESULT_OK, shadowOf(link).getResultCode());
        JSONObject nepos = maria().getJSONObject("identidade_nepos");
        // The acceptance time is stored as an ISO timestamp, so it starts with today's yyyy-MM-dd.
        assertTrue(nepos.toString(), nepos.getString("termo_aceito_em").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        // The app caches the customer JSON in the "cliente" preferences. The empty default makes
        // new JSONObject throw, so a missing cache fails the test instead of passing.
        String saved = link.getSharedPreferences("cliente", 0).getString("cliente_objeto", "");
        assertEquals(nepos.getString("termo_aceito_em"), new JSONObject(saved).getJSONObject("identidade_nepos").getString("termo_aceito_em"));
    }

    @Test
    public void aLinkThatAlreadyStandsShowsTheErrorAndCancelCloses() throws Exception {
        Activity a = neposLink();
        // A null revocation time makes the seeded link still stand, so the server rejects a new
        // authorisation.
        maria().getJSONObject("identidade_nepos").put("termo_revogado_em", JSONObject.NULL);
        AppDriver.click(a, "Aceito os termos de uso");
        AppDriver.click(a, "Autorizar");
        a = AppDriver.waitForText(a, "Não foi possível autorizar o acesso ao parceiro. Tente novamente.", 10000);
        assertTrue(AppDriver.visibleText(a).contains("Não foi possível autorizar o acesso ao parceiro. Tente novamente."));
        AppDriver.click(a, "OK");
        AppDriver.click(a, "Cancelar");
        assertTrue(a.isFinishing());
        // The rejected attempt leaves the earlier acceptance time untouched.
        assertEquals("2026-09-01T09:00:00.000-0300", maria().getJSONObject("identidade_nepos").getString("termo_aceito_em"));
    }

    @Test
    public void beLoyaltyAsksForLoginThenOpensTheTokenPageInTheBrowser() throws Exception {
        Activity a = home();
        // The loyalty entry needs a logged-in customer, so a guest is sent to the account screen
        // first.
        AppDriver.click(a, "Fidelidade be");
        a = AppDriver.runUntil(a, x -> x instanceof br.com.ralratro.mobitsplaza.CadastrarContaActivity, 10000);
        AppDriver.logIn(a, "maria@exemplo.com.br", "segredo1");
        // After login the flow resumes on its own; the wait ends once an Intent has left the app.
        a = AppDriver.runUntil(a, x -> !AppDriver.OUTSIDE.isEmpty(), 10000);

        assertEquals(DestaquesActivity.class, a.getClass());
        Intent browser = AppDriver.OUTSIDE.get(AppDriver.OUTSIDE.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getDataString();
        // The token is 32 lowercase hex digits, and the name is form-encoded with + for the space.
        assertTrue(url, url.matches("http://localhost:8790/be/acesso\\?token=[0-9a-f]{32}&cpf=52998224725&nome=Maria\\+Souza"));
    }

    @Test
    public void beePromotionAsksForLoginThenTheBeScreenShowsTheParticipationTheBeHostRecorded() throws Exception {
        Activity a = home();
        ContentTest.press(a, "Promoções");
        a = AppDriver.waitForText(a, "Natal Premiado", 10000);
        android.widget.ListView list = a.findViewById(android.R.id.list);
        // Selecting the last row makes the ListView lay out the promotion near its end, and idling
        // the main looper runs that layout.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ContentTest.tapRow(a, "Roda da Sorte BE");
        a = AppDriver.waitForText(a, "Participar", 10000);
        assertEquals(PromocaoActivity.class, a.getClass());
        AppDriver.click(a, "Participar");
        // "Participar" needs login. After logging in the app carries on to the participation
        // screen without another tap.
        a = AppDriver.logIn(AppDriver.runUntil(a, x -> x instanceof br.com.ralratro.mobitsplaza.CadastrarContaActivity, 10000), "maria@exemplo.com.br", "segredo1");
        // The wait needs both the right screen and the confirmation text, which appears only after
        // the server has recorded the participation.
        a = AppDriver.runUntil(a, x -> x instanceof BePromosActivity && AppDriver.visibleText(x).contains("Participação confirmada"), 10000);

        assertEquals(BePromosActivity.class, a.getClass());
        JSONArray recorded = AppDriver.server().data().getJSONArray("be_participacoes");
        // Exactly one participation is recorded, for promotion "22" and for the logged-in
        // account's CPF.
        assertEquals(1, recorded.length());
        assertEquals("22", recorded.getJSONObject(0).getString("promocao"));
        assertEquals(maria().getString("cpf"), recorded.getJSONObject(0).getString("cpf"));
        // The participation number on screen matches the one the server generated.
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).containsAll(List.of("Roda da Sorte BE", "Maria Souza",
                "Número da participação: " + recorded.getJSONObject(0).getString("numero"))));
    }

    @Test
    public void storeOnyoButtonOpensTheStorePageWithoutTheAppAndTheAppOnceInstalled() throws Exception {
        Activity a = home();
        AppDriver.click(a, "Alimentação");
        a = AppDriver.waitForText(a, "Temakeria Vento", 10000);
        StoresTest.clickRow(a, "Temakeria Vento");
        a = AppDriver.waitForText(a, "Peça pelo Onyo", 10000);
        assertEquals(LojaActivity.class, a.getClass());
        AppDriver.click(a, "Peça pelo Onyo");
        a = AppDriver.runUntil(a, x -> !AppDriver.OUTSIDE.isEmpty(), 5000);
        // Without the partner package installed, the button sends the user to the store listing.
        assertEquals("market://details?id=com.onyo&referrer=shopping_42", AppDriver.OUTSIDE.get(0).getDataString());

        PackageInfo onyo = new PackageInfo();
        onyo.packageName = "com.onyo";
        // Registering the package with Robolectric's package manager makes the app's installed
        // check find it on the next tap.
        shadowOf(a.getPackageManager()).installPackage(onyo);
        AppDriver.click(a, "Peça pelo Onyo");
        // The second Intent is awaited by count, and the store screen stays in front.
        a = AppDriver.runUntil(a, x -> AppDriver.OUTSIDE.size() > 1, 5000);
        assertEquals(LojaActivity.class, a.getClass());
        assertEquals("onyo://shopping/42", AppDriver.OUTSIDE.get(1).getDataString());
    }

    /** Picks a side-menu entry as a user's tap does (the menu's own selection callback). */
    private static void pickMenu(Activity a, int id) {
        AppDriver.openDrawer(a);
        NavigationView nav = a.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the menu's own selection callback, so an entry below the
        // drawer's fold can be picked without scrolling; flag 0 asks for nothing extra.
        nav.getMenu().performIdentifierAction(id, 0);
        // Navigation is posted to the main looper; idling runs it before the caller waits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onyoAbsentShowsTheIntroductionWhoseButtonOpensTheStore() throws Exception {
        Activity a = home();
        pickMenu(a, R.id.menu_onyo);
        a = AppDriver.runUntil(a, x -> x instanceof IntervencaoOnyoActivity, 5000);
        assertEquals(IntervencaoOnyoActivity.class, a.getClass());
        AppDriver.click(a, "Instalar o Onyo");
        // The introduction closes itself as it hands off to the store.
        assertTrue(a.isFinishing());
        a = AppDriver.runUntil(a, x -> !AppDriver.OUTSIDE.isEmpty(), 5000);
        assertEquals("market://details?id=com.onyo&referrer=shopping_", AppDriver.OUTSIDE.get(0).getDataString());
    }

    @Test
    public void onyoInstalledOpensTheOnyoApp() throws Exception {
        Activity a = home();
        PackageInfo onyo = new PackageInfo();
        onyo.packageName = "com.onyo";
        // Installing before the menu pick makes the app open the partner app by its URI instead of
        // the introduction.
        shadowOf(a.getPackageManager()).installPackage(onyo);
        pickMenu(a, R.id.menu_onyo);
        a = AppDriver.runUntil(a, x -> !AppDriver.OUTSIDE.isEmpty(), 5000);
        // The partner app opens over home, so the highlights screen stays current.
        assertEquals(DestaquesActivity.class, a.getClass());
        assertEquals("onyo://shopping/42", AppDriver.OUTSIDE.get(0).getDataString());
    }

    /**
     * Depth-first search that returns the first TextView whose text has the same characters as the
     * label (styled text counts), or null when none does.
     */
    private static View withText(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private static List<RecyclerView> lists(View v, List<RecyclerView> out) {
        // Collects every RecyclerView that has an adapter, in tree order, descending into all
        // ViewGroups including the lists themselves; returns the same list it was given.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) out.add((RecyclerView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Closes the side menu, swipes the home carousels until one shows the label, scrolls home to it and taps it (a touch down and up). */
    private static void tapItem(Activity a, String label) {
        ((androidx.drawerlayout.widget.DrawerLayout) a.findViewById(R.id.drawer_layout)).closeDrawer(androidx.core.view.GravityCompat.START, false);
        // The drawer was closed without animation; idling runs the pending layout so the home
        // views are measured before the search.
        shadowOf(Looper.getMainLooper()).idle();
        View v = withText(a.getWindow().getDecorView(), label);
        // When the label is not on screen, each carousel is scrolled through its positions one by
        // one until the label is bound; once it is found the loops stop scrolling.
        for (RecyclerView list : lists(a.getWindow().getDecorView(), new java.util.ArrayList<>()))
            for (int i = 0; v == null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                v = withText(a.getWindow().getDecorView(), label);
            }
        // Climbs from the label to the view directly held by a RecyclerView, which is the carousel
        // row that owns it.
        View item = v;
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        RecyclerView list = (RecyclerView) item.getParent();
        // With immediate true, the scrolling ancestors bring the whole carousel into view at once,
        // without an animated scroll.
        list.requestRectangleOnScreen(new android.graphics.Rect(0, 0, list.getWidth(), list.getHeight()), true);
        // Scrolls the carousel to the row's adapter position so the row is fully laid out before
        // its location is read.
        list.scrollToPosition(list.getChildAdapterPosition(item));
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        // Looks the label up again because scrolling can rebind rows, leaving the earlier
        // reference detached.
        withText(a.getWindow().getDecorView(), label).getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Touch goes 2 px inside the label's top-left corner. The up event follows 50 ms later,
        // well short of a long press, so the row sees a plain tap.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 2, at[1] + 2, 0));
    }

    @Test
    public void earlyRegistrationOfAPromotionOpensTheRalsavanScreenWithTheCustomer() throws Exception {
        Activity a = homeLoggedIn();
        // The early-registration promotion is reached through a home carousel item, not a list.
        tapItem(a, "Pré-venda de Natal");
        a = AppDriver.waitForText(a, "Participar", 10000);
        assertEquals(PromocaoActivity.class, a.getClass());
        AppDriver.click(a, "Participar");
        a = AppDriver.runUntil(a, x -> x instanceof RalsavanActivity, 10000);

        assertEquals(RalsavanActivity.class, a.getClass());
        // The server records the registration before the SDK screen opens.
        assertFalse(maria().getJSONObject("ralsavan_promo").isNull("registrado_em"));
        // The SDK screen receives its parameters as one serializable map under Integrador.PARAMS,
        // with the customer's identity in a nested "user" map.
        @SuppressWarnings("unchecked")
        Map<String, Object> params = (Map<String, Object>) a.getIntent().getSerializableExtra(Integrador.PARAMS);
        assertEquals("antecipado-app-001", params.get("appId"));
        @SuppressWarnings("unchecked")
        Map<String, Object> user = (Map<String, Object>) params.get("user");
        assertEquals("Maria Souza", user.get("name"));
        assertEquals("52998224725", user.get("documentNumber"));
        // Day, month and year come from the account's birth date and are compared as boxed
        // integers, along with a gender code.
        assertEquals(List.of(12, 4, 1990, 2), List.of(user.get("day"), user.get("month"), user.get("year"), user.get("gender")));
    }

    @Test
    public void earlyRegistrationFromTheLoyaltyProgrammeOpensTheRalsavanScreen() throws Exception {
        // the partners' receipts, as that flavour's manifest selects them (TIPO_FIDELIDADE)
        AppDriver.screenMetaData(ProgramaDeFidelidadeActivity.class, "TIPO_FIDELIDADE", R.integer.fidelidade_ixvalio);
        // Opens the loyalty programme for a second account and logs it in.
        Activity a = LoyaltyTest.programme("bia@exemplo.com.br", "segredo4");
        AppDriver.click(a, "Aceitar termo");
        a = AppDriver.waitForText(a, "Últimas notas", 10000);
        // In the receipts mode the programme offers no "Nova nota" entry.
        assertFalse(AppDriver.visibleText(a).contains("Nova nota"));
        JSONObject bia = null;
        // Scans the accounts for the one with this email; if several match, the last one is kept.
        for (int i = 0; i < AppDriver.server().data().getJSONArray("contas").length(); i++)
            if (AppDriver.server().data().getJSONArray("contas").getJSONObject(i).optString("email").equals("bia@exemplo.com.br"))
                bia = AppDriver.server().data().getJSONArray("contas").getJSONObject(i);
        AppDriver.click(a, "Últimas notas");
        a = AppDriver.runUntil(a, x -> x instanceof RalsavanActivity, 10000);

        assertEquals(RalsavanActivity.class, a.getClass());
        assertFalse(bia.getJSONObject("ralsavan_fidelidade").isNull("registrado_em"));
        @SuppressWarnings("unchecked")
        Map<String, Object> params = (Map<String, Object>) a.getIntent().getSerializableExtra(Integrador.PARAMS);
        // The app id comes from a string resource, separate from the one the promotion path sends.
        assertEquals(a.getString(R.string.antecipado_fidelidade_app_id), params.get("appId"));
        @SuppressWarnings("unchecked")
        Map<String, Object> user = (Map<String, Object>) params.get("user");
        assertEquals(bia.getString("cpf"), user.get("documentNumber"));
    }

    @Test
    public void vaRapidoCouponAsksForTheAuthorisationAndRemembersItForTheClient() throws Exception {
        Activity a = homeLoggedIn();
        ContentTest.press(a, "Cupons");
        a = AppDriver.waitForText(a, "café do porto", 10000);
        AppDriver.click(a, "café do porto");
        // The wait needs the coupon list screen and at least one row, because rows arrive after
        // the screen opens.
        a = AppDriver.runUntil(a, x -> x instanceof br.com.ralratro.mobitsplaza.ListarCuponsTipoActivity && !CouponsTest.rows(x).isEmpty(), 10000);
        CouponsTest.tapCoupon(a, "20% com VaRapido");
        a = AppDriver.waitForText(a, "Resgatar cupom", 10000);
        assertEquals(VerCupomActivity.class, a.getClass());
        VerCupomActivity coupon = (VerCupomActivity) a;
        // The coupon starts unauthorised, so redeeming it must first go through the authorisation
        // screen.
        assertFalse(coupon.cupomAutorizado());
        AppDriver.click(a, "Resgatar cupom");
        a = AppDriver.runUntil(a, x -> x instanceof IntervencaoVaRapidoActivity, 10000);
        assertEquals(IntervencaoVaRapidoActivity.class, a.getClass());
        AppDriver.click(a, "Autorizar VaRapido");
        a = AppDriver.runUntil(a, x -> x instanceof VerCupomActivity, 10000);

        // The consent is persisted in preferences file "1" under this key; false is read when the
        // key is missing.
        assertTrue(a.getSharedPreferences("1", 0).getBoolean("autorizouCuponagem_va_rapido", false));
        // coupon still refers to the screen opened before the authorisation, so these checks show
        // that same instance resumed and went on to issue.
        assertTrue(coupon.cupomAutorizado());
        assertTrue("the coupon is issued once authorised", coupon.emitirCupomRequest != null);
    }
}
