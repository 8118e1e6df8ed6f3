/*
 * Tests the two partner logins and the migration of logins kept under older storage keys, driving
 * each through the UI with AppDriver and checking the test server's user lists and the app's
 * shared preferences. partnerLogin walks from home's drawer to a partner's login screen, recover
 * runs the password-recovery dialog until its confirmation toast, and partnerUser finds a user in
 * one of the server's partner lists. The migration tests write to SharedPreferences before
 * launching, so the first-access screens find the old login.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.AlertaClienteExistenteActivity;
import br.com.ralratro.mobitsplaza.CadastroContaActivity;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.EntrarContaActivity;
import br.com.ralratro.mobitsplaza.InstrucoesMigracaoActivity;
import br.com.ralratro.mobitsplaza.LoginMobilicidadeActivity;
import br.com.ralratro.mobitsplaza.LoginNtkActivity;
import br.com.ralratro.mobitsplaza.MigrationInstructionsActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logins through the parking partners (Mobilicidade, NTK) and the migration of legacy logins on first access. */
@RunWith(RobolectricTestRunner.class)
public class PartnerLoginTest {

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    /** Home's drawer, "Entrar", then the login screen's button of the partner. */
    private static Activity partnerLogin(String button, Class<?> screen) throws Exception {
        // Starts from SignUpLoginTest's home, so the app is launched the same way as in that
        // class.
        Activity a = SignUpLoginTest.home();
        AppDriver.openDrawer(a);
        AppDriver.click(a, "Entrar");
        a = AppDriver.runUntil(a, x -> x instanceof CadastrarContaActivity, 30000);
        // The drawer's Entrar opens the account gate; the gate's own Entrar button then opens the
        // login screen.
        AppDriver.click(a, "Entrar");
        a = AppDriver.runUntil(a, x -> x instanceof EntrarContaActivity, 30000);
        AppDriver.click(a, button);
        // screen::isInstance waits for whichever partner screen class was passed.
        return AppDriver.runUntil(a, screen::isInstance, 30000);
    }

    private static JSONObject partnerUser(String list, String email) throws Exception {
        JSONArray users = AppDriver.server().data().getJSONArray(list);
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("email").equals(email)) return users.getJSONObject(i);
        // Fails the test with the e-mail as its message instead of returning null.
        throw new AssertionError(email);
    }

    /** The e-mail typed in the recovery dialog (when it is not filled in already) and its OK. */
    private static Activity recover(Activity a, String button, String email) throws Exception {
        AppDriver.click(a, button);
        // Waits for a dialog that holds the e-mail field, so an earlier dialog does not count.
        a = AppDriver.runUntil(a, x -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.esqueci_minha_senha_email) != null, 15000);
        TextView field = ShadowDialog.getLatestDialog().findViewById(R.id.esqueci_minha_senha_email);
        // A prefilled e-mail is kept; passing null therefore relies on the dialog opening already
        // filled.
        if (field.length() == 0) field.setText(email);
        AppDriver.click(a, "OK");
        String sent = a.getString(R.string.instrucoes_enviadas_por_email);
        // Done once the latest toast is the sent-instructions text.
        return AppDriver.runUntil(a, x -> sent.equals(ShadowToast.getTextOfLatestToast()), 30000);
    }

    /** A Mobilicidade user without a mall account: password recovery, then login, which ends in the sign-up form with the Mobilicidade identity. */
    @Test
    public void mobilicidadeRecoveryAndLoginThatSignsUp() throws Exception {
        // An access token kept from an earlier session, which the host no longer knows: refused, dropped and fetched anew.
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.shared_pref_prefix), 0).edit().putString(app.getString(R.string.mobilicidade_access_token), "vencido").commit();
        Activity a = partnerLogin("Entrar com Mobilicidade", LoginMobilicidadeActivity.class);
        AppDriver.type(a, R.id.login_mobilicidade_email, "rita@exemplo.com.br");
        // null: the e-mail typed just above is expected to be in the dialog already.
        a = recover(a, "Recuperar senha", null);
        // The user gains recuperacao_senha_em once the recovery request reaches the server.
        assertTrue(partnerUser("mobilicidade", "rita@exemplo.com.br").has("recuperacao_senha_em"));

        AppDriver.type(a, R.id.login_mobilicidade_senha, "mob456");
        AppDriver.click(a, "Entrar");
        // With no mall account yet, the login ends in the sign-up form rather than at home.
        a = AppDriver.runUntil(a, x -> x instanceof CadastroContaActivity, 60000);
        assertEquals("Rita Nunes", ((TextView) a.findViewById(R.id.cadastro_conta_nome)).getText().toString());
        // For this partner sign-up the password field is hidden.
        assertFalse(a.findViewById(R.id.cadastro_conta_senha).isShown());
        // SignUpLoginTest's helper completes the form with the birth-date values 1983, 3 and 8.
        a = SignUpLoginTest.finishSignUp(a, 1983, 3, 8);

        assertEquals(DestaquesActivity.class, a.getClass());
        JSONObject rita = SignUpLoginTest.account("rita@exemplo.com.br");
        // The new account carries the partner identity's code and a CPF.
        assertEquals("MB-1002", rita.getJSONObject("identidade_mobilicidade").getString("codigo"));
        assertEquals("31415926590", rita.getString("cpf"));
        assertTrue(SignUpLoginTest.loggedIn());
    }

    /** An NTK user linked to a mall account: password recovery, then login as that account. */
    @Test
    public void ntkRecoveryAndLoginOfALinkedUser() throws Exception {
        Activity a = partnerLogin("Entrar com NTK", LoginNtkActivity.class);
        a = recover(a, "Esqueci senha", "paulo@exemplo.com.br");
        assertTrue(partnerUser("ntk", "paulo@exemplo.com.br").has("recuperacao_senha_em"));

        AppDriver.type(a, R.id.login_ntk_email, "paulo@exemplo.com.br");
        AppDriver.type(a, R.id.login_ntk_senha, "ntk123");
        AppDriver.click(a, "Login");
        // A linked user goes straight to home, without the sign-up form.
        a = AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 60000);

        assertEquals(DestaquesActivity.class, a.getClass());
        assertTrue(SignUpLoginTest.loggedIn());
        assertEquals("paulo@exemplo.com.br", SignUpLoginTest.storedCustomer().getString("email"));
    }

    /** The "existing client" alert, which nothing in the app opens, started as Android would: "Continuar" leads to the NTK login and back with the session. */
    @Test
    public void existingClientAlertLeadsToTheNtkLogin() throws Exception {
        SignUpLoginTest.home();
        // Opened directly by an intent, because no screen in the app opens it.
        Activity alert = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), AlertaClienteExistenteActivity.class));
        AppDriver.click(alert, "Continuar");
        // The alert is kept in its own variable so it can be checked after a moves on.
        Activity a = alert;
        a = AppDriver.runUntil(a, x -> x instanceof LoginNtkActivity, 30000);
        AppDriver.type(a, R.id.login_ntk_email, "paulo@exemplo.com.br");
        AppDriver.type(a, R.id.login_ntk_senha, "ntk123");
        AppDriver.click(a, "Login");
        AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 60000);

        assertTrue(alert.isFinishing());
        // The alert ends with RESULT_OK once the login completes.
        assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
        String cookie = RuntimeEnvironment.getApplication().getSharedPreferences("conta_shopping", 0).getString("cookie_conta_shopping", null);
        // The token returned in the result is the session cookie that the login stored.
        assertEquals(cookie, shadowOf(alert).getResultIntent().getStringExtra("tokenUsuario"));
        assertEquals("paulo@exemplo.com.br", SignUpLoginTest.storedCustomer().getString("email"));
    }

    /** A login kept by an older version of the loyalty screen: home's first access offers the migration, which keeps it as the login. */
    @Test
    public void legacyLoyaltyLoginIsMigratedOnFirstAccess() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String legacy = AppDriver.server().login("maria@exemplo.com.br");
        // The old key is written before launch so that the first-access check finds it.
        app.getSharedPreferences("fidelidade", 0).edit().putString("cookie_fidelidade", legacy).commit();
        Activity a = AppDriver.runUntil(AppDriver.launch(), x -> x instanceof InstrucoesMigracaoActivity, 60000);
        // Próximo stays disabled until the terms box is ticked.
        assertFalse("Próximo before the terms are ticked", a.findViewById(R.id.instrucao_migracao_proximo).isEnabled());
        a.findViewById(R.id.instrucao_migracao_termo_check).performClick();
        assertTrue(a.findViewById(R.id.instrucao_migracao_proximo).isEnabled());
        AppDriver.click(a, "Próximo");
        a = AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 30000);

        assertEquals(DestaquesActivity.class, a.getClass());
        // The cookie moves to the account store and the old key is removed.
        assertEquals(legacy, app.getSharedPreferences("conta_shopping", 0).getString("cookie_conta_shopping", null));
        assertFalse(app.getSharedPreferences("fidelidade", 0).contains("cookie_fidelidade"));
    }

    /** An NTK login kept by an older version: home's first access offers the migration, which logs in its linked account. */
    @Test
    public void legacyNtkLoginIsMigratedOnFirstAccess() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject user = new JSONObject().put("codigo", "NTK-2001").put("chave", "K-2001").put("token", "legado")
                .put("email", "paulo@exemplo.com.br").put("nome", "Paulo Reis").put("cpf", "24681357928");
        // The kept object has the nested shape response / mobile2all.user, with the user's code,
        // key and token inside.
        String kept = new JSONObject().put("response", true).put("mobile2all", new JSONObject().put("user", user)).toString();
        app.getSharedPreferences("cliente_ntk", 0).edit().putString("cliente_ntk_objeto", kept).commit();
        // This stored shape leads to a different instructions screen than the loyalty one, and
        // there Próximo is tapped directly.
        Activity a = AppDriver.runUntil(AppDriver.launch(), x -> x instanceof MigrationInstructionsActivity, 60000);
        AppDriver.click(a, "Próximo");
        a = AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 30000);

        assertEquals(DestaquesActivity.class, a.getClass());
        assertTrue(SignUpLoginTest.loggedIn());
        assertEquals("paulo@exemplo.com.br", SignUpLoginTest.storedCustomer().getString("email"));
    }
}
