/*
 * Displays a Linkc parking receipt passed as the "recibo_linkc" extra. onCreate looks up the views
 * and fills the ticket number, paid value, three dates, CPF/CNPJ and RPS number. It hides the row
 * of any date that fails to parse and the CPF/CNPJ row when that value is empty. When the
 * "pagamento_linkc" extra is true it also shows the rating dialog, and onResume reports a receipt
 * or a statement screen name depending on whether the ticket is valid.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.ParkingTicket;
import app.navigation.AppVersionChecker;
import app.ui3.BaseActivity;

import app.util.DateFormatter;
import app.analytics.Analytics;

import java.text.ParseException;
import java.util.Locale;

/**
 * Activity para exibição do comprovante de estacionamento Linkc
 */
public class ReciboLinkcActivity extends BaseActivity {

    // Objeto com os dados do recibo do estacionamento
    public ParkingTicket recibo;

    /**
     * Assigned in onCreate from R.layout.recibo_linkc; each LinearLayout wraps its matching text
     * view so the whole row can be hidden.
     */
    public TextView textNumeroTicket;
    public TextView textValorPago;
    public LinearLayout layoutDataEntrada;
    public TextView textDataEntrada;
    public LinearLayout layoutDataSaidaAte;
    public TextView textDataSaidaAte;
    public LinearLayout layoutDataPagamento;
    public TextView textDataPagamento;
    public LinearLayout layoutCpfCnpj;
    public TextView textCpfCnpj;
    public TextView textRps;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recibo_linkc);

        // ID's dos dados do recibo
        textNumeroTicket = (TextView) findViewById(R.id.recibo_numero_ticket);
        textValorPago = (TextView) findViewById(R.id.recibo_valor_pago);

        //Data de Entrada
        layoutDataEntrada = (LinearLayout) findViewById(R.id.recibo_data_entrada_layout);
        textDataEntrada = (TextView) findViewById(R.id.recibo_data_entrada);

        //Data de Saída Até
        layoutDataSaidaAte = (LinearLayout) findViewById(R.id.recibo_data_saida_ate_layout);
        textDataSaidaAte = (TextView) findViewById(R.id.recibo_data_saida_ate);

        //Data do Pagamento
        layoutDataPagamento = (LinearLayout) findViewById(R.id.recibo_data_pagamento_layout);
        textDataPagamento = (TextView) findViewById(R.id.recibo_data_pagamento);

        // CPF/CNPJ
        layoutCpfCnpj = (LinearLayout) findViewById(R.id.recibo_cpf_cnpj_wrapper);
        textCpfCnpj = (TextView) findViewById(R.id.recibo_cpf_cnpj);

        textRps = (TextView) findViewById(R.id.recibo_rps);

        boolean isPagamento = false;

        // Preencher o objeto com os dados do comprovante
        Intent intent = getIntent();
        if(intent != null) {
            recibo = intent.getParcelableExtra("recibo_linkc");
            isPagamento = intent.getBooleanExtra("pagamento_linkc", false);

            // Preencher todos os dados...
            textNumeroTicket.setText(recibo.ticket);
            // paidValue is a numeric string parsed as a double and printed with two decimals in
            // the default locale, so "12.5" becomes "R$ 12.50" in English or "R$ 12,50" in
            // Portuguese.
            textValorPago.setText(String.format(Locale.getDefault(), "R$ %.02f", Double.parseDouble(recibo.paidValue)));

            // Data de Entrada
            try
            {
                // Each date has its own try, so one unparseable value hides only its row and the
                // other dates still show.
                textDataEntrada.setText(DateFormatter.format(recibo.entryDateTime));
            }
            catch (ParseException ex)
            {
                Log.e("ReciboLinkcActivity", "preencherDados: formato de data incorreto", ex);

                layoutDataEntrada.setVisibility(View.GONE);
            }

            try
            {
                textDataSaidaAte.setText(DateFormatter.format(recibo.expiryDateTime));
            }
            catch (ParseException ex)
            {
                Log.e("ReciboLinkcActivity", "preencherDados: formato de data incorreto", ex);

                layoutDataSaidaAte.setVisibility(View.GONE);
            }

            try
            {
                textDataPagamento.setText(DateFormatter.format(recibo.registerDateTime));
            }
            catch (ParseException ex)
            {
                Log.e("ReciboLinkcActivity", "preencherDados: formato de data incorreto", ex);

                layoutDataPagamento.setVisibility(View.GONE);
            }

            // CPF/CNPJ
            if(recibo.extra.equals(""))
            {
                layoutCpfCnpj.setVisibility(View.GONE);
            }
            else
            {
                textCpfCnpj.setText(recibo.extra);
            }

            textRps.setText(recibo.rpsNumber);
        }

        // isPagamento stays false when there is no intent, so the rating dialog appears only when
        // the caller set the payment flag.
        if (isPagamento) {
            AppVersionChecker.showRatingDialog(this);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        String screenName = null;
        // recibo is the one read in onCreate; a valid ticket reports the receipt screen name, an
        // invalid one the statement screen name.
        if (recibo.valid) {
            // ticket válido renderizado
            screenName = getApplication().getString(R.string.ga_comprovante_estacionamento);
        } else {
            // extrato renderizado
            screenName = getApplication().getString(R.string.ga_extrato);
        }

        Analytics.trackScreen(this, screenName);
    }
}
