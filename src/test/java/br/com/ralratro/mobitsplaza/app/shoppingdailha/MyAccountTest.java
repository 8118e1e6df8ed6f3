/*
 * Tests the account screens without going through the login screens: signedIn stores the session
 * cookie from the server's login and the customer JSON without its password in SharedPreferences,
 * then launches the app and waits for a chosen activity. myAccount continues from there, through
 * "Mais tarde", home's drawer and the header's account button, to MinhaContaActivity once its
 * progress dialog is hidden. Each test then acts on the screen and checks the result both on
 * screen and in the server's account record, through SignUpLoginTest's account, storedCustomer and
 * loggedIn. Tests that change a record before signing in do so before signedIn copies it, so the
 * stored customer carries the change too.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.EditarContaActivity;
import br.com.ralratro.mobitsplaza.EntrarContaActivity;
import br.com.ralratro.mobitsplaza.ExcluirContaActivity;
import br.com.ralratro.mobitsplaza.InstrucoesContaActivity;
import br.com.ralratro.mobitsplaza.MinhaContaActivity;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.TermoDeUsoRalratroPlazaActivity;
import br.com.ralratro.mobitsplaza.TrocarSenhaContaActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screen of a customer signed in earlier: profile, log out, saved card, edit, password, deletion, terms. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    /**
     * Runs once after the class's last test and stops the driver's server there.
     */
    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    /** A customer signed in earlier (session cookie and customer stored as the login leaves them), then the app's start. */
    private static Activity signedIn(String email) throws Exception {
        // Expects the first-access introduction, which is where a signed-in launch stops by
        // default.
        return signedIn(email, InstrucoesContaActivity.class);
    }

    private static Activity signedIn(String email, Class<?> first) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Copies the record through its JSON text, so removing "senha" changes only the copy that
        // goes into the app's preferences and not the server's record.
        JSONObject customer = new JSONObject(SignUpLoginTest.account(email).toString());
        customer.remove("senha");
        // commit() writes synchronously, so both values are stored before the app is launched and
        // reads them.
        app.getSharedPreferences("conta_shopping", 0).edit().putString("cookie_conta_shopping", AppDriver.server().login(email)).commit();
        app.getSharedPreferences("cliente", 0).edit().putString("cliente_objeto", customer.toString()).commit();
        // Launch can pass through several screens, hence the 60-second wait for an instance of the
        // chosen class.
        return AppDriver.runUntil(AppDriver.launch(), first::isInstance, 60000);
    }

    /** Home, then the drawer header's account button. */
    private static Activity myAccount(String email) throws Exception {
        Activity a = signedIn(email);
        AppDriver.click(a, "Mais tarde");
        a = AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 30000);
        AppDriver.openDrawer(a);
        AppDriver.click(a, a.getString(R.string.botao_logado_view_header_menu_lateral));
        // Waiting for the progress dialog to close means the profile fields are read after
        // loading, not while they are still empty.
        return AppDriver.runUntil(a, x -> x instanceof MinhaContaActivity && !((MinhaContaActivity) x).progressDialog.isShowing(), 30000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void myAccountShowsTheProfileClearsTheSavedCardAndLogsOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject maria = SignUpLoginTest.account("maria@exemplo.com.br");
        // Seeds a masked saved card in the preferences file named "CARTAOWPS" plus the customer's
        // uuid, which is what the screen must show.
        app.getSharedPreferences("CARTAOWPS" + maria.getString("uuid"), 0).edit().putString("CARTAOMASCARADO", "**** **** **** 1111").commit();
        // The phone is changed on the server before sign-in, and the stored customer is then
        // expected to carry it.
        maria.put("telefone", "(48) 97777-0000");
        Activity a = myAccount("maria@exemplo.com.br");
        assertEquals("Maria Souza", text(a, R.id.nome_cliente_conta));
        assertEquals("maria@exemplo.com.br", text(a, R.id.email_cliente_conta));
        assertEquals("12/04/1990", text(a, R.id.nascimento_cliente_conta));
        assertEquals("(48) 97777-0000", SignUpLoginTest.storedCustomer().getString("telefone"));
        assertEquals("**** **** **** 1111", text(a, R.id.informacao_numero_cartao_texto));

        // Deleting the card needs the confirmation "sim"; afterwards the card container is hidden
        // and the whole preferences file is empty.
        AppDriver.click(a, "Apagar cartão");
        AppDriver.click(a, a.getString(R.string.sim));
        a = AppDriver.runUntil(a, x -> !x.findViewById(R.id.informacao_numero_cartao_container).isShown(), 10000);
        assertFalse(a.findViewById(R.id.informacao_numero_cartao_container).isShown());
        assertTrue(app.getSharedPreferences("CARTAOWPS" + maria.getString("uuid"), 0).getAll().isEmpty());

        // Logging out also asks for "sim", returns to home and leaves no session behind.
        shadowOf(a).clickMenuItem(R.id.menu_bt_sair);
        AppDriver.click(a, a.getString(R.string.sim));
        a = AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 30000);
        assertEquals(DestaquesActivity.class, a.getClass());
        assertFalse(SignUpLoginTest.loggedIn());
    }

    @Test
    public void editedProfileShowsOnReturnAndInTheServer() throws Exception {
        Activity a = myAccount("paulo@exemplo.com.br");
        AppDriver.click(a, "Editar cadastro");
        // Waits until the form shows the current name "Paulo Reis", so the typed values replace
        // loaded data rather than being overwritten by it.
        a = AppDriver.runUntil(a, x -> x instanceof EditarContaActivity && "Paulo Reis".equals(text(x, R.id.editar_conta_nome)), 30000);
        AppDriver.type(a, R.id.editar_conta_nome, "Paulo Roberto Reis");
        AppDriver.type(a, R.id.editar_conta_telefone, "99876-5432");
        // The month is passed as 2 and comes out as February: screen "03/02/1979", server
        // "1979-02-03".
        SignUpLoginTest.pickDate(a, R.id.editar_conta_nascimento, 1979, 2, 3);
        AppDriver.click(a, "Salvar");
        a = AppDriver.runUntil(a, x -> x instanceof MinhaContaActivity, 30000);

        assertEquals("Paulo Roberto Reis", text(a, R.id.nome_cliente_conta));
        assertEquals("03/02/1979", text(a, R.id.nascimento_cliente_conta));
        JSONObject paulo = SignUpLoginTest.account("paulo@exemplo.com.br");
        assertEquals("Paulo Roberto Reis", paulo.getString("nome"));
        assertEquals("99876-5432", paulo.getString("telefone"));
        assertEquals("1979-02-03", paulo.getString("data_nascimento"));
    }

    @Test
    public void changePasswordRefusesAWrongCurrentOneThenChangesIt() throws Exception {
        Activity a = myAccount("maria@exemplo.com.br");
        shadowOf(a).clickMenuItem(R.id.menu_bt_alterar_senha);
        a = AppDriver.runUntil(a, x -> x instanceof TrocarSenhaContaActivity, 30000);
        AppDriver.type(a, R.id.trocar_senha_conta_senha_atual, "errada");
        AppDriver.type(a, R.id.trocar_senha_conta_nova_senha, "novasenha3");
        AppDriver.type(a, R.id.trocar_senha_conta_nova_senha_confirmacao, "novasenha3");
        AppDriver.click(a, "Trocar senha");
        // A wrong current password shows the server's error, checked in lowercase, and clears only
        // the current-password field.
        a = AppDriver.runUntil(a, x -> text(x, R.id.trocar_senha_conta_texto_erros).contains("não confere"), 30000);
        assertEquals("senha atual: não confere", text(a, R.id.trocar_senha_conta_texto_erros).toLowerCase());
        assertEquals("", text(a, R.id.trocar_senha_conta_senha_atual));

        // Only the current password is retyped; the new password and its confirmation are kept
        // from the first attempt.
        AppDriver.type(a, R.id.trocar_senha_conta_senha_atual, "segredo1");
        AppDriver.click(a, "Trocar senha");
        a = AppDriver.runUntil(a, x -> x instanceof MinhaContaActivity, 30000);
        // Success returns to the account screen with a toast, and the server stores the new
        // password.
        assertEquals(a.getString(R.string.senha_alterada_sucesso), ShadowToast.getTextOfLatestToast());
        assertEquals("novasenha3", SignUpLoginTest.account("maria@exemplo.com.br").getString("senha"));
    }

    @Test
    public void homeForcesThePasswordChangeWhenTheServerAsksForIt() throws Exception {
        // Home opens the first-access introduction, then the password change over it.
        Activity a = signedIn("bruno@exemplo.com.br", TrocarSenhaContaActivity.class);
        // This account is expected to open on the password change at launch. After "provisoria1"
        // is changed to "definitiva1", the introduction underneath shows.
        AppDriver.type(a, R.id.trocar_senha_conta_senha_atual, "provisoria1");
        AppDriver.type(a, R.id.trocar_senha_conta_nova_senha, "definitiva1");
        AppDriver.type(a, R.id.trocar_senha_conta_nova_senha_confirmacao, "definitiva1");
        AppDriver.click(a, "Trocar senha");
        a = AppDriver.runUntil(a, x -> x instanceof InstrucoesContaActivity, 30000);
        AppDriver.click(a, "Mais tarde");
        a = AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 30000);

        assertEquals(DestaquesActivity.class, a.getClass());
        JSONObject bruno = SignUpLoginTest.account("bruno@exemplo.com.br");
        assertEquals("definitiva1", bruno.getString("senha"));
        // The server clears troca_senha after the change, so the next launch does not force it
        // again.
        assertFalse(bruno.getBoolean("troca_senha"));

        // Logged out, the old password is refused and the new one logs in.
        AppDriver.openDrawer(a);
        AppDriver.click(a, a.getString(R.string.botao_logado_view_header_menu_lateral));
        a = AppDriver.runUntil(a, x -> x instanceof MinhaContaActivity && !((MinhaContaActivity) x).progressDialog.isShowing(), 30000);
        shadowOf(a).clickMenuItem(R.id.menu_bt_sair);
        AppDriver.click(a, a.getString(R.string.sim));
        a = AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 30000);
        // The header's button (its label is refreshed when home resumes, which the driver doesn't do).
        AppDriver.openDrawer(a);
        // The button is clicked by id, because its label is the logged-in one until home resumes.
        a.findViewById(R.id.entrar_minha_conta_button).performClick();
        a = AppDriver.runUntil(a, x -> x instanceof CadastrarContaActivity, 30000);
        AppDriver.click(a, "Entrar");
        a = AppDriver.runUntil(a, x -> x instanceof EntrarContaActivity, 30000);
        String invalid = a.getString(R.string.erro_usuario_senha_invalido);
        // Tries the old password, then the new one, on the same screen: the first must show the
        // invalid-credentials message, and the second must reach home.
        for (String password : new String[]{"provisoria1", "definitiva1"}) {
            AppDriver.type(a, R.id.entrar_conta_email, "bruno@exemplo.com.br");
            AppDriver.type(a, R.id.entrar_conta_senha, password);
            AppDriver.click(a, "Entrar");
            a = AppDriver.runUntil(a, x -> AppDriver.visibleText(x).contains(invalid) || x instanceof DestaquesActivity, 30000);
            assertEquals(password.equals("provisoria1"), AppDriver.visibleText(a).contains(invalid));
            // Dismisses any dialog left from the attempt before the fields are retyped.
            if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals(DestaquesActivity.class, a.getClass());
        assertTrue(SignUpLoginTest.loggedIn());
    }

    @Test
    public void deletingTheAccountIsRequestedAndLogsOut() throws Exception {
        Activity a = myAccount("ana@exemplo.com.br");
        // The deletion flow is "Confirmar exclusão" followed by "OK"; it ends at home with the
        // session gone.
        shadowOf(a).clickMenuItem(R.id.menu_bt_excluir_conta);
        a = AppDriver.runUntil(a, x -> x instanceof ExcluirContaActivity, 30000);
        AppDriver.click(a, "Confirmar exclusão");
        AppDriver.click(a, "OK");
        a = AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 30000);

        assertEquals(DestaquesActivity.class, a.getClass());
        // optString with a null default returns null when the key is absent, so the test checks
        // that the server recorded a deletion request.
        assertNotNull(SignUpLoginTest.account("ana@exemplo.com.br").optString("exclusao_solicitada_em", null));
        assertFalse(SignUpLoginTest.loggedIn());
    }

    @Test
    public void termsAreShownFromMyAccount() throws Exception {
        Activity a = myAccount("maria@exemplo.com.br");
        shadowOf(a).clickMenuItem(R.id.menu_bt_termos_de_uso);
        a = AppDriver.runUntil(a, x -> x instanceof TermoDeUsoRalratroPlazaActivity, 30000);
        // Opened from the account screen, the terms show only the page, with the accept buttons'
        // layout hidden.
        assertFalse(a.findViewById(R.id.termo_de_uso_layout_botao).isShown());
        WebView page = a.findViewById(R.id.termo_de_uso_webview);
        // The page is base_url followed by the account terms path, as recorded by Robolectric's
        // WebView shadow.
        assertEquals(a.getString(R.string.base_url) + "/docs/termos_conta_shopping.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void refusingTheTermsAtTheStartLogsOut() throws Exception {
        // The server's record is marked as not having accepted the terms before it is copied, so
        // the customer stored in the app carries termo_aceito false too. This copy keeps the
        // "senha" field, unlike signedIn's.
        SignUpLoginTest.account("joao@exemplo.com.br").put("termo_aceito", false);
        Context app = RuntimeEnvironment.getApplication();
        JSONObject joao = new JSONObject(SignUpLoginTest.account("joao@exemplo.com.br").toString());
        app.getSharedPreferences("conta_shopping", 0).edit().putString("cookie_conta_shopping", AppDriver.server().login("joao@exemplo.com.br")).commit();
        app.getSharedPreferences("cliente", 0).edit().putString("cliente_objeto", joao.toString()).commit();
        Activity a = AppDriver.runUntil(AppDriver.launch(), x -> x instanceof TermoDeUsoRalratroPlazaActivity, 60000);
        // Backing out of the terms at launch must end on the introduction, logged out, with the
        // server's record still showing the terms as not accepted.
        a.onBackPressed();
        a = AppDriver.runUntil(a, x -> x instanceof InstrucoesContaActivity, 30000);

        assertEquals(InstrucoesContaActivity.class, a.getClass());
        assertFalse(SignUpLoginTest.loggedIn());
        assertFalse(SignUpLoginTest.account("joao@exemplo.com.br").getBoolean("termo_aceito"));
    }
}
