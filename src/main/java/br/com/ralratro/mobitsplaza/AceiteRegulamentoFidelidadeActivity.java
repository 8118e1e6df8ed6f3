/*
 * Shows the loyalty program rules page in a WebView and reports to the caller, through the
 * activity result, whether the user accepted. When started with "autenticado" true, accepting
 * sends a MultiModeRequest with the session cookie, and the two listener callbacks then either
 * save the returned Customer and finish with RESULT_OK, or handle the error. When not
 * authenticated, accepting finishes with RESULT_OK at once. Back and refuse both go through
 * finishCancelled. Every outcome logs an analytics event.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.MultiModeRequest;
import app.api.request.RequestListener;
import app.model2.Customer;
import app.navigation.AccountPrefs;
import app.ui3.BaseActivity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.InflateException;
import android.view.View;
import android.webkit.WebView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import app.analytics.Analytics;
import androidx.appcompat.app.AlertDialog;

public class AceiteRegulamentoFidelidadeActivity extends BaseActivity implements RequestListener {
    /**
     * Held so onDestroy can cancel a request that is still running.
     */
    public MultiModeRequest connection;
    /**
     * Created only in aceitarTermo; both callbacks call isShowing() on it without a null check, so
     * they rely on aceitarTermo having run first.
     */
    public ProgressDialog progressDialog;
    public boolean authenticated = false;

    public WebView webView;
    /**
     * Lets the anonymous dialog listener pass the activity, since inside that listener "this" is
     * the listener.
     */
    public AceiteRegulamentoFidelidadeActivity self = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A failed layout inflation whose message mentions "XML" gets an error dialog that
        // finishes the screen on OK; any other InflateException is rethrown.
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.aceite_regulamento_fidelidade);

            Intent intent = getIntent();
            if (intent != null) {
                authenticated = intent.getBooleanExtra("autenticado", false);
            }

            String termosURL = RalratroPlazaApplication.getBaseUrl() + "/api/v1/fidelidade/regulamento?plataforma=android";

            webView = (WebView) findViewById(R.id.aceite_regulamento_webview);
            // JavaScript and DOM storage are enabled for the page; overview mode with a wide
            // viewport fits the page to the screen width; pinch zoom is allowed with the on-screen
            // zoom buttons hidden.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setDomStorageEnabled(true);
            // The client loads every followed link in this same WebView instead of handing it to
            // another app.
            webView.setWebViewClient(new LoadingWebViewClient());
            webView.loadUrl(termosURL);
        } catch (InflateException e) {
            // getMessage() can be null, so it is checked before contains().
            if (e.getMessage() != null && e.getMessage().contains("XML")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.erro);
                builder.setCancelable(false);
                String stringErro = getString(R.string.erro_webview);
                builder.setMessage(stringErro);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.show();
            } else {
                throw e;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(this, getString(R.string.ga_aceite_regulamento_fidelidade));
    }

    @Override
    public void onDestroy() {
        // Cancels the request and dismisses a showing dialog before teardown, so no callback or
        // dialog window outlives the activity.
        if (connection != null) {
            connection.cancelRequest();
            connection = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finishCancelled();
    }

    @Override
    public void conexaoRetornouComErro(ApiTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Session expired: logs the user out and returns RESULT_CANCELED with "sessaoExpirada"
        // true. This result is set right away, not when OK is tapped; the OK button only calls
        // tratarSessaoExpirada. The analytics event here is "aceitar_termos_concluido", not
        // "exibir_termos_concluido".
        if (task.error.getCode() == -401) {//Session expired
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    tratarSessaoExpirada(self);
                }
            });
            builder.setCancelable(false);
            builder.show();

            Bundle params = new Bundle();
            params.putString("categoria", truncateText(getString(R.string.ga_fidelidade)));
            params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
            Analytics.logEvent(params, "aceitar_termos_concluido");

            AccountPrefs.logout(this);

            Intent retorno = new Intent();
            retorno.putExtra("sessaoExpirada", true);
            setResult(RESULT_CANCELED, retorno);
        } else {
            // Any other error only shows a snackbar, and the screen stays open so the user can
            // press accept again.
            View v = findViewById(R.id.aceite_regulamento_fidelidade_layout);
            Snackbar.make(v, R.string.erro_conexao_fidelidade, Snackbar.LENGTH_SHORT).show();
            Bundle params = new Bundle();
            params.putString("categoria", truncateText(getString(R.string.ga_fidelidade)));
            params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
            Analytics.logEvent(params, "exibir_termos_concluido");
        }
    }

    @Override
    public void conexaoRetornouComSucesso(ApiTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_fidelidade)));
        params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
        Analytics.logEvent(params, "exibir_termos_concluido");

        ((Customer) task.getResult()).save(this);

        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Only an authenticated user's acceptance goes to the server. The activity is the request's
     * listener, so the outcome arrives through conexaoRetornouComErro or
     * conexaoRetornouComSucesso.
     */
    public void aceitarTermo(View v) {
        if (authenticated) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
            // Cannot be cancelled by the user, so only a callback or onDestroy removes it.
            progressDialog.setCancelable(false);

            connection = new MultiModeRequest(this, AccountPrefs.getCookie(this), 0);
            connection.start();
        } else {
            Bundle params = new Bundle();
            params.putString("categoria", truncateText(getString(R.string.ga_fidelidade)));
            params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
            Analytics.logEvent(params, "exibir_termos_concluido");

            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    public void recusarTermo(View v) {
        finishCancelled();
    }

    /**
     * Shared by back and refuse: logs a "no" event, then returns RESULT_CANCELED with
     * "aceiteRegulamento" false.
     */
    public void finishCancelled() {
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_fidelidade)));
        params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
        Analytics.logEvent(params, "exibir_termos_concluido");

        Intent retorno = new Intent();
        retorno.putExtra("aceiteRegulamento", false);
        setResult(RESULT_CANCELED, retorno);

        finish();
    }

}
