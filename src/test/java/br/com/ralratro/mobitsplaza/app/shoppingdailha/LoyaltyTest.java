/*
 * Runs the app under Robolectric through the loyalty programme's screens, tapping labelled views
 * through AppDriver and waiting for the expected activity or text before asserting. Each test
 * checks both what the screen shows and the JSON records in the data of AppDriver's server. The
 * label "Fidelidade" leads to a different screen depending on state: the programme's login landing
 * when logged out, the rules acceptance when the rules are still unaccepted, and the programme
 * home otherwise. Static helpers find an account record, log in and reach the programme home,
 * switch TabHost tabs, find a WebView and fetch a page over plain HTTP.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import br.com.ralratro.mobitsplaza.AceiteRegulamentoFidelidadeActivity;
import br.com.ralratro.mobitsplaza.InstrucoesContaActivity;
import br.com.ralratro.mobitsplaza.LoginFidelidadeActivity;
import br.com.ralratro.mobitsplaza.ProgramaDeFidelidadeActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The loyalty programme from the app's start: joining, the rules, the programme's home, the card and its statement. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyTest {

    /**
     * Runs once, after the last test of the class, so the server is stopped there and not after
     * each test.
     */
    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    static Activity home() throws Exception {
        return AppDriver.home();
    }

    /**
     * Scans the server's "contas" array for an exact, case-sensitive email match and returns the
     * record as it stands when called, so assertions see the effect of the app's requests.
     */
    static JSONObject account(String email) throws Exception {
        org.json.JSONArray all = AppDriver.server().data().getJSONArray("contas");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("email").equals(email)) return all.getJSONObject(i);
        // A missing account fails the test with the email as its message instead of returning
        // null.
        throw new AssertionError(email);
    }

    static void print(Activity a) {
        // Trace output only: prints the activity's class and its visible texts joined by " | ",
        // and asserts nothing.
        System.out.println("== " + a.getClass().getName() + "\n   " + String.join(" | ", AppDriver.visibleText(a)));
    }

    /** Logs in from home's drawer and opens the programme from home's "Fidelidade". */
    static Activity programme(String email, String password) throws Exception {
        Activity a = AppDriver.logIn(home(), email, password);
        // Waits for home before tapping, because "Fidelidade" is a label on home; for an account
        // that has accepted the rules, the tap then reaches the programme home.
        a = AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 30000);
        AppDriver.click(a, "Fidelidade");
        return AppDriver.runUntil(a, x -> x instanceof ProgramaDeFidelidadeActivity, 30000);
    }

    @Test
    public void joiningGoesThroughLoginAndGivesTheAccountItsModality() throws Exception {
        // Logged out, "Fidelidade" opens the login landing, and its "Entrar" leads to
        // CadastrarContaActivity, where logIn signs in.
        Activity a = home();
        AppDriver.click(a, "Fidelidade");
        a = AppDriver.runUntil(a, x -> x instanceof LoginFidelidadeActivity, 10000);
        AppDriver.click(a, "Entrar");
        a = AppDriver.runUntil(a, x -> x instanceof br.com.ralratro.mobitsplaza.CadastrarContaActivity, 10000);
        a = AppDriver.logIn(a, "maria@exemplo.com.br", "segredo1");
        a = AppDriver.runUntil(a, x -> x instanceof AceiteRegulamentoFidelidadeActivity, 20000);
        print(a);
        // Joining is checked on the server: the account gets the CLASSICO modality with its rules
        // not yet accepted, which is why the flow ends on the acceptance screen.
        JSONObject maria = account("maria@exemplo.com.br");
        assertEquals("CLASSICO", maria.getString("codigo_modalidade"));
        assertEquals(false, maria.getBoolean("regulamento_aceito"));
        // The customer JSON stored in the "cliente" preferences is matched as text, so the check
        // relies on it being serialized with no space after the colon.
        assertTrue(a.getSharedPreferences("cliente", 0).getString("cliente_objeto", "").contains("\"codigo_modalidade\":\"CLASSICO\""));
    }

    @Test
    public void regulationAndKnowTheProgrammeOpenFromTheLanding() throws Exception {
        Activity a = home();
        AppDriver.click(a, "Fidelidade");
        a = AppDriver.runUntil(a, x -> x instanceof LoginFidelidadeActivity, 10000);
        AppDriver.click(a, "Regulamento");
        Activity site = AppDriver.runUntil(a, x -> x instanceof br.com.ralratro.mobitsplaza.ExibirSiteActivity, 10000);
        print(site);
        // The rules open in ExibirSiteActivity from a "url" extra; the test checks its path, that
        // the WebView's last loaded URL is that same URL (Robolectric records it without
        // fetching), and then fetches the page itself to check its title.
        String url = site.getIntent().getStringExtra("url");
        assertTrue(url, url.endsWith("/api/v1/fidelidade/regulamento?plataforma=android"));
        android.webkit.WebView web = findWebView(site.getWindow().getDecorView());
        assertEquals(url, org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        assertTrue(get(url).contains("Regulamento do Programa de Fidelidade"));
        // Finishing the site screen must bring the login landing back.
        site.finish();
        a = AppDriver.runUntil(site, x -> x instanceof LoginFidelidadeActivity, 10000);
        AppDriver.click(a, "Conheça");
        // Waits for the text as well as the class, so the assertion never reads a screen whose
        // list is not yet filled.
        a = AppDriver.runUntil(a, x -> x instanceof br.com.ralratro.mobitsplaza.ConhecaFidelidadeActivity
                && AppDriver.visibleText(x).contains("10% em calçados"), 10000);
        print(a);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).containsAll(java.util.List.of("Clássico", "10% em calçados")));
    }

    @Test
    public void acceptingTheRulesIsRecordedAndKeepsTheProgrammeOpen() throws Exception {
        // Here "Fidelidade" lands on the acceptance screen. Tapping "Aceitar termo" must set
        // regulamento_aceito on the server and open the programme home without finishing it.
        Activity a = AppDriver.logIn(home(), "bia@exemplo.com.br", "segredo4");
        a = AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 10000);
        AppDriver.click(a, "Fidelidade");
        a = AppDriver.runUntil(a, x -> x instanceof AceiteRegulamentoFidelidadeActivity, 10000);
        AppDriver.click(a, "Aceitar termo");
        a = AppDriver.runUntil(a, x -> x instanceof ProgramaDeFidelidadeActivity, 10000);
        print(a);
        assertTrue(account("bia@exemplo.com.br").getBoolean("regulamento_aceito"));
        assertTrue(!a.isFinishing());
    }

    @Test
    public void programmeHomeShowsBalanceBenefitsAndCoupons() throws Exception {
        Activity a = programme("lucia@exemplo.com.br", "segredo3");
        // Waits for the balance "430", because it and the other texts below appear only after the
        // programme's data is loaded.
        a = AppDriver.waitForText(a, "430", 10000);
        print(a);
        java.util.List<String> shown = AppDriver.visibleText(a);
        assertTrue(shown.toString(), shown.containsAll(java.util.List.of("Bem-vindo(a), Ana Ribeiro!", "Clássico", "430", "Notas pelo QR code")));
        // Each pair is a tab title and a text that must be visible after switching to that tab;
        // clickTab is used because a plain tap on the indicator does not change tabs here.
        for (String[] tab : new String[][] {{"Benefícios", "Café com bolo no Café da Ilha"}, {"Cupons", "Pipoca grátis"}, {"Cupons e benefícios", "10% em calçados"}}) {
            clickTab(a, tab[0]);
            a = AppDriver.waitForText(a, tab[1], 10000);
            print(a);
            assertTrue(tab[1], AppDriver.visibleText(a).contains(tab[1]));
        }
    }

    @Test
    public void cardAndStatementShowTheMembersData() throws Exception {
        Activity a = programme("lucia@exemplo.com.br", "segredo3");
        a = AppDriver.waitForText(a, "430", 10000);
        // The card shows the modality, the name and the validity, with the server's "2027-03-31"
        // in day/month/year form.
        AppDriver.click(a, "Cartão");
        a = AppDriver.runUntil(a, x -> x instanceof br.com.ralratro.mobitsplaza.MeuCartaoActivity, 10000);
        print(a);
        assertTrue(AppDriver.visibleText(a).containsAll(java.util.List.of("Clássico", "Ana Ribeiro", "31/03/2027")));
        // Finishing the card screen must return to the programme home before "Extrato" is tapped.
        a.finish();
        a = AppDriver.runUntil(a, x -> x instanceof ProgramaDeFidelidadeActivity, 10000);
        AppDriver.click(a, "Extrato");
        a = AppDriver.runUntil(a, x -> x instanceof br.com.ralratro.mobitsplaza.ExtratoFidelidadeActivity
                && AppDriver.visibleText(x).contains("Bônus de aniversário"), 10000);
        print(a);
        assertTrue(AppDriver.visibleText(a).containsAll(java.util.List.of("Nota fiscal 5521 - Café da Ilha", "Bônus de aniversário")));
    }

    @Test
    public void cardRenewalExtendsTheValidityByThePeriodChosen() throws Exception {
        Activity a = AppDriver.logIn(home(), "lucia@exemplo.com.br", "segredo3");
        // no screen of the app opens the renewal: it is started by its intent, as Android does
        a = AppDriver.open(new android.content.Intent(a, br.com.ralratro.mobitsplaza.app.RenovarCartaoFidelidadeActivity.class));
        // Renewing with no period chosen only shows the prompt, and the server's validity stays
        // 2027-03-31.
        AppDriver.click(a, "Renovar cartão");
        a = AppDriver.waitForText(a, "Selecione o período de renovação.", 5000);
        assertEquals("2027-03-31", account("lucia@exemplo.com.br").getString("validade"));
        ((android.widget.Spinner) a.findViewById(R.id.renovacao_cartao_spinner)).setSelection(2);
        // With spinner position 2 selected, the renewal gives 12 months: 2027-03-31 becomes
        // 2028-03-31, shown as 31/03/2028.
        AppDriver.click(a, "Renovar cartão");
        a = AppDriver.waitForText(a, "Cartão renovado por 12 meses.\nNova validade: 31/03/2028.", 10000);
        print(a);
        assertEquals("2028-03-31", account("lucia@exemplo.com.br").getString("validade"));
        AppDriver.click(a, "OK");
        // The lambda needs an effectively final variable, and a is reassigned, so the renewal
        // screen is held in its own variable to check that a different activity follows and that
        // it is finishing.
        Activity renewal = a;
        assertTrue(AppDriver.runUntil(a, x -> x != renewal, 5000) != renewal && renewal.isFinishing());
    }

    /**
     * Taps the tab whose title is the label. Robolectric's TabHost puts the tab indicators straight into the host, without
     * the TabWidget that turns a tap into setCurrentTab(index); the tap is passed on as TabWidget does.
     */
    static void clickTab(Activity a, String label) {
        // Only children that have an android.R.id.title view are counted as tabs, so tab is the
        // index setCurrentTab expects. For example, with children [content, "Benefícios",
        // "Cupons"], "Cupons" gets index 1.
        android.widget.TabHost host = a.findViewById(android.R.id.tabhost);
        for (int i = 0, tab = 0; i < host.getChildCount(); i++) {
            android.widget.TextView title = host.getChildAt(i).findViewById(android.R.id.title);
            if (title == null) continue;
            // contentEquals compares the characters of any CharSequence, so a styled title still
            // matches a plain label.
            if (label.contentEquals(title.getText())) {
                host.setCurrentTab(tab);
                return;
            }
            tab++;
        }
        // Reached only when no titled child matches, and it fails the test with the label.
        throw new AssertionError("no tab " + label);
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null when the tree has
     * none.
     */
    static android.webkit.WebView findWebView(android.view.View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    /** Fetches a page as a WebView does (no app headers). */
    static String get(String url) throws Exception {
        // Only "|" is percent-encoded (as %7C) before the connection is opened; no other character
        // in the URL is changed.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url.replace("|", "%7C")).openConnection();
        // For a status of 400 or above, the body is read from the error stream, because
        // getInputStream throws for those codes; in both cases the body is decoded as UTF-8
        // whatever the response declares.
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
