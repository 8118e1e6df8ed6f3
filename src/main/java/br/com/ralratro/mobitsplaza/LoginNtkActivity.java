/*
 * Runs a partner login in two requests. onClickLogin checks that both fields are filled, opens a
 * progress dialog that cannot be cancelled and starts LoginNtkRequest. On success, that request's
 * string result goes into NtkRequest together with the stored cookie and the push token. The
 * resulting Customer either sends the user to registration, for id 0, or stores the returned
 * cookie and finishes with RESULT_OK. Both callbacks close the current dialog first and then log
 * an analytics event for the request type. onDestroy cancels whatever requests are still held.
 */
package br.com.ralratro.mobitsplaza;

import app.ui3.AccessTokenErrorDismissListener;
import app.ui3.BaseActivity;
import app.ui3.InvalidPasswordDismissListener;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.navigation.AccountPrefs;
import app.api.request.ApiTask;
import app.api.request.ForgotPasswordRequest;
import app.api.request.LoginNtkRequest;
import app.api.request.NtkRequest;
import app.api.request.RequestListener;
import br.com.ralratro.mobitsplaza.CadastroContaActivity;
import br.com.ralratro.mobitsplaza.EsqueciMinhaSenhaNTKDialogFragment;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import app.model2.Customer;
import app.analytics.Analytics;

/**
 * The same two-step login as the other partner screen. LoginNtkRequest runs first, then NtkRequest
 * links the account and returns a Customer.
 */
public final class LoginNtkActivity extends BaseActivity implements RequestListener {
    /**
     * Both fields are bound in onCreate and read by onClickLogin for validation and for the
     * request itself, so they must be set before any click arrives.
     */
    public EditText emailField;
    public EditText passwordField;

    /**
     * Holds whichever dialog was opened last: onClickLogin opens one, and LoginNtkRequest's
     * success opens another for linking. Both callbacks call isShowing on it without a null check,
     * so a dialog must exist before any request reports back.
     */
    public ProgressDialog progressDialog;
    /**
     * Rebuilt from an empty string on every onClickLogin call, so messages from an earlier attempt
     * never carry over.
     */
    public String errorMessage;

    /**
     * Assigned in onClickLogin and cancelled in onDestroy if it is still set.
     */
    public LoginNtkRequest loginTask;
    public ForgotPasswordRequest recoveryTask;
    /**
     * Assigned only when LoginNtkRequest succeeds, so it stays null if the first step never
     * completes.
     */
    public NtkRequest linkTask;

    /**
     * Works in two phases. First it logs an analytics event chosen by request type, then it shows
     * a message chosen by error code alone. For example, LoginNtkRequest failing with -401 logs
     * login_concluido as a failure and then opens the invalid-password alert.
     */
    @Override
    public final void conexaoRetornouComErro(final ApiTask task) {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        if (task instanceof NtkRequest) {
            // A -409 from linking shows the server message and returns, skipping the code-based
            // alerts below.
            if (task.error.getCode() == -409) {
                final Bundle params = new Bundle();
                params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
                params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_nao)));
                params.putString("mensagem", this.truncateText(task.error.getMessage()));
                this.analytics.logEvent("login_concluido", params);

                Toast.makeText(this, task.error.getMessage(), Toast.LENGTH_LONG).show();
                return;
            } else {
                // Other linking errors log vinculo_login_concluido with no message and then fall
                // through, so a -401 from linking also opens the invalid-password alert.
                final Bundle params = new Bundle();
                params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
                params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_nao)));
                this.analytics.logEvent("vinculo_login_concluido", params);
            }
        } else if (task instanceof LoginNtkRequest) {
            // The login failure event carries no message, only the category and the failure flag.
            final Bundle params = new Bundle();
            params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
            params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_nao)));
            this.analytics.logEvent("login_concluido", params);
        } else if (task instanceof ForgotPasswordRequest) {
            // The recovery failure message is a formatted resource that has the numeric error code
            // filled in.
            final Bundle params = new Bundle();
            params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
            params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_nao)));
            params.putString("mensagem", this.truncateText(this.getString(R.string.ga_nao_foi_possivel_obter_accesstoken, task.error.getCode())));
            this.analytics.logEvent("recuperar_senha_concluido", params);
        }

        // -401 and -422 open an alert whose OK listener is empty. Every other code gets the
        // generic connection toast.
        if (task.error.getCode() == -401) {
            // Shows a fixed resource string, so the server's own text for -401 is never displayed.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(this.getString(R.string.erro_usuario_senha_invalido));
            builder.setPositiveButton(this.getString(R.string.ok), new InvalidPasswordDismissListener());
            builder.create().show();
        } else if (task.error.getCode() == -422) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // -422 shows the server's own message instead of a fixed string.
            builder.setMessage(task.error.getMessage());
            builder.setPositiveButton(this.getString(R.string.ok), new AccessTokenErrorDismissListener());
            builder.create().show();
        } else {
            Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each request type is checked in its own if block, and every block first closes the dialog
     * opened for the step that just finished.
     */
    @Override
    public final void conexaoRetornouComSucesso(final ApiTask task) {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        // The first step's result is cast to String and passed unchanged to the linking request as
        // ntkJson.
        if (task instanceof LoginNtkRequest) {
            final String ntkJson = (String) task.getResult();

            // Replaces the dialog closed above with one for the linking step.
            this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.autenticando), true);
            this.progressDialog.setCancelable(false);

            // The stored cookie may be empty when no user is logged in yet.
            this.linkTask = new NtkRequest(this, AccountPrefs.getCookie(this));
            this.linkTask.ntkJson = ntkJson;
            // The push token from the application class is sent along with the linking request.
            this.linkTask.token = RalratroPlazaApplication.getGcmToken(this);
            this.linkTask.start();

            // Success is logged as soon as the first step succeeds, before linking has finished.
            final Bundle params = new Bundle();
            params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
            params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_sim)));
            this.analytics.logEvent("login_concluido", params);
        }

        // A successful recovery shows a short toast in the middle of the screen and keeps this
        // screen open.
        if (task instanceof ForgotPasswordRequest) {
            final Bundle params = new Bundle();
            params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
            params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_sim)));
            this.analytics.logEvent("recuperar_senha_concluido", params);

            final Toast toast = Toast.makeText(this, R.string.instrucoes_enviadas_por_email, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        // The linking result is cast to Customer, and its id decides between registration and
        // finishing.
        if (task instanceof NtkRequest) {
            final Customer customer = (Customer) task.getResult();
            // The customer is saved before the id check, so a customer with id 0 is saved too.
            customer.save(this);

            if (customer.getId() == 0) // Sem conta: abre o cadastro de conta
            {
                // An id of 0 logs login_concluido as a failure, even though both requests
                // succeeded.
                final Bundle params = new Bundle();
                params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
                params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_nao)));
                this.analytics.logEvent("login_concluido", params);

                final Intent intent = new Intent(this, RalratroPlazaApplication.screenFactory.createActivity(CadastroContaActivity.class).getClass());
                intent.putExtra("cadastro_ntk", true);
                // Request code 1 is matched in onActivityResult, where RESULT_OK finishes this
                // screen.
                this.startActivityForResult(intent, 1);
            } else {
                final Bundle params = new Bundle();
                params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
                params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_sim)));
                // Logs login_concluido as a success, so a completed login logs this event twice:
                // once after the first step and once here.
                this.analytics.logEvent("login_concluido", params);

                final String cookie = task.cookie;
                // A null or empty cookie leaves the stored one unchanged, and that stored value is
                // what goes back as tokenUsuario.
                if ((cookie != null) && !cookie.equalsIgnoreCase("")) {
                    AccountPrefs.saveLogin(this, task.cookie);
                }

                // The caller reads the tokenUsuario extra from this result. It holds the stored
                // cookie, which may be an older value when the server sent none.
                final Intent result = new Intent();
                result.putExtra("tokenUsuario", AccountPrefs.getCookie(this));
                this.setResult(RESULT_OK, result);
                this.finish();
            }
        }
    }

    /**
     * Any other request code or result leaves the screen open, so the user can try to log in
     * again.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from registration (request code 1) closes this screen, returning whatever
        // cookie is stored by then.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            final Intent result = new Intent();
            result.putExtra("tokenUsuario", AccountPrefs.getCookie(this));
            this.setResult(RESULT_OK, result);
            this.finish();
        }
    }

    /**
     * Opens the recovery dialog without passing in any email, then logs the recovery event.
     */
    public void onClickEsqueciSenha(final View v) {
        final EsqueciMinhaSenhaNTKDialogFragment dialog = EsqueciMinhaSenhaNTKDialogFragment.newInstance();
        dialog.show(this.getSupportFragmentManager(), "EsqueciMinhaSenhaNTKDialogFragment");

        final Bundle params = new Bundle();
        params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
        this.analytics.logEvent("recuperar_senha", params);
    }

    /**
     * Checks both fields before any request. For example, an empty email with a filled password
     * shows only the email message and returns, while both empty shows the two messages on two
     * lines.
     */
    public void onClickLogin(final View v) {
        final Bundle params = new Bundle();
        params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
        this.analytics.logEvent("login_iniciado", params);

        // Same validation as the other login screen. Both empty-field messages are joined, one per
        // line, and either one stops the login.
        int rc = 0;
        this.errorMessage = "";

        // Obtem email e valida
        if (this.emailField.length() == 0) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage += "\n";
            }

            this.errorMessage += this.getString(R.string.email_vazio);
            rc |= 1;
        }

        if (this.passwordField.length() == 0) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage += "\n";
            }

            this.errorMessage += this.getString(R.string.senha_vazio);
            rc |= 1;
        }

        if (rc != 0) {
            final Toast toast = Toast.makeText(this, this.errorMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            if ((rc & 1) != 0) {
                return;
            }
        }

        // Cannot be cancelled by the user. It closes only through a callback or in onDestroy.
        this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.autenticando), true);
        this.progressDialog.setCancelable(false);

        // The request is kept in loginTask so that onDestroy can cancel it.
        this.loginTask = new LoginNtkRequest(this, this.emailField.getText().toString(), this.passwordField.getText().toString());
        this.loginTask.start();
    }

    /**
     * Only binds the two fields. No intent extras are read here, so no email is filled in and the
     * field stays editable.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login_ntk);

        // Obtem campos de email e senha
        this.emailField = (EditText) this.findViewById(R.id.login_ntk_email);
        this.passwordField = (EditText) this.findViewById(R.id.login_ntk_senha);
    }

    @Override
    public final void onDestroy() {
        // Cancels any request still held before the activity goes away. Nulling each field means
        // each cancel runs once.
        if (this.loginTask != null) {
            this.loginTask.cancelRequest();
            this.loginTask = null;
        }

        if (this.recoveryTask != null) {
            this.recoveryTask.cancelRequest();
            this.recoveryTask = null;
        }

        if (this.linkTask != null) {
            this.linkTask.cancelRequest();
            this.linkTask = null;
        }

        // Unlike the callbacks, this checks for null, because the screen can be destroyed before
        // any login attempt has opened a dialog.
        if ((this.progressDialog != null) && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * The screen name is chosen again on every resume. After the user returns from registration
     * with a cookie stored, the linking screen name is tracked instead.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // Tela de login de conta ou de vinculo, conforme o usuario ja tenha token
        if (AccountPrefs.getCookie(this).equalsIgnoreCase("")) {
            Analytics.trackScreen(this, this.getString(R.string.ga_login_conta_parceiro_estacionamento));
        } else {
            Analytics.trackScreen(this, this.getString(R.string.ga_login_para_vinculo_parceiro_estacionamento));
        }
    }
}
