/*
 * Screen for deleting the user's account. onCreate composes a description whose coupon and loyalty
 * sentences depend on application flags and manifest metadata. onClickConfirmarExclusao asks for
 * confirmation and gives the OK button to DeleteAccountClickListener. The request reports back
 * through the two RequestListener callbacks, which dismiss the progress dialog and log the
 * outcome: success logs out and finishes with RESULT_OK, and failure shows the server message.
 * onDestroy dismisses the dialog and cancels a pending request.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.DeleteAccountRequest;
import app.api.request.RequestListener;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;

import app.ui3.BaseActivity;
import app.ui3.ConfirmDialogClickListener2;
import app.ui3.DeleteAccountClickListener;
import app.ui3.NoOpClickListener;

import app.navigation.AccountPrefs;

import app.analytics.Analytics;

public class ExcluirContaActivity extends BaseActivity implements RequestListener {

    /**
     * Both callbacks use progressDialog without a null check, so it must be assigned before any
     * request reports back here; onDestroy checks both fields for null.
     */
    public DeleteAccountRequest contaController;
    public ProgressDialog progressDialog;
    public final static int defaultCode = 0;

    @Override
    public void conexaoRetornouComErro(ApiTask controller) {
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        logResult(false);

        // The error code -401 sets the flag handed to the OK button listener together with this
        // activity.
        boolean isUnauthorized = controller.error.getCode() == -401;

        AlertDialog.Builder builder = new AlertDialog.Builder(ExcluirContaActivity.this);
        builder.setTitle(R.string.aviso);
        builder.setMessage(controller.error.getMessage());
        builder.setPositiveButton(android.R.string.ok, new ConfirmDialogClickListener2(this, isUnauthorized, 0));
        // Not cancelable, so the dialog closes only through its OK button.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void conexaoRetornouComSucesso(ApiTask controller) {
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        logResult(true);

        // Logout runs before setResult and finish, so it has completed by the time the caller
        // receives RESULT_OK.
        AccountPrefs.logout(this);

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Registra o resultado da exclusão no Firebase
     */
    public final void logResult(boolean sucesso) {
        final Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
        bundle.putString("sucesso", truncateText(getString(sucesso ? R.string.ga_sucesso_sim : R.string.ga_sucesso_nao)));
        analytics.logEvent("consultar_item_concluido", bundle);
    }

    public void onClickConfirmarExclusao(View view){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.texto_caixa_alerta));
        builder.setTitle(getString(R.string.titulo_caixa_alerta));
        builder.setPositiveButton("OK", new DeleteAccountClickListener(this));
        builder.setNegativeButton(getText(R.string.cancelar), new NoOpClickListener());
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Define layout da activity
        setContentView(R.layout.excluir_conta);

        getResources();
        final boolean possuiCupomInicial = RalratroPlazaApplication.isCouponEnabled();
        final boolean possuiCupomFidelidade = RalratroPlazaApplication.hasLoyaltyProgram() && RalratroPlazaApplication.isLoyaltyCouponEnabled();
        final boolean possuiCupom = possuiCupomInicial || possuiCupomFidelidade;
        // The coupon sentence appears when the initial coupon is enabled, or when the loyalty
        // program exists with its coupon enabled; otherwise an empty string fills that
        // placeholder.
        final String strFidelidadeCupom = (possuiCupom ? getString(R.string.excluir_conta_descricao_cupom) : "");

        boolean hasFidelidade = false;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA
            );
            if (ai.metaData != null) {
                // A missing key gives false, as do absent metadata and a failed package lookup, so
                // the loyalty sentence is then left empty.
                hasFidelidade = ai.metaData.getBoolean(
                        "POSSUI_FIDELIDADE"
                );
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ExcluirContaActivity", "getMetadata: ", e);
        }

        final String strFidelidade = (hasFidelidade ? getString(R.string.excluir_conta_descricao_fidelidade, getString(R.string.nome_programa)) : "");
        // The template receives the mall name and the two optional sentences, which add nothing
        // when empty.
        final String strExclusaoConta = getString(
                R.string.excluir_conta_descricao,
                getString(R.string.nome_extenso_shopping),
                strFidelidadeCupom,
                strFidelidade);
        TextViewCustomFont textView = (TextViewCustomFont) findViewById(R.id.excluir_conta_descricao);
        textView.setText(strExclusaoConta);

    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog window from leaking when the activity is destroyed
        // mid-request.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if (contaController != null){
            contaController.cancelRequest();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(this, getString(R.string.ga_excluir_conta));
    }

}
