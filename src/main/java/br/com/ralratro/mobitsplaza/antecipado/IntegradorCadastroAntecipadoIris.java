/*
 * Shares the fidelity URL and screen index 102 with the fidelity variant, and reads its campaign
 * id from resources. Both the -401 branch and the success path are overridden. On -401 the session
 * is logged out, and a non-cancelable dialog sends its OK click to tratarSessaoExpirada on the
 * host activity. On success the saved Customer and mapaParams are passed on through
 * IntegradorAntecipado.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import app.api.request.ApiTask;

import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import app.model2.Customer;

import app.navigation.AccountPrefs;

import java.lang.reflect.InvocationTargetException;

import app.ui3.SwitchDialogListener;
import app.ui3.BaseActivity;

/**
 * Iris variant: it uses its own credentials and a campaign id. It hands off through iniciarIris
 * instead of iniciarRalsavan.
 */
public class IntegradorCadastroAntecipadoIris extends IntegradorCadastroAntecipado {

    public IntegradorCadastroAntecipadoIris(BaseActivity activity) {
        super(activity);
    }


    @Override
    public String getAppId() {
        return activity.getString(R.string.antecipado_app_iris_id);
    }

    @Override
    public String getAppSecret() {
        return activity.getString(R.string.antecipado_app_iris_secret);
    }

    @Override
    public String getUrl() {
        // Same endpoint as the fidelity variant, so the two differ in credentials, campaign and
        // final hand-off, not in the registration request.
        return "/api/v1/ralsavan/fidelidade/registrar.json";
    }

    @Override
    public String getCampaignID() {
        return activity.getString(R.string.antecipado_app_iris_campaignid);
    }

    @Override
    public void conexaoRetornouComErro(ApiTask conexao) {
        boolean sessaoExpirada = (conexao.error.getCodigo() == -401);

        if (sessaoExpirada) {
            AccountPrefs.logout(activity);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, new SwitchDialogListener(3, this));
            builder.setCancelable(false);
            builder.show();
        } else {
            super.conexaoRetornouComErro(conexao);
        }
    }

    @Override
    public void conexaoRetornouComSucesso(ApiTask conexao) {
        // Repeats the base success path with iniciarIris in place of iniciarRalsavan; the customer
        // is saved before mapaParams reads the user data.
        esconderCarregando();

        ((Customer) conexao.getResult()).save(activity);

        try {
            IntegradorAntecipado.iniciarIris(activity, mapaParams());
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // Reflection failures are logged and shown as a short snackbar rather than thrown.
            Log.e(TAG, "iniciarAntecipado: ", e);
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.erro_conexao_inesperado, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public int escolherFonte() {
        return 102;
    }

    /**
     * The OK button on the expiry dialog calls tratarSessaoExpirada on the host activity.
     */
    private void handleSessaoExpiradaClick(DialogInterface dialog, int id) {
        this.activity.tratarSessaoExpirada(activity);
    }

    // chamado pelo listener do botão do diálogo de sessão expirada
    public static void onSessaoExpiradaClick(IntegradorCadastroAntecipadoIris integrador, DialogInterface dialog, int id) {
        integrador.handleSessaoExpiradaClick(dialog, id);
    }
}
