package br.com.ralratro.mobitsplaza;

import app.api.request.AccountOrEventRequest;
import app.api.request.ApiTask;
import app.api.request.RequestListener;
import app.model2.Customer;
import app.navigation.AccountPrefs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import app.analytics.Analytics;

/**
 * Terms of use of the mall account. Opened with VERTERMO to only read them (account menu, sign-up
 * form) or with aceitar_termo under request code 6 when the logged-in client's termo_aceito is
 * false (Splash, login, sign-up, account). Accepting posts the acceptance
 * (/api/v1/conta/termos_de_uso/aceitar.json), stores the returned client and finishes with
 * RESULT_OK; back, home or an expired session give RESULT_CANCELED, after which the caller logs
 * the user out.
 */
public class TermoDeUsoRalratroPlazaActivity extends TermoDeUsoActivity implements RequestListener {
    public AccountOrEventRequest acceptRequest;
    public ProgressDialog progressDialog;

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The callers pass no URL: the mall's account terms are served by the mall API.
        if (webView != null && url.equalsIgnoreCase("")) {
            url = RalratroPlazaApplication.getBaseUrl() + "/docs/termos_conta_shopping.html";
            webView.loadUrl(url);
        }
    }

    @Override
    public void aceitarTermo(View v) {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        // Not cancellable, so the acceptance cannot be left half way.
        progressDialog.setCancelable(false);

        // Mode 0 posts the acceptance for the session cookie and returns the updated client.
        acceptRequest = new AccountOrEventRequest(this, AccountPrefs.getCookie(this), 0);
        acceptRequest.start();
    }

    @Override
    public void conexaoRetornouComSucesso(ApiTask task) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        logResult(true);

        // The stored client now has termo_aceito, so the terms gate does not open again.
        ((Customer) task.getResult()).save(this);

        super.aceitarTermo(null);
    }

    @Override
    public void conexaoRetornouComErro(ApiTask task) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        logResult(false);

        if (task.error.getCodigo() == -401) {
            // Expired session: leaving with RESULT_CANCELED makes the caller log the user out.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setResult(Activity.RESULT_CANCELED, new Intent());
                    finish();
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else {
            // Other errors keep the screen open so accepting can be tried again. A 400 carries
            // the server's messages.
            String message = task.error.getCodigo() == -400 ? task.error.getMensagem() : getString(R.string.erro_conexao_inesperado);
            Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
        }
    }

    public final void logResult(boolean sucesso) {
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
        params.putString("sucesso", truncateText(getString(sucesso ? R.string.ga_sucesso_sim : R.string.ga_sucesso_nao)));
        Analytics.logEvent(params, "aceitar_termos_concluido");
    }

    @Override
    public void onDestroy() {
        // A pending acceptance must not call back into a destroyed screen.
        if (acceptRequest != null) {
            acceptRequest.cancelRequest();
            acceptRequest = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
