/*
 * Collects an email and password, encrypts them together with the app key, and signs the user in
 * with the partner service, then links that login to a local account. Sign-in goes entrar, then
 * doLogin, then AuthUserRequest; its success starts a LoginRequest carrying the returned JSON and
 * the push token. That result either opens account registration or returns the stored cookie to
 * the caller as tokenUsuario. Failures go through ErrorHandler, and retryRequest reruns a flow
 * when asked through ErrorHandler.ErrorResolutionListener. sendPasswordRecovery runs a separate
 * recovery flow. The flows share one progressDialog, which the callbacks dismiss, and analytics
 * events record each outcome.
 */
package br.com.ralratro.mobitsplaza;

import app.ui3.BaseActivity;
import app.ui3.ErrorHandler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import app.navigation.AccountPrefs;
import app.api.request.ApiTask;
import app.api.request.AuthUserRequest;
import app.api.request.LoginRequest;
import app.api.request.RecoveryPasswordRequest;
import app.api.request.RequestListener;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.CadastroContaActivity;
import br.com.ralratro.mobitsplaza.EsqueciMinhaSenhaMobilicidadeDialogFragment;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import crypto.CryptoUtils;
import app.model2.Customer;
import app.analytics.Analytics;

public final class LoginMobilicidadeActivity extends BaseActivity implements RequestListener, ErrorHandler.ErrorResolutionListener {
    /**
     * entrar builds this from one line per empty field and resets it to empty on each attempt.
     */
    public String errorMessage;

    public EditText emailField;
    public EditText passwordField;

    /**
     * A single dialog is shared by all flows; starting a flow replaces the reference, so
     * dismissProgressDialog only closes the latest one.
     */
    public ProgressDialog progressDialog;

    /**
     * These are held so onDestroy can cancel a request that is still running; each one is replaced
     * when its flow starts again.
     */
    public AuthUserRequest loginTask;
    public RecoveryPasswordRequest passwordRecoveryTask;
    public LoginRequest linkAccountTask;

    /**
     * Created in onCreate with this activity as both context and listener; its retry and error
     * counters are zeroed after any success.
     */
    public ErrorHandler errorHandler;
    /**
     * The last address passed to sendPasswordRecovery, kept so retryRequest can resend to it.
     */
    public String email;

    /**
     * Does nothing when no dialog was created or it is already closed, so every callback may call
     * it.
     */
    public final void dismissProgressDialog() {
        if ((this.progressDialog != null) && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Shows a spinner the user cannot cancel, then encrypts the query string email=…&appKey=… with
     * the key from CryptoUtils.getSecretKey and starts the request. The outcome arrives in
     * conexaoRetornouComSucesso or conexaoRetornouComErro. If anything in the try block throws,
     * the spinner closes, a centered toast reports the failure, and no request starts.
     */
    public final void sendPasswordRecovery(final String email) {
        // Stored first, so a retry after an error reuses the same address.
        this.email = email;

        this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.enviando), true);
        this.progressDialog.setCancelable(false);

        try {
            final String encoded = CryptoUtils.encrypt("email=" + email + "&appKey=" + this.getString(R.string.mobilicidade_api_key), CryptoUtils.getSecretKey(this));

            this.passwordRecoveryTask = new RecoveryPasswordRequest(this, this, encoded);
            this.passwordRecoveryTask.start();
        } catch (final Exception e) {
            this.dismissProgressDialog();

            final Toast toast = Toast.makeText(this, R.string.erro_criptografar_dados, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            e.printStackTrace();
        }
    }

    /**
     * Encrypts email=…&password=…&appKey=… from the current field contents and starts
     * AuthUserRequest with both the plain email and the encrypted payload. Callers show the
     * progress dialog beforehand; if an exception occurs, only the dismissal and the toast happen.
     * The fields are read again on every call, so a retry uses whatever the user has typed since.
     */
    public final void doLogin() {
        try {
            final String encoded = CryptoUtils.encrypt("email=" + this.emailField.getText().toString() + "&password=" + this.passwordField.getText().toString() + "&appKey=" + this.getString(R.string.mobilicidade_api_key), CryptoUtils.getSecretKey(this));

            this.loginTask = new AuthUserRequest(this, this, this.emailField.getText().toString(), encoded);
            this.loginTask.start();
        } catch (final Exception e) {
            this.dismissProgressDialog();

            final Toast toast = Toast.makeText(this, R.string.erro_criptografar_dados, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            e.printStackTrace();
        }
    }

    /**
     * Centered long toast, used here for the error text of a failed partner login.
     */
    @Override
    public final void showMessage(final String message) {
        final Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Routes a failed request by its type. For AuthUserRequest and RecoveryPasswordRequest,
     * ErrorHandler returns a result code first, and code -1 leads to the error being reported here
     * along with an analytics event. A LoginRequest failure is reported only for codes -400 and
     * -409; any other task type gets the generic connection toast.
     */
    @Override
    public final void conexaoRetornouComErro(final ApiTask task) {
        if (task instanceof AuthUserRequest) {
            final ErrorHandler errorHandler = this.errorHandler;
            final String msg = this.getString(R.string.ga_erro_no_login_mobilicidade);
            final int rc = errorHandler.resolve(task);
            // A result of 4 leaves the spinner up and does nothing more; every other result closes
            // the spinner, and only -1 goes on to report the error.
            if (rc != 4) {
                this.dismissProgressDialog();

                if (rc == -1) {
                    this.showMessage(task.error.getMessage());

                    // Conta inexistente: abre o cadastro de conta
                    if (task.error.getCode() == -404) {
                        // For -404, the event carries no message and the registration screen opens
                        // through the screen factory; for other codes, the event includes the
                        // error message instead.
                        final Bundle params = new Bundle();
                        params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
                        params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_nao)));
                        this.analytics.logEvent("login_concluido", params);

                        this.startActivity(new Intent(this, RalratroPlazaApplication.screenFactory.createActivity(CadastrarContaActivity.class).getClass()));
                    } else {
                        final Bundle params = new Bundle();
                        params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
                        params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_nao)));
                        params.putString("mensagem", this.truncateText(task.error.getMessage()));
                        this.analytics.logEvent("login_concluido", params);
                    }
                }
            }
        } else if (task instanceof RecoveryPasswordRequest) {
            // Unlike the login branch, the spinner closes before ErrorHandler runs, whatever
            // result it returns.
            this.dismissProgressDialog();

            final ErrorHandler errorHandler = this.errorHandler;
            final String msg = this.getString(R.string.ga_erro_no_login_mobilicidade);
            final int rc = errorHandler.resolve(task);
            if (rc == -1) {
                final Bundle params = new Bundle();
                params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
                params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_nao)));
                // This message is a formatted string filled with the error code, not the error
                // text shown in the toast below.
                params.putString("mensagem", this.truncateText(this.getString(R.string.ga_nao_foi_possivel_obter_accesstoken, task.error.getCode())));
                this.analytics.logEvent("recuperar_senha_concluido", params);

                Toast.makeText(this, task.error.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            // The spinner closes for every remaining task type.
            this.dismissProgressDialog();

            if (task instanceof LoginRequest) {
                // Codes -400 and -409 produce the same event and toast; any other LoginRequest
                // code only closes the spinner.
                if (task.error.getCode() == -400) {
                    final Bundle params = new Bundle();
                    params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
                    params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_nao)));
                    this.analytics.logEvent("vinculo_login_concluido", params);

                    Toast.makeText(this, task.error.getMessage(), Toast.LENGTH_LONG).show();
                } else if (task.error.getCode() == -409) {
                    final Bundle params = new Bundle();
                    params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
                    params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_nao)));
                    this.analytics.logEvent("vinculo_login_concluido", params);

                    Toast.makeText(this, task.error.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Any success closes the spinner and zeroes both ErrorHandler counters, so a later failure
     * starts counting afresh.
     */
    @Override
    public final void conexaoRetornouComSucesso(final ApiTask task) {
        this.dismissProgressDialog();

        this.errorHandler.retryCount = 0;
        this.errorHandler.errorCount = 0;

        // Partner login succeeded: a second spinner opens and a LoginRequest links the account,
        // sending the stored cookie, the JSON returned by AuthUserRequest and the push token. Its
        // result comes back to this same method.
        if (task instanceof AuthUserRequest) {
            final String mobilicidadeJson = (String) task.getResult();

            this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.autenticando), true);
            this.progressDialog.setCancelable(false);

            this.linkAccountTask = new LoginRequest(this, AccountPrefs.getCookie(this));
            this.linkAccountTask.mobilicidadeJson = mobilicidadeJson;
            this.linkAccountTask.token = RalratroPlazaApplication.getGcmToken(this);
            this.linkAccountTask.start();

            final Bundle params = new Bundle();
            params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
            params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_sim)));
            this.analytics.logEvent("login_concluido", params);
        } else if (task instanceof LoginRequest) {
            // The customer is saved before its id is checked, so a customer with id 0 is stored as
            // well.
            final Customer customer = (Customer) task.getResult();
            customer.save(this);

            // An id of 0 opens registration with request code 1 and the cadastro_mobilcidade flag;
            // onActivityResult finishes this screen once that returns RESULT_OK.
            if (customer.getId() == 0) // Sem conta: abre o cadastro de conta
            {
                final Bundle params = new Bundle();
                params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
                params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_nao)));
                this.analytics.logEvent("login_concluido", params);

                final Intent intent = new Intent(this, RalratroPlazaApplication.screenFactory.createActivity(CadastroContaActivity.class).getClass());
                intent.putExtra("cadastro_mobilcidade", true);
                this.startActivityForResult(intent, 1);
            } else {
                final Bundle params = new Bundle();
                params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
                params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_sim)));
                this.analytics.logEvent("vinculo_login_concluido", params);

                // A null or empty cookie in the response leaves the saved login unchanged, and the
                // stored cookie is still returned below.
                final String cookie = task.cookie;
                if ((cookie != null) && !cookie.equalsIgnoreCase("")) {
                    AccountPrefs.saveLogin(this, task.cookie);
                }

                // The caller receives the cookie under tokenUsuario, read back from AccountPrefs,
                // so it reflects the save just made.
                final Intent result = new Intent();
                result.putExtra("tokenUsuario", AccountPrefs.getCookie(this));
                this.setResult(Activity.RESULT_OK, result);
                this.finish();
            }
        } else if (task instanceof RecoveryPasswordRequest) {
            // A successful recovery only logs the event and tells the user the instructions were
            // sent; the screen stays open.
            final Bundle params = new Bundle();
            params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
            params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_sim)));
            this.analytics.logEvent("recuperar_senha_concluido", params);

            final Toast toast = Toast.makeText(this, R.string.instrucoes_enviadas_por_email, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Builds the same categoria/sucesso/mensagem bundle that other methods build inline, passing
     * each value through truncateText.
     */
    @Override
    public final void sendEvent(final String event, final String category, final String status, final String message) {
        final Bundle params = new Bundle();
        params.putString("categoria", this.truncateText(category));
        params.putString("sucesso", this.truncateText(status));
        params.putString("mensagem", this.truncateText(message));

        this.analytics.logEvent(event, params);
    }

    /**
     * Click handler for the sign-in button: logs the start, hides the keyboard, then checks both
     * fields, and any empty field ends the attempt after a toast. For example, with both fields
     * empty, errorMessage becomes the email_vazio text, a newline, then the senha_vazio text,
     * because the newline is added only when something is already there.
     */
    public void entrar(final View v) {
        final Bundle params = new Bundle();
        params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
        this.analytics.logEvent("login_iniciado", params);

        final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // Bit 0 marks a validation failure; both checks set this same bit, so any empty field
        // blocks the login.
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

        // Shown before doLogin so that its catch block and the result callbacks have a dialog to
        // dismiss.
        this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.autenticando), true);
        this.progressDialog.setCancelable(false);

        this.doLogin();
    }

    /**
     * Reruns a failed flow: login repeats with the current field contents, and recovery repeats
     * with the saved email. Any other task type is ignored.
     */
    @Override
    public final void retryRequest(final ApiTask task) {
        if (task instanceof AuthUserRequest) {
            this.doLogin();
        }

        if (task instanceof RecoveryPasswordRequest) {
            this.sendPasswordRecovery(this.email);
        }
    }

    /**
     * Request code 1 is the registration screen opened for an id of 0. On RESULT_OK, this screen
     * passes the stored cookie back as tokenUsuario and closes; any other result leaves it open.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
            final Intent result = new Intent();
            result.putExtra("tokenUsuario", AccountPrefs.getCookie(this));
            this.setResult(Activity.RESULT_OK, result);
            this.finish();
        }
    }

    /**
     * Binds the fields and creates the ErrorHandler, which the error and success callbacks need,
     * before any request can start.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.login_mobilicidade);

        // Obtem campos de email e senha
        this.emailField = (EditText) this.findViewById(R.id.login_mobilicidade_email);
        this.passwordField = (EditText) this.findViewById(R.id.login_mobilicidade_senha);

        // Inicializa handler
        this.errorHandler = new ErrorHandler(this, this);

        // Inicializa (possível) email
        if (this.getIntent() != null) {
            // A non-empty emailmobilicidade extra pre-fills the email and locks the field, so only
            // the password can be typed.
            this.emailField.setText(this.getIntent().getStringExtra("emailmobilicidade"));

            if (this.emailField.getText().length() > 0) {
                this.emailField.setEnabled(false);
            }
        }
    }

    /**
     * Asks every request still held to cancel, drops the references, and closes the spinner before
     * the activity is torn down.
     */
    @Override
    public final void onDestroy() {
        if (this.loginTask != null) {
            this.loginTask.cancelRequest();
            this.loginTask = null;
        }

        if (this.passwordRecoveryTask != null) {
            this.passwordRecoveryTask.cancelRequest();
            this.passwordRecoveryTask = null;
        }

        if (this.linkAccountTask != null) {
            this.linkAccountTask.cancelRequest();
            this.linkAccountTask = null;
        }

        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * This runs on every return to the screen, so the tracked name can switch once a cookie has
     * been saved.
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

    /**
     * Logs the request and opens the forgot-password dialog pre-filled with whatever is in the
     * email field, even when it is empty.
     */
    public void recuperarSenha(final View v) {
        final Bundle params = new Bundle();
        params.putString("categoria", this.truncateText(this.getString(R.string.ga_parceiro_estacionamento)));
        this.analytics.logEvent("recuperar_senha", params);

        final EsqueciMinhaSenhaMobilicidadeDialogFragment dialog = EsqueciMinhaSenhaMobilicidadeDialogFragment.newInstance();
        dialog.setEmail(this.emailField.getText().toString());
        dialog.show(this.getSupportFragmentManager(), "EsqueciMinhaSenhaMobilicidadeDialogFragment");
    }
}
