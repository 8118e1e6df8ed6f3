/*
 * Promotion variant, and also the factory's default for any id other than 2 or 3. It posts to the
 * promotion URL with its own credentials, no campaign id and screen index 103. It adds an optional
 * cellphone to the user data. On -401 it logs out and shows a non-cancelable expiry dialog whose
 * OK leads to tratarSessaoExpirada; other errors use the base alert.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import app.api.request.ApiTask;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.parking.ui.ClickDispatcher;

import app.navigation.AccountPrefs;

import java.util.Map;

import app.ui3.BaseActivity;

public class IntegradorCadastroAntecipadoPromocao extends IntegradorCadastroAntecipado {
    /**
     * Optional; set through setCelular and read only by mapaUser.
     */
    private String celular;

    public IntegradorCadastroAntecipadoPromocao(BaseActivity activity) {
        super(activity);
    }


    @Override
    public String getAppId() {
        return activity.getString(R.string.antecipado_app_id);
    }

    @Override
    public String getAppSecret() {
        return activity.getString(R.string.antecipado_app_secret);
    }

    @Override
    public String getUrl() {
        return "/api/v1/ralsavan/promo/registrar.json";
    }

    @Override
    public String getCampaignID() {
        return null;
    }

    @Override
    public void conexaoRetornouComErro(ApiTask conexao) {
        boolean hasException = conexao.error.getCodigo() == -401;

        if (hasException) {
            AccountPrefs.logout(activity);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, new ClickDispatcher(7, this));
            builder.setCancelable(false);
            builder.show();
        } else {
            super.conexaoRetornouComErro(conexao);
        }
    }

    @Override
    public Map<String, Object> mapaUser() {
        // The cellphone is added only when it is set and non-empty, so setCelular must run before
        // the success response builds mapaParams. For example, "11987654321" becomes the
        // "cellphone" entry, while null or "" leaves it out.
        Map<String, Object> map = super.mapaUser();
        if (celular != null && !celular.isEmpty()) {
            map.put("cellphone", celular);
        }
        return map;
    }

    @Override
    public int escolherFonte() {
        return 103;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }


    private void handleSessaoExpiradaClick(DialogInterface dialog, int id) {
        this.activity.tratarSessaoExpirada(activity);
    }

    // chamado pelo listener do botão do diálogo de sessão expirada
    public static void onSessaoExpiradaClick(IntegradorCadastroAntecipadoPromocao integrador, DialogInterface dialog, int id) {
        integrador.handleSessaoExpiradaClick(dialog, id);
    }
}
