/*
 * Partner-linking screen for a parking partner. Its getters feed string resources to
 * PartnerAuthActivity for texts and analytics, and authorize starts a TermsAcceptRequest behind a
 * blocking progress dialog. The request answers through the RequestListener callbacks. On success
 * the returned customer is saved and the session cookie goes back to the caller as tokenUsuario
 * with RESULT_OK; on failure an alert is shown. progressDialog and linkTask are shared by
 * authorize, both callbacks and onDestroy.
 */
package app.ui3;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.api.request.ApiTask;
import app.api.request.RequestListener;
import app.api.request.TermsAcceptRequest;
import app.model2.Customer;
import app.navigation.AccountPrefs;
import app.parking.ui.ClickDispatcher;
import app.parking.ui.DialogActionListener3;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class NeposLinkActivity extends PartnerAuthActivity implements RequestListener {
    public static final int defaultValue = 0;
    public ProgressDialog progressDialog = null;
    public TermsAcceptRequest linkTask = null;

    @Override
    public String getUrlTermo() {
        return getString(R.string.nepos_termos_de_uso);
    }

    @Override
    public String getSobrenome() {
        return getString(R.string.nepos_parceiro);
    }

    @Override
    public String getNomeParceiro() {
        return getString(R.string.nepos_dados);
    }

    @Override
    public String getNomeTela() {
        return getString(R.string.ga_intervencao_parceiro_estacionamento);
    }

    @Override
    public String getCategoria() {
        return getString(R.string.ga_parceiro_estacionamento);
    }

    @Override
    public String getNomeTitulo() {
        return getString(R.string.nepos_nome);
    }

    @Override
    public String getItemNome() {
        return "";
    }

    /**
     * Both loaders are left empty, so this screen loads no image or extra texts of its own.
     */
    @Override
    public void loadImagem() {
    }

    @Override
    public void loadTextos() {
    }

    @Override
    public int getTelaIndex() {
        return 101;
    }

    @Override
    public void conexaoRetornouComSucesso(ApiTask taskResult) {
        // The guard is needed because progressDialog stays null until authorize runs.
        if(progressDialog != null)
            progressDialog.dismiss();

        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_parceiro_estacionamento)));
        params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
        analytics.logEvent("vinculo_login_concluido", params);
        // The request's result must be a Customer; any other type throws ClassCastException here.
        Customer customer = (Customer) taskResult.getResult();
        customer.save(this);

        Intent data = new Intent();
        // The caller receives the stored session cookie under tokenUsuario, and finish then
        // returns RESULT_OK with this intent.
        data.putExtra("tokenUsuario", AccountPrefs.getCookie(this));
        setResult(RESULT_OK, data);
        this.finish();
    }

    @Override
    public void conexaoRetornouComErro(ApiTask taskResult) {
        if(progressDialog != null)
            progressDialog.dismiss();

        // For code -401 the alert can't be dismissed by back or by touching outside it, and the
        // stored login is cleared right after the alert is shown.
        if (taskResult.error.getCode() == -401)
        {
            AlertDialog.Builder alerta = new AlertDialog.Builder(this);
            alerta.setTitle(R.string.aviso);
            alerta.setMessage(R.string.erro_sessao_expirada);
            alerta.setPositiveButton(android.R.string.ok, new ClickDispatcher(3, this));
            alerta.setCancelable(false);
            alerta.show();
            AccountPrefs.logout(this);
        }
        else
        {
            // Code -409 only adds a failed vinculo_login_concluido event; it then shows the same
            // authorization-error alert as every other code except -401.
            if (taskResult.error.getCode() == -409)
            {
                Bundle params = new Bundle();
                params.putString("categoria", truncateText(getString(R.string.ga_parceiro_estacionamento)));
                params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
                analytics.logEvent("vinculo_login_concluido", params);
            }

            AlertDialog.Builder alerta = new AlertDialog.Builder(this);
            alerta.setMessage(getString(R.string.alerta_erro_autorizacao_nepos));
            alerta.setPositiveButton(getString(R.string.ok), new DialogActionListener3(3));
            alerta.create().show();
        }
    }

    @Override
    public void onDestroy() {
        // The pending request is asked to stop and the dialog is dismissed before super.onDestroy,
        // so neither is left running once the screen is destroyed.
        if (linkTask != null)
            linkTask.cancelRequest();

        if (progressDialog != null)
            progressDialog.dismiss();

        super.onDestroy();
    }

    @Override
    public void authorize() {
        // The indeterminate, non-cancellable dialog blocks the screen until one of the callbacks
        // dismisses it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.autenticando), true);
        progressDialog.setCancelable(false);
        // The request carries the session cookie and the current time in milliseconds.
        linkTask = new TermsAcceptRequest(this, AccountPrefs.getCookie(this), System.currentTimeMillis());
        linkTask.start();
    }

    @Override
    public boolean isCadastroCompleto() {
        // Builds a Customer from this context and reports whether its data is complete.
        final Customer cliente = new Customer(this);
        return cliente.isComplete();
    }
}
