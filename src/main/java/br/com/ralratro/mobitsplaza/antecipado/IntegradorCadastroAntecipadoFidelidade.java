/*
 * Fidelity variant of the early-registration flow. It reads its app id and secret from resources,
 * sends no campaign id, posts to the fidelity URL and passes screen index 102 when the user must
 * create an account first. An expired session (-401) is handled here: the user is logged out, and
 * a non-cancelable dialog's OK button reaches tratarSessaoExpirada on the host activity. Every
 * other error goes to the base alert.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import app.api.request.ApiTask;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.parking.ui.DialogActionListener2;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.navigation.AccountPrefs;

import app.ui3.BaseActivity;

public class IntegradorCadastroAntecipadoFidelidade extends IntegradorCadastroAntecipado {
    public IntegradorCadastroAntecipadoFidelidade(BaseActivity activity) {
        super(activity);
    }

    @Override
    public int escolherFonte() {
        return 102;
    }


    @Override
    public String getAppId() {
        return activity.getString(R.string.antecipado_fidelidade_app_id);
    }

    @Override
    public String getAppSecret() {
        return activity.getString(R.string.antecipado_fidelidade_app_secret);
    }

    @Override
    public String getUrl() {
        return "/api/v1/ralsavan/fidelidade/registrar.json";
    }

    @Override
    public String getCampaignID() {
        // A null campaignId is put into the parameter map as it is.
        return null;
    }

    @Override
    public void conexaoRetornouComErro(ApiTask conexao) {
        boolean sessaoExpirada = (conexao.error.getCodigo() == -401);

        if (sessaoExpirada) {
            AccountPrefs.logout(activity);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, new DialogActionListener2(5, this));
            // Non-cancelable, so back or an outside tap cannot skip the expiry handling.
            builder.setCancelable(false);
            builder.show();
        } else {
            super.conexaoRetornouComErro(conexao);
        }
    }

    /**
     * The OK button on the expiry dialog calls tratarSessaoExpirada on the host activity.
     */
    private void handleSessaoExpiradaClick(DialogInterface dialog, int id) {
        this.activity.tratarSessaoExpirada(activity);
    }

    // chamado pelo listener do botão do diálogo de sessão expirada
    public static void onSessaoExpiradaClick(IntegradorCadastroAntecipadoFidelidade integrador, DialogInterface dialog, int id) {
        integrador.handleSessaoExpiradaClick(dialog, id);
    }
}
