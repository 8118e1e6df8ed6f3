/*
 * Robolectric tests that go from home's drawer into the account screens. After each flow they
 * check the fake server's "contas" records, the session cookie in the "conta_shopping" preferences
 * and the customer JSON in the "cliente" preferences. accountScreen() opens the account screen,
 * signUpForm() and submitLogin() go one step further, and finishSignUp() fills the common last
 * fields and waits for home. Facebook login is driven by catching the activity that the SDK
 * starts, then either cancelling it or setting a current access token directly.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.CadastroContaActivity;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.CompletarCadastroContaActivity;
import br.com.ralratro.mobitsplaza.EntrarContaActivity;
import br.com.ralratro.mobitsplaza.InstrucoesContaActivity;
import br.com.ralratro.mobitsplaza.TermoDeUsoRalratroPlazaActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import java.util.List;

import mallapi.MallApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.facebook.AccessToken;

/** Sign-up by e-mail, login by e-mail or CPF, and the gates after a login (incomplete profile, terms), from home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SignUpLoginTest {

    /**
     * Stops the server after the last test of this class, so every test before it shares the same
     * server.
     */
    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    /** The app from its launcher to home, past the first-access introduction. */
    static Activity home() throws Exception {
        // A plain delegate, kept so this class's helpers read in its own terms.
        return AppDriver.home();
    }

    /** Picks the date in the birth-date field's picker and presses OK, as a user does. */
    static void pickDate(Activity a, int field, int year, int month, int day) throws Exception {
        // Tapping the field opens the picker. The wait ends once the newest dialog is a
        // DatePickerDialog.
        a.findViewById(field).performClick();
        AppDriver.runUntil(a, x -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog, 15000);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month - 1 turns the calendar month that callers pass
        // into the picker's month; for example, 5 for May becomes 4.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An always-true predicate makes this a single short pass of runUntil, which lets the OK
        // click's effects settle before the caller goes on.
        AppDriver.runUntil(a, x -> true, 200);
    }

    /** The sign-up form's last steps as a user takes them: birth date, sex, terms accepted, "Cadastrar"; returns home. */
    static Activity finishSignUp(Activity a, int year, int month, int day) throws Exception {
        // The month is passed as a calendar month, from 1 to 12; pickDate converts it.
        pickDate(a, R.id.cadastro_conta_nascimento, year, month, day);
        ((Spinner) a.findViewById(R.id.cadastro_conta_sexo)).setSelection(1);
        // Clicking toggles the checkbox, so this relies on it starting unchecked.
        a.findViewById(R.id.cadastro_conta_termo_check).performClick();
        AppDriver.click(a, "Cadastrar");
        // Reaching home is the sign that the server accepted the form. The long bound leaves room
        // for the round trip.
        return AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 60000);
    }

    /** The stored customer ("cliente" preferences) and whether a session cookie is stored. */
    static JSONObject storedCustomer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Falls back to an empty object when nothing is stored, so a missing field fails with a
        // JSONException rather than a null pointer.
        return new JSONObject(app.getSharedPreferences("cliente", 0).getString("cliente_objeto", "{}"));
    }

    static boolean loggedIn() {
        // A session counts as present when any cookie string is stored, whatever its value.
        return RuntimeEnvironment.getApplication().getSharedPreferences("conta_shopping", 0).getString("cookie_conta_shopping", null) != null;
    }

    static JSONObject account(String email) throws Exception {
        JSONArray accounts = AppDriver.server().data().getJSONArray("contas");
        // A linear search by exact e-mail that returns the first match, or null when no account
        // has that e-mail.
        for (int i = 0; i < accounts.length(); i++)
            if (accounts.getJSONObject(i).getString("email").equals(email)) return accounts.getJSONObject(i);
        return null;
    }

    /** Home's drawer header "Entrar": the account screen (sign up, log in, Facebook, forgot password). */
    private static Activity accountScreen() throws Exception {
        Activity a = home();
        AppDriver.openDrawer(a);
        AppDriver.click(a, "Entrar");
        // "Entrar" in the drawer header leads to the account screen.
        return AppDriver.runUntil(a, x -> x instanceof CadastrarContaActivity, 30000);
    }

    static Activity signUpForm() throws Exception {
        Activity a = accountScreen();
        AppDriver.click(a, "Cadastro");
        return AppDriver.runUntil(a, x -> x instanceof CadastroContaActivity, 30000);
    }

    private static String errors(Activity a) {
        // Both the form's own checks and the server's refusals write their messages into this one
        // TextView.
        return ((TextView) a.findViewById(R.id.cadastro_conta_texto_erros)).getText().toString();
    }

    @Test
    public void signUpByEmailCreatesTheAccountAndLogsIn() throws Exception {
        Activity a = signUpForm();
        // The CPF is typed with its punctuation, but the server record must hold digits only.
        AppDriver.type(a, R.id.cadastro_conta_cpf, "123.456.789-09");
        AppDriver.type(a, R.id.cadastro_conta_nome, "Carla Mendes");
        AppDriver.type(a, R.id.cadastro_conta_email, "carla@exemplo.com.br");
        AppDriver.type(a, R.id.cadastro_conta_senha, "minhasenha");
        AppDriver.type(a, R.id.cadastro_conta_confirma_senha, "minhasenha");
        a = finishSignUp(a, 1995, 5, 20);

        assertEquals(DestaquesActivity.class, a.getClass());
        JSONObject created = account("carla@exemplo.com.br");
        assertNotNull(created);
        assertEquals("12345678909", created.getString("cpf"));
        // The picked date 1995, 5, 20 is stored as the ISO string 1995-05-20.
        assertEquals("1995-05-20", created.getString("data_nascimento"));
        // Spinner position 1, chosen in finishSignUp, is stored as "F".
        assertEquals("F", created.getString("sexo"));
        assertEquals("minhasenha", created.getString("senha"));
        assertTrue(loggedIn());
        assertEquals("Carla Mendes", storedCustomer().getString("nome"));
    }

    @Test
    public void signUpFormShowsItsOwnChecksAndTheServersRefusal() throws Exception {
        Activity a = signUpForm();
        // c is used only to read string resources for the expected messages.
        Context c = a;
        // A CPF that the form rejects, no name and mismatched passwords, so three local errors
        // should appear together.
        AppDriver.type(a, R.id.cadastro_conta_cpf, "123.456.789-00");
        AppDriver.type(a, R.id.cadastro_conta_email, "maria@exemplo.com.br");
        AppDriver.type(a, R.id.cadastro_conta_senha, "minhasenha");
        AppDriver.type(a, R.id.cadastro_conta_confirma_senha, "outrasenha");
        pickDate(a, R.id.cadastro_conta_nascimento, 1990, 1, 10);
        a.findViewById(R.id.cadastro_conta_termo_check).performClick();
        AppDriver.click(a, "Cadastrar");
        // Read right after the click with no wait, since these checks report before anything is
        // sent.
        String shown = errors(a);
        // The expected resources are trimmed so that surrounding whitespace in a resource does not
        // affect the contains check.
        assertTrue(shown, shown.contains(c.getString(R.string.cpf_invalido).trim()));
        assertTrue(shown, shown.contains(c.getString(R.string.nome_vazio).trim()));
        assertTrue(shown, shown.contains(c.getString(R.string.senhas_nao_conferem).trim()));

        // The form passes, but the e-mail belongs to another account: the server's 422 is shown per field.
        AppDriver.type(a, R.id.cadastro_conta_cpf, "987.654.321-00");
        AppDriver.type(a, R.id.cadastro_conta_nome, "Outra Maria");
        AppDriver.type(a, R.id.cadastro_conta_confirma_senha, "minhasenha");
        AppDriver.click(a, "Cadastrar");
        // This time the form's checks pass, so the test waits for the server's answer to arrive.
        a = AppDriver.runUntil(a, x -> errors(x).contains("já está em uso"), 30000);
        // The whole text must equal the e-mail field's label, a colon and the server's message, so
        // the earlier local errors must be gone.
        assertEquals(c.getString(R.string.validacao_email) + ": já está em uso", errors(a));
        assertEquals(CadastroContaActivity.class, a.getClass());
        assertFalse(loggedIn());
    }

    /** Home's drawer, "Entrar" on the account screen, then the login form filled in. */
    private static Activity submitLogin(String login, String password) throws Exception {
        Activity a = accountScreen();
        // "Entrar" on the account screen opens the login form, whose own "Entrar" button submits
        // it below.
        AppDriver.click(a, "Entrar");
        a = AppDriver.runUntil(a, x -> x instanceof EntrarContaActivity, 30000);
        AppDriver.type(a, R.id.entrar_conta_email, login);
        AppDriver.type(a, R.id.entrar_conta_senha, password);
        AppDriver.click(a, "Entrar");
        // Returns without waiting, so each test chooses which outcome to wait for.
        return a;
    }

    @Test
    public void logInByCpfReturnsHomeLoggedIn() throws Exception {
        // Logs in with a punctuated CPF instead of an e-mail; the stored customer shows which
        // account it matched.
        Activity a = submitLogin("529.982.247-25", "segredo1");
        a = AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 60000);
        assertEquals(DestaquesActivity.class, a.getClass());
        assertTrue(loggedIn());
        assertEquals("maria@exemplo.com.br", storedCustomer().getString("email"));
    }

    @Test
    public void wrongPasswordShowsTheInvalidLoginMessage() throws Exception {
        Activity a = submitLogin("maria@exemplo.com.br", "errada");
        String message = a.getString(R.string.erro_usuario_senha_invalido);
        a = AppDriver.waitForText(a, message, 30000);
        assertTrue(AppDriver.visibleText(a).contains(message));
        assertEquals(EntrarContaActivity.class, a.getClass());
        // A failed login leaves the password field empty.
        assertEquals("", ((TextView) a.findViewById(R.id.entrar_conta_senha)).getText().toString());
        assertFalse(loggedIn());
    }

    @Test
    public void incompleteProfileIsCompletedAfterLogin() throws Exception {
        Activity a = submitLogin("ana@exemplo.com.br", "segredo3");
        // An account with missing profile data is diverted to the completion screen instead of
        // home.
        a = AppDriver.runUntil(a, x -> x instanceof CompletarCadastroContaActivity, 30000);
        // The completion form comes prefilled with the account's e-mail.
        assertEquals("ana@exemplo.com.br", ((TextView) a.findViewById(R.id.cadastro_conta_email)).getText().toString());
        AppDriver.type(a, R.id.cadastro_conta_cpf, "314.159.265-90");
        // the birth date left empty is reported once, as empty, not as invalid too
        AppDriver.click(a, "Cadastrar");
        assertTrue(errors(a), errors(a).contains(a.getString(R.string.nascimento_vazio).trim()));
        assertFalse(errors(a), errors(a).contains(a.getString(R.string.data_nascimento_invalida).trim()));
        a = finishSignUp(a, 1988, 9, 15);

        assertEquals(DestaquesActivity.class, a.getClass());
        JSONObject ana = account("ana@exemplo.com.br");
        assertEquals("31415926590", ana.getString("cpf"));
        assertEquals("1988-09-15", ana.getString("data_nascimento"));
        assertTrue(loggedIn());
        // The stored customer picks up the new CPF after the completion is sent.
        assertEquals("31415926590", storedCustomer().getString("cpf"));
    }

    @Test
    public void termsNotAcceptedOpenTheTermsAndAcceptingIsRecorded() throws Exception {
        // Sets the account's terms flag to false in the server data before the login.
        account("joao@exemplo.com.br").put("termo_aceito", false);
        Activity a = submitLogin("joao@exemplo.com.br", "segredo2");
        a = AppDriver.runUntil(a, x -> x instanceof TermoDeUsoRalratroPlazaActivity, 30000);
        AppDriver.click(a, "Li e aceito os termos de uso");
        a = AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 30000);

        assertEquals(DestaquesActivity.class, a.getClass());
        // The acceptance is recorded on the server's record and in the stored customer.
        assertTrue(account("joao@exemplo.com.br").getBoolean("termo_aceito"));
        assertTrue(storedCustomer().getBoolean("termo_aceito"));
        assertTrue(loggedIn());
    }

    /**
     * The account screen's Facebook button: the SDK starts its login screen; the run takes the SDK's part and ends
     * it as Facebook would: with the user's access token set as the current one, or cancelled.
     */
    private static Activity facebook(String token, String userId) throws Exception {
        Activity a = accountScreen();
        AppDriver.click(a, "Cadastro Facebook");
        // The activity that the account screen started for a result must be the SDK's own login
        // activity.
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        if (token == null) {
            // A cancelled result goes back to the account screen, which must then show its own
            // error.
            shadowOf(a).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
            return a;
        }
        // On this path no activity result is delivered; only the current token changes. The app id
        // comes from the app's resources.
        AccessToken.setCurrentAccessToken(new AccessToken(token, a.getString(R.string.facebook_app_id), userId,
                List.of("public_profile", "email"), null, null, null, null, null, null));
        return a;
    }

    @Test
    public void facebookLoginOfALinkedUserLogsIn() throws Exception {
        // This user id belongs to an account that is already linked, so the run ends at home with
        // that account's customer stored.
        Activity a = AppDriver.runUntil(facebook("EAAB-paulo-1", "10001"), x -> x instanceof DestaquesActivity, 60000);
        assertEquals(DestaquesActivity.class, a.getClass());
        assertTrue(loggedIn());
        assertEquals("paulo@exemplo.com.br", storedCustomer().getString("email"));
    }

    @Test
    public void facebookSignUpOfANewUserCreatesTheLinkedAccount() throws Exception {
        // An unknown user id leads to the sign-up form, with the name filled in and no password
        // field shown.
        Activity a = AppDriver.runUntil(facebook("EAAB-lia-2", "10002"), x -> x instanceof CadastroContaActivity, 60000);
        assertEquals("Lia Costa", ((TextView) a.findViewById(R.id.cadastro_conta_nome)).getText().toString());
        assertFalse(a.findViewById(R.id.cadastro_conta_senha).isShown());
        AppDriver.type(a, R.id.cadastro_conta_cpf, "271.828.182-05");
        a = finishSignUp(a, 2000, 12, 1);

        assertEquals(DestaquesActivity.class, a.getClass());
        JSONObject lia = account("lia@exemplo.com.br");
        assertEquals("10002", lia.getString("fb_id"));
        // An account created through Facebook is stored with an empty password and with the user
        // id as fb_id.
        assertEquals("", lia.getString("senha"));
        assertTrue(loggedIn());
    }

    @Test
    public void cancelledFacebookLoginShowsTheCodesMessage() throws Exception {
        // A null token makes facebook() cancel the SDK's login.
        Activity a = facebook(null, null);
        String message = a.getString(R.string.erro_facebook);
        a = AppDriver.waitForText(a, message, 15000);
        assertTrue(AppDriver.visibleText(a).contains(message));
        assertFalse(loggedIn());
    }

    @Test
    public void forgotPasswordSendsTheInstructionsOrSaysTheLoginIsUnknown() throws Exception {
        Activity a = accountScreen();
        AppDriver.click(a, "Entrar");
        a = AppDriver.runUntil(a, x -> x instanceof EntrarContaActivity, 30000);
        // The same dialog is used in turn for a known login and then an unknown one.
        for (String login : new String[]{"maria@exemplo.com.br", "ninguem@exemplo.com.br"}) {
            AppDriver.click(a, "Recuperar senha");
            // Waits until the latest dialog is the recovery dialog with its e-mail field.
            a = AppDriver.runUntil(a, x -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.esqueci_minha_senha_email) != null, 15000);
            ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.esqueci_minha_senha_email)).setText(login);
            AppDriver.click(a, "OK");
            // The known login gets a message naming its e-mail, and the unknown one gets the
            // generic error resource.
            String expected = login.startsWith("maria") ? "Enviamos as instruções para maria@exemplo.com.br." : a.getString(R.string.nova_senha_erro);
            a = AppDriver.waitForText(a, expected, 30000);
            assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains(expected));
            // Dismisses the result dialog before the next round opens its own.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // The known account carries a recovery record on the server afterwards.
        assertTrue(account("maria@exemplo.com.br").has("recuperacao_senha_em"));
    }
}
