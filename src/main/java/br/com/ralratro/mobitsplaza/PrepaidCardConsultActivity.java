/*
 * Screen for looking up a prepaid parking card: the number comes from typing or from a barcode
 * scan, and consultarCartao sends it with the stored client uuid in a ParkingCardRequest. The
 * request reports back through conexaoRetornouComSucesso, which opens the recharge screen with the
 * returned card balance, or conexaoRetornouComErro, which shows an error alert. A progress dialog
 * stays up from the start of each query until a callback or onDestroy closes it. Users without a
 * stored cookie are sent to registration first, and cancelling it closes this screen.
 */
package br.com.ralratro.mobitsplaza;

import app.ui3.BaseActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.BarcodeActivity;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.RecarregarCartaoEstacionamentoActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.api.request.ApiTask;
import app.api.request.ParkingCardRequest;
import app.api.request.RequestListener;
import app.model2.CardBalance;
import app.navigation.AccountPrefs;
import app.navigation.AlertDialogs;
import app.parking.event.ParcelableItem;

public final
class PrepaidCardConsultActivity extends BaseActivity implements RequestListener {

    /**
     * Card number of the current query, set from the input field or from a scanned barcode before
     * consultarCartao runs.
     */
    public String numero;

    public ProgressDialog progresso;

    /**
     * The request in flight, kept so onDestroy can cancel it.
     */
    public ParkingCardRequest consultaRequest;

    /* region Controls */
    public EditText numeroInput;
    /* endregion */

    public final void consultarCartao() {
        // The progress dialog goes up before the request and is closed by either result callback.
        this.progresso = ProgressDialog.show(this, null, this.getString(R.string.consultando), true);

        final String numero = this.numero;

        final SharedPreferences preferences = this.getSharedPreferences("cliente", Activity.MODE_PRIVATE);

        String uuid = "";

        JSONObject json;

        // If no stored client object exists or it is not valid JSON, an empty object is used
        // instead.
        try {
            String temp = preferences.getString("cliente_objeto", "");
            json = new JSONObject(temp);
        } catch (JSONException ex) {
            json = new JSONObject();
        }

        // Without a "uuid" entry the exception is ignored and uuid stays empty, so the request is
        // still sent.
        try {
            uuid = json.getString("uuid");
        } catch (JSONException ex) {

        }

        // The result arrives through conexaoRetornouComSucesso or conexaoRetornouComErro on this
        // activity, unless onDestroy has cancelled it.
        this.consultaRequest = new ParkingCardRequest(this, numero, uuid);
        this.consultaRequest.start();
    }

    /* region Event Handlers */
    public void consultarCartaoPrePago(View view) {
        Bundle data = new Bundle();
        data.putString("categoria", this.truncateText(this.getString(R.string.ga_cartao_estacionamento)));
        this.analytics.logEvent("consultar_item_iniciado", data);

        // Only an empty field blocks the query; e.g. a number of two spaces has length 2 and is
        // sent as is.
        boolean aptoParaExecutar = true;
        this.numero = this.numeroInput.getText().toString();

        if (this.numero.length() == 0) {
            AlertDialogs.showErrorDialog(this, R.string.preencha_numero_cartao);
            aptoParaExecutar = false;
        }

        if (aptoParaExecutar) {
            consultarCartao();
        }
    }

    public void escanearCartaoPrePago(View view) {
        Bundle data = new Bundle();
        data.putString("categoria", this.truncateText(this.getString(R.string.ga_cartao_estacionamento)));
        this.analytics.logEvent("escanear_item", data);

        Intent intent = new Intent(this, BarcodeActivity.class);

        intent.putExtra("AutoFocus", true);

        intent.putExtra("UseFlash", false);
        intent.putExtra("BarcodeFormat", 1775);
        intent.putExtra("BarcodeMessage", this.getString(R.string.ep_aponte_camera_barcode_cartao_pre_pago));
        // Request code 1005 routes the scan result to the barcode branch of onActivityResult.
        startActivityForResult(intent, 1005);
    }
    // endregion


    // region Overrides
    @Override
    public final void conexaoRetornouComErro(ApiTask aRequest) {
        // The progress dialog set in consultarCartao is closed before any alert is shown.
        if (progresso.isShowing()) {
            progresso.dismiss();
        }

        String msgErro = this.getString(R.string.erro_conexao_consultar_cartao);

        // For error code -422 the server's own message replaces the generic connection text;
        // analytics logs the error message in every case.
        if (aRequest.error.getCode() == -422) {
            msgErro = aRequest.error.getMessage();
        }

        // região de analytics
        Bundle data = new Bundle();
        data.putString("categoria", this.truncateText(this.getString(R.string.ga_cartao_estacionamento)));
        data.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_nao)));
        data.putString("mensagem", this.truncateText(aRequest.error.getMessage()));
        this.analytics.logEvent("consultar_item_concluido", data);
        // fim da região de analytics

        // região alerta de erro
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.titulo_alerta_erro);
        builder.setMessage(msgErro);
        // A null listener makes OK just close the alert.
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
        // fim da região alerta de erro
    }

    @Override
    public final void conexaoRetornouComSucesso(ApiTask task) {
        if (this.progresso.isShowing()) {
            this.progresso.dismiss();
        }

        // região de analytics
        Bundle data = new Bundle();
        data.putString("categoria", this.truncateText(this.getString(R.string.ga_cartao_estacionamento)));
        data.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_sim)));
        this.analytics.logEvent("consultar_item_concluido", data);
        // fim da região de analytics

        CardBalance cartao = (CardBalance) task.getResult();

        // região de navegação
        Intent intent = new Intent(this, RalratroPlazaApplication.screenFactory.createActivity(RecarregarCartaoEstacionamentoActivity.class).getClass());
        // The balance travels under "cartao_pre_pago", the same key RechargeReceiptActivity reads.
        intent.putExtra("cartao_pre_pago", cartao);
        // The recharge screen is started and then the input is cleared, so returning shows an
        // empty field.
        startActivity(intent);
        // fim da região de navegação

        this.numeroInput.setText("");
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1005) {
            // the barcode screen reports its result with code 0
            if (resultCode == 0) {
                // Without result data nothing is read and no query runs.
                if (data != null) {
                    ParcelableItem result = data.getParcelableExtra("Barcode");
                    // The scanned name becomes both the query number and the visible field text,
                    // and the query runs at once.
                    this.numero = result.name;
                    this.numeroInput.setText(result.name);
                    consultarCartao();
                }
            }
        } else if (requestCode == 4000) {
            // Leaving registration cancelled closes this screen; a RESULT_OK keeps it open.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.consulta_cartao_pre_pago_wps);

        this.numeroInput = (EditText) this.findViewById(R.id.cartao_pre_pago_wps_edit_text);

        String cookie = AccountPrefs.getCookie(this);

        // With no stored cookie the user is sent to registration; its result arrives on request
        // code 4000.
        if (cookie.equalsIgnoreCase("")) {
            Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(CadastrarContaActivity.class).getClass());
            intent.putExtra("index_tela", 110);
            startActivityForResult(intent, 4000);
        }
    }

    @Override
    public void onDestroy() {
        // The pending request is cancelled and dropped before the activity goes away.
        if (this.consultaRequest != null) {
            this.consultaRequest.cancelRequest();
            this.consultaRequest = null;
        }
        // Dismissing a still-showing dialog avoids leaking its window past the activity's
        // destruction.
        if (this.progresso != null && this.progresso.isShowing()) {
            this.progresso.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Screen tracking runs on each resume.
        Analytics.trackScreen(this, this.getString(R.string.ga_consulta_cartao_estacionamento));
    }
    // endregion

}
