/*
 * Runs the account sign-in screen with three ways in: email or CPF plus password sent by
 * LoginRequest2, a Facebook login whose new access token starts a FacebookLoginRequest, and
 * partner login screens reached through buttons chosen by manifest metadata. Both server requests
 * report back through the RequestListener callbacks, which share the progressDialog opened just
 * before each request starts. A successful login saves the cookie and customer, then either opens
 * the terms screen with request code 6 or finishes with the cookie returned to the caller as
 * "tokenUsuario". onActivityResult routes child-screen results by request code 1 or 6.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.FacebookLoginRequest;
import app.api.request.LoginRequest2;
import app.api.request.PasswordRecoveryRequest;
import app.api.request.RequestListener;
import app.model2.Customer;
import app.navigation.AccountPrefs;
import app.navigation.ImageBlur;
import app.ui3.BaseActivity;
import br.com.ralratro.mobitsplaza.LoginMobilicidadeActivity;
import br.com.ralratro.mobitsplaza.LoginNtkActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.facebook.FacebookException;
import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.AccessTokenTracker;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import com.facebook.CallbackManager;

import com.facebook.login.LoginManager;

import androidx.core.content.res.ResourcesCompat;

import app.analytics.Analytics;

public class EntrarContaActivity extends BaseActivity implements RequestListener {
    /**
     * Holds the login typed by the user; depending on resources it is set up for email, CPF digits
     * or either.
     */
    public EditText emailInput;
    public EditText senhaInput;
    public ProgressDialog progressDialog;
    public FacebookLoginRequest facebookLoginRequest;
    public PasswordRecoveryRequest recuperarSenhaRequest;
    public LoginRequest2 loginRequest;
    /**
     * Facebook user id taken from the latest access token; passed to the registration screen when
     * the server answers with a customer whose id is 0.
     */
    public String cadastroFacebook;
    /**
     * The activity itself, so the anonymous Facebook callbacks can pass it as a Context, since
     * inside them this is the callback object.
     */
    public EntrarContaActivity activityRef;
    /**
     * At most one of the two payment flags ends up true, because onCreate sets them with an if /
     * else-if on a single metadata value.
     */
    public boolean pagamentoNtk;
    public boolean pagamentoMobilicidade;
    public CallbackManager facebookCallbackManager;
    public AccessTokenTracker accessTokenTracker;
    /**
     * Rebuilt from scratch on each entrar call; holds the empty-field messages joined by newlines.
     */
    public String mensagensErro;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entrar_conta);
        activityRef = this;
        this.pagamentoNtk = false;
        this.pagamentoMobilicidade = false;

        try{
            PackageManager pm = activityRef.getPackageManager();

            // Reads the application's manifest metadata to decide which partner login button, if
            // any, to show.
            ApplicationInfo ai = pm.getApplicationInfo(activityRef.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // A missing PAGAMENTO_DISPONIVEL key falls back to sem_pagamento, which matches
            // neither branch, so both flags stay false; for example, a value equal to
            // R.integer.pagamento_ntk sets only pagamentoNtk.
            int tipoPagamento = bundle.getInt("PAGAMENTO_DISPONIVEL", this.getResources().getInteger(R.integer.sem_pagamento));
            if(tipoPagamento == this.getResources().getInteger(R.integer.pagamento_ntk)){
                this.pagamentoNtk = true;
            } else if(tipoPagamento == this.getResources().getInteger(R.integer.pagamento_mobilicidade)){
                this.pagamentoMobilicidade = true;
            }
        }catch (Exception e) {
            // Any failure here, such as a null metaData bundle when the manifest has no meta-data,
            // leaves both payment flags false and the screen still loads.
            Log.e("EntrarContaActivity", e.getMessage());
        }

        // This manager only delivers Facebook login results if onActivityResult forwards every
        // result to it, which onActivityResult does before checking its own codes.
        facebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

            }

            @Override
            public void onCancel() {
                // A cancelled Facebook login only shows an error snackbar and logs no analytics
                // event, unlike onError.
                Snackbar.make(findViewById(R.id.entrar_conta_layout),
                        R.string.erro_facebook, Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException ex) {
                // Records a failed Facebook login in analytics before showing the same snackbar as
                // a cancel.
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
                bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
                bundle.putString("meio", truncateText(getString(R.string.ga_facebook)));
                analytics.logEvent("login_concluido", bundle);
                Snackbar.make(findViewById(R.id.entrar_conta_layout),
                        R.string.erro_facebook, Snackbar.LENGTH_SHORT).show();
            }
        });

        // The server login for Facebook starts here, when the current token changes, rather than
        // in the login callback above; the logOut in entrarComFacebook sets the token to null,
        // which the null check below ignores.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken accessToken) {
                if (accessToken != null) {
                    String uid = accessToken.getUserId();
                    if (uid != null) {
                        cadastroFacebook = uid;
                        String facebookToken = accessToken.getToken();
                        // A non-cancelable dialog blocks the screen until
                        // conexaoRetornouComSucesso or conexaoRetornouComErro dismisses it.
                        progressDialog = ProgressDialog.show(activityRef, null,
                                getString(R.string.carregando), true);
                        progressDialog.setCancelable(false);

                        // The stored account cookie travels with the request; the push token set
                        // on the next lines comes from getGcmToken.
                        facebookLoginRequest = new FacebookLoginRequest(activityRef, AccountPrefs.getCookie(activityRef));
                        facebookLoginRequest.facebookToken = facebookToken;
                        facebookLoginRequest.token = RalratroPlazaApplication.getGcmToken(activityRef);
                        facebookLoginRequest.start();
                    }
                }
            }
        };

        emailInput = findViewById(R.id.entrar_conta_email);
        senhaInput = findViewById(R.id.entrar_conta_senha);

        try {
            // If the font resource is missing, the exception is swallowed and the field keeps its
            // default typeface.
            senhaInput.setTypeface(ResourcesCompat.getFont(this, R.font.font_primaria));
        } catch (Resources.NotFoundException e){}

        // Masks the typed password; it is applied after the typeface so the custom font is not
        // lost.
        senhaInput.setTransformationMethod(new PasswordTransformationMethod());

        ImageView imageView = findViewById(R.id.entrar_conta_foto_destaque);
        // Decodes the themed background image and blurs it once per creation of the screen.
        Bitmap blurred = ImageBlur.blurBitmap(this,
                        BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.img_fundo_theme));
        imageView.setImageDrawable(new BitmapDrawable(getResources(), blurred));

        // Shows at most one partner button, NTK taking priority, matching the flags set from
        // metadata.
        if(pagamentoNtk){
            findViewById(R.id.entrar_conta_ntk).setVisibility(View.VISIBLE);
        } else if(pagamentoMobilicidade){
            findViewById(R.id.entrar_conta_mobilicidade).setVisibility(View.VISIBLE);
        }

        boolean exibirFacebookLogin = getResources().getBoolean(R.bool.login_facebook_habilitado);

        if(exibirFacebookLogin){
            findViewById(R.id.entrar_conta_facebook).setVisibility(View.VISIBLE);
        }

        // The "ou" separator appears only when at least one alternative to email/password sign-in
        // is visible.
        if(exibirFacebookLogin || pagamentoMobilicidade || pagamentoNtk){
            findViewById(R.id.ou).setVisibility(View.VISIBLE);
        }

        // The email-only setting wins over CPF-only; when neither is set the field accepts email
        // or CPF under a combined hint.
        if(RalratroPlazaApplication.appContext.getResources().getBoolean(R.bool.login_somente_email)){
            emailInput.setHint(R.string.conta_email);
            emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }else if(RalratroPlazaApplication.isLoginCpfOnly()){
            emailInput.setHint(R.string.conta_cpf);
            emailInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }else{
            emailInput.setHint(R.string.conta_email_ou_cpf);
            emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

    }

    @Override
    public final void onDestroy() {
        // Cancels every pending request so none reports back to a destroyed activity, and clears
        // the references.
        if(facebookLoginRequest != null) {
            facebookLoginRequest.cancelRequest();
            facebookLoginRequest = null;
        }

        if(recuperarSenhaRequest != null) {
            recuperarSenhaRequest.cancelRequest();
            recuperarSenhaRequest = null;
        }

        if(loginRequest != null) {
            loginRequest.cancelRequest();
            loginRequest = null;
        }

        // Dismisses the blocking dialog so it does not leak past the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
        // Stops the Facebook token tracker so token changes no longer start server logins for this
        // finished screen.
        if (accessTokenTracker.isTracking()) {
            accessTokenTracker.stopTracking();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Analytics.trackScreen(this, getString(R.string.ga_login_conta));
    }

    @Override
    public final void onPause() {
        // Hides the soft keyboard of whatever view has focus before the screen goes to the
        // background; with no focused view there is nothing to hide.
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if(getWindow().getCurrentFocus() != null){
            imm.hideSoftInputFromWindow(getWindow()
                    .getCurrentFocus().getApplicationWindowToken(), 0);
        }

        super.onPause();
    }

    public void recuperarSenha(View view) {
        // Opens the forgotten-password dialog as a fragment tagged with its class name.
        EsqueciSenhaDialogFragment dialogFragment =
                EsqueciSenhaDialogFragment.newInstance();
        dialogFragment.show(getSupportFragmentManager(), "EsqueciSenhaDialogFragment");
    }

    /**
     * Validates both fields before sending; with both empty, for example, one snackbar shows the
     * email message and the password message on two lines and no request is made.
     */
    public void entrar(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_email)));
        analytics.logEvent("login_iniciado", bundle);
        final boolean isEmailVazio;
        final boolean isSenhaVazia;

        mensagensErro = "";

        if (emailInput.length() == 0) {
            isEmailVazio = true;
            if (!mensagensErro.equalsIgnoreCase("")) {
                mensagensErro += "\n";
            }
            mensagensErro += getString(R.string.email_vazio);
        } else {
            isEmailVazio = false;
        }

        if (senhaInput.length() == 0) {
            isSenhaVazia = true;
            if (!mensagensErro.equalsIgnoreCase("")) {
                mensagensErro += "\n";
            }
            mensagensErro += getString(R.string.senha_vazio);
        } else {
            isSenhaVazia = false;
        }

        // Stops here before any dialog or request exists, so the callbacks never run for an
        // invalid form.
        if (isEmailVazio || isSenhaVazia) {
            Snackbar.make(findViewById(R.id.entrar_conta_layout),
                    mensagensErro, Snackbar.LENGTH_SHORT).show();
            return;
        }

        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progressDialog.setCancelable(false);

        // Sends the stored cookie with the credentials; the result arrives in
        // conexaoRetornouComSucesso or conexaoRetornouComErro.
        loginRequest = new LoginRequest2(this, AccountPrefs.getCookie(this));
        loginRequest.login = emailInput.getText().toString();
        loginRequest.senha = senhaInput.getText().toString();
        loginRequest.branchKey = RalratroPlazaApplication.getGcmToken(this);
        loginRequest.start();
    }

    public void entrarComFacebook(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_facebook)));
        analytics.logEvent("login", bundle);
        // encerra a sessão anterior do Facebook antes de um novo login
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.logOut();
        // Asks for the public_profile and email permissions; the SDK result comes back through
        // onActivityResult to facebookCallbackManager, and a new token reaches the tracker set up
        // in onCreate.
        LoginManager.getInstance().logIn(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * Only records the analytics event; no login is started from this method.
     */
    public void entrarComGoogle(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_google)));
        analytics.logEvent("login", bundle);
    }

    public void entrarComMobilicidade(View view){
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
        bundle.putString("meio", truncateText(getString(R.string.ga_parceiro)));
        analytics.logEvent("sign_up", bundle);
        // Opens the partner login with request code 1; if that screen returns RESULT_OK, this
        // screen finishes with the stored cookie.
        Intent mobilicidadeIntent = new Intent(getApplicationContext(),
                RalratroPlazaApplication.screenFactory.createActivity(LoginMobilicidadeActivity.class).getClass());
        startActivityForResult(mobilicidadeIntent, 1);
    }

    public void entrarComNTK(View view){
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
        bundle.putString("meio", truncateText(getString(R.string.ga_parceiro)));
        analytics.logEvent("sign_up", bundle);
        // Same flow as entrarComMobilicidade, opening the NTK login with request code 1.
        Intent ntkIntent = new Intent(getApplicationContext(),
                RalratroPlazaApplication.screenFactory.createActivity(LoginNtkActivity.class).getClass());
        startActivityForResult(ntkIntent, 1);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is forwarded to the Facebook manager first, whatever its request code.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, intent);

        // Code 1 is shared by the partner logins and the two registration screens; a result other
        // than RESULT_OK leaves the user on this screen.
        if(requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Intent data = new Intent();
                data.putExtra("tokenUsuario", AccountPrefs.getCookie(this));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }else if(requestCode == 6){
            if(resultCode == Activity.RESULT_OK){
                finishWithToken();
            } else {
                AccountPrefs.logout(EntrarContaActivity.this);
                Intent destaque = new Intent(getApplicationContext(),
                        RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class).getClass());
                destaque.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(destaque);
            }
        }
    }

    /**
     * Turns off the exibirMenuPular flag in the app preferences, then returns the stored cookie to
     * the caller and closes the screen.
     */
    public final void finishWithToken(){
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.shared_pref_prefix),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("exibirMenuPular", false);
        editor.apply();

        Intent data = new Intent();
        data.putExtra("tokenUsuario", AccountPrefs.getCookie(EntrarContaActivity.this));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public final void conexaoRetornouComErro(ApiTask task) {
        // Assumes a request started from this screen opened progressDialog before it reported
        // back.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // A -401 from the email login means wrong credentials: the password is cleared and a
        // non-cancelable warning must be acknowledged.
        if (task instanceof LoginRequest2 && task.error.getCode() == -401) {
            senhaInput.setText("");
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_usuario_senha_invalido);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setCancelable(false);
            builder.show();
            return;
        } else if (task instanceof PasswordRecoveryRequest && task.error.getCode() == -404) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.erro);
            builder.setMessage(R.string.nova_senha_erro);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
            return;
        }

        String erroMsg = task.error.getMessage();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.erro);
        // Falls back to a generic connection error when the server message is empty.
        builder.setMessage(erroMsg.isEmpty() ? getString(R.string.erro_conexao_conta) : erroMsg);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();

    }

    @Override
    public final void conexaoRetornouComSucesso(ApiTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Password recovery returns a String, which is shown as the dialog text and logged as a
        // successful recovery.
        if (task instanceof PasswordRecoveryRequest) {
            String serverResponse = (String) task.getResult();
            Bundle bundle = new Bundle();
            bundle.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
            bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
            analytics.logEvent("recuperar_senha_concluido", bundle);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(serverResponse);
            builder.setNeutralButton(android.R.string.ok, null);
            builder.create().show();
        } else {
            // Both login requests return a Customer, so the cast is done once for the two branches
            // below.
            Customer mobilidadeCustomer = (Customer) task.getResult();
            if (task instanceof LoginRequest2) {
                // Status 203 means the account needs more data: the raw response body is handed to
                // the registration-completion screen with request code 1.
                if (task.statusCode == 203) {
                    String consultaUsuarioMobilidadeBody =
                            ((LoginRequest2) task).responseBody2;
                    Intent intent = new Intent(getApplicationContext(),
                            RalratroPlazaApplication.screenFactory.createActivity(CompletarCadastroContaActivity.class).getClass());
                    intent.putExtra("DADOS_CLIENTE_JSON", consultaUsuarioMobilidadeBody);
                    startActivityForResult(intent, 1);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncateText(getString(R.string.ga_email)));
                    bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
                    analytics.logEvent("login_concluido", bundle);
                    // The login is saved before showTermoIfNotAccepted runs, because that check
                    // does nothing unless AccountPrefs reports a logged-in user.
                    AccountPrefs.saveLogin(this, task.cookie);
                    mobilidadeCustomer.save(this);
                    if (!showTermoIfNotAccepted()) {
                        finishWithToken();
                    }
                }
            } else if (task instanceof FacebookLoginRequest) {
                // The customer is saved even when its id is 0; an id of 0 sends the user to
                // registration with the Facebook user id instead of logging in.
                mobilidadeCustomer.save(this);
                if (mobilidadeCustomer.getId() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncateText(getString(R.string.ga_email)));
                    bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
                    analytics.logEvent("login_concluido", bundle);
                    AccountPrefs.saveLogin(this, task.cookie);
                    if(!showTermoIfNotAccepted()){
                        finishWithToken();
                    }
                } else {
                    Intent intent2 = new Intent(getApplicationContext(),
                            RalratroPlazaApplication.screenFactory.createActivity(CadastroContaActivity.class).getClass());
                    intent2.putExtra("cadastro_facebook",
                            cadastroFacebook);
                    startActivityForResult(intent2, 1);
                }
            }
        }
    }

    /**
     * Returns true only when it has opened the terms screen with request code 6, so the caller
     * must not finish yet. It reads the "cliente_objeto" JSON from the "cliente" preferences:
     * {"termo_aceito":true} returns false, while missing JSON, unparseable JSON or a missing key
     * leaves termoNaoAceito true and shows the terms. A user who is not logged in always gets
     * false.
     */
    public final boolean showTermoIfNotAccepted(){
        boolean termoNaoAceito = true;
        if(AccountPrefs.isLoggedIn(this)){
            // o usuário que ainda não aceitou o termo terá que aceitá-lo
            SharedPreferences mSharedPreferences = getSharedPreferences(
                    "cliente", Context.MODE_PRIVATE);

            String clienteJson = mSharedPreferences.
                    getString("cliente_objeto", "");
            JSONObject clienteObj;

            try {
                clienteObj = new JSONObject(clienteJson);
            } catch (JSONException e) {
                clienteObj = new JSONObject();
            }

            try {
                termoNaoAceito = !clienteObj.getBoolean("termo_aceito");
            } catch (JSONException e) {
                // será redirecionado para a tela de termo
            }

            if(termoNaoAceito){
                Intent intent = new Intent(getApplicationContext(),
                        RalratroPlazaApplication.screenFactory.createActivity(TermoDeUsoRalratroPlazaActivity.class).getClass());
                intent.putExtra("aceitar_termo", true);
                startActivityForResult(intent, 6);
                return true;
            }
        }
        return false;
    }
}
