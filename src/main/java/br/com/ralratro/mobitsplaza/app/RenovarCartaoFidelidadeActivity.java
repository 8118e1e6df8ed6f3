/*
 * Loyalty card renewal screen: the user picks a period from a spinner filled from a string array,
 * and onClickRenovar parses its leading number as months, shows a blocking progress dialog, logs
 * an analytics event and starts a RenewCardRequest. One of the two callbacks then closes the
 * dialog, logs the outcome with the same month count and shows a non-cancelable alert. On success,
 * OK finishes the screen; on error, OK finishes only for code -401, returning RESULT_CANCELED with
 * sessaoExpirada set.
 */
package br.com.ralratro.mobitsplaza.app;

import app.api.request.ApiTask;
import app.api.request.RequestListener;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import app.ui3.BaseActivity;

import promotions.RenewCardRequest;

import app.analytics.Analytics;

/**
 * Tela de Renovação de cartão. Requer usuário logado
 *
 */
public class RenovarCartaoFidelidadeActivity extends BaseActivity implements RequestListener {

    // UI
    public Spinner renewalSpinner;
    /**
     * Created in onClickRenovar just before the request starts; both request callbacks dismiss it,
     * so they rely on the request having been started from that method.
     */
    public ProgressDialog progressDialog;
    /**
     * Month count parsed from the chosen option, kept so the completion events report the same
     * item as the send event.
     */
    public int selectedMonths;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renovar_cartao_fidelidade);

        renewalSpinner = (Spinner) findViewById(R.id.renovacao_cartao_spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.renovar_cartao_spinner_opcoes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        renewalSpinner.setAdapter(adapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Analytics.trackScreen(this,
                getString(R.string.ga_renovar_cartao_fidelidade));
    }

    @Override
    public final void conexaoRetornouComSucesso(ApiTask servico) {
        if ( progressDialog.isShowing() )
            progressDialog.dismiss();

        // Success and failure are logged under the same event name; only the sucesso value tells
        // them apart.
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_renovacao_cartao_fid)));
        params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
        params.putString("item", truncateText(Integer.toString(selectedMonths)));
        analytics.logEvent("enviar_item_concluido", params);

        // The request result is cast to String and shown as the alert text unchanged.
        final String sucessoMessage = (String) servico.getResult();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle( R.string.solicitacao_titulo );
        builder.setMessage(sucessoMessage);
        builder.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which) {
                finish();
            }
        });
        // Not cancelable, so the only way out is the OK button, which closes the screen.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public final void conexaoRetornouComErro(final ApiTask servico) {
        if ( progressDialog.isShowing() )
            progressDialog.dismiss();

        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_renovacao_cartao_fid)));
        params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
        params.putString("item", truncateText(Integer.toString(selectedMonths)));
        analytics.logEvent("enviar_item_concluido", params);

        final String erroMessage = servico.error.getMessage();

        final AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( R.string.erro );
        builder.setMessage(erroMessage);
        // For any code other than -401 the button only closes the alert, leaving the form open to
        // try again.
        builder.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which) {
                // -401: sessão expirada
                if ( servico.error.getCode() == -401 ) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("sessaoExpirada", true);
                    // The caller receives RESULT_CANCELED with sessaoExpirada set to true in the
                    // result intent.
                    setResult(RESULT_CANCELED, returnIntent);
                    finish();
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Método chamado quando o botão "Renovar Cartão" é pressionado
     * @param view Botão clicado
     */
    public void onClickRenovar(View view) {
        String selected = renewalSpinner.getSelectedItem().toString();

        // Trata opção vazia
        try {
            // Takes the text before the first space, so an option such as "12 meses" gives 12; an
            // option without a leading integer throws and is rejected below without sending
            // anything.
            selectedMonths = Integer.parseInt(selected.split(" ")[0]);
        } catch (NumberFormatException ex) {
            // Duration 0 is Snackbar's long duration.
            Snackbar.make(findViewById(R.id.renovar_cartao_fidelidade_layout), R.string.renovar_cartao_preencher, 0).show();
            return;
        }

        // Indeterminate and non-cancelable, so it blocks input until one of the callbacks
        // dismisses it.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
        progressDialog.setCancelable(false);

        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_renovacao_cartao_fid)));
        params.putString("item", truncateText(Integer.toString(selectedMonths)));
        analytics.logEvent("enviar_item", params);

        // The activity, as a RequestListener, is handed to the request together with the
        // Application.
        RenewCardRequest request = new RenewCardRequest(this, getApplication());
        // period carries the month count parsed above.
        request.period = selectedMonths;
        request.start();
    }

}
