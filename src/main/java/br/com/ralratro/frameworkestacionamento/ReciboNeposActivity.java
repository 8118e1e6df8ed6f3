/*
 * Renders a Nepos parking payment receipt from an ExtratoNeposItem passed under "recibo_nepos".
 * onCreate binds every view, then fills each field from the item. An empty string hides that
 * field's text or row, and a date that fails to parse hides its row, so only the data the receipt
 * carries is shown. The "comprovante" flag, together with a registered Nepos listener, reveals the
 * payment-success banner and runs ReciboNeposRunnable with this activity. onResume records the
 * screen view for analytics.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.parking.model.ExtratoNeposItem;
import app.parking.ui.BaseActivity;
import app.parking.ui.ReciboNeposRunnable;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.util.CurrencyFormatter;

import java.text.ParseException;

import app.util.DateFormatter;

import app.analytics.Analytics;

public class ReciboNeposActivity extends BaseActivity
{
    public TextView numeroTicketText,valorPagoText,entradaEmText,saidaAteText,pagamentoEmText,valorPagoTotalText,nomeEstabelecimentoText,enderecoEstabelecimentoText,ccmEstabelecimentoText,cnpjEstabelecimentoText,rpsText,serieText,numeroAutorizacaoText;
    public ExtratoNeposItem recibo;
    public ImageView poweredByImage;
    public LinearLayout ccmLayout,cnpjLayout;
    public RelativeLayout rpsLayout,serieLayout,pagamentoEmLayout,entradaEmLayout,saidaAteLayout,valorPagoLayout;
    /**
     * Read from the "comprovante" extra. Together with the Nepos listener it decides whether the
     * success banner and ReciboNeposRunnable appear.
     */
    public boolean isComprovante;

    /**
     * This banner is made visible only in the comprovante case. Otherwise it keeps the visibility
     * given in the layout.
     */
    public LinearLayout sucessoPagamentoWrapper;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mb_recibo_nepos);

        setupToolbar(R.string.mb_actionbar_comprovante);

        numeroTicketText = (TextView) findViewById(R.id.recibo_numero_ticket);
        valorPagoText = (TextView) findViewById(R.id.recibo_valor_pago);
        sucessoPagamentoWrapper = (LinearLayout) findViewById(R.id.sucesso_pagamento_wrapper);
        nomeEstabelecimentoText = (TextView) findViewById(R.id.recibo_nepos_nome_estabelecimento);
        enderecoEstabelecimentoText = (TextView) findViewById(R.id.recibo_nepos_endereco_estabelecimento);
        ccmEstabelecimentoText = (TextView) findViewById(R.id.recibo_nepos_ccm_estabelecimento);
        ccmLayout = (LinearLayout) findViewById(R.id.wrapper_recibo_nepos_ccm_estabelecimento);
        cnpjEstabelecimentoText = (TextView) findViewById(R.id.recibo_nepos_cnpj_estabelecimento);
        cnpjLayout = (LinearLayout) findViewById(R.id.wrapper_recibo_nepos_cnpj_estabelecimento);
        rpsText = (TextView) findViewById(R.id.recibo_nepos_rps);
        rpsLayout = (RelativeLayout) findViewById(R.id.wrapper_recibo_nepos_rps);
        serieText = (TextView) findViewById(R.id.recibo_nepos_serie);
        serieLayout = (RelativeLayout) findViewById(R.id.wrapper_recibo_nepos_serie);
        pagamentoEmText = (TextView) findViewById(R.id.recibo_nepos_pagamento_em);
        pagamentoEmLayout = (RelativeLayout) findViewById(R.id.wrapper_recibo_nepos_pagamento_em);
        entradaEmText = (TextView) findViewById(R.id.recibo_nepos_entrada_em);
        entradaEmLayout = (RelativeLayout) findViewById(R.id.wrapper_recibo_nepos_entrada_em);
        saidaAteText = (TextView) findViewById(R.id.recibo_nepos_saida_ate);
        saidaAteLayout = (RelativeLayout) findViewById(R.id.wrapper_recibo_nepos_saida_ate);
        valorPagoTotalText = (TextView) findViewById(R.id.recibo_nepos_valor_pago);
        valorPagoLayout = (RelativeLayout) findViewById(R.id.wrapper_recibo_nepos_valor_pago);
        numeroAutorizacaoText = (TextView) findViewById(R.id.recibo_nepos_numero_autorizacao);
        poweredByImage = (ImageView) findViewById(R.id.poweredbyView);

        if (MBFrameworkEstacionamento.getInstance(this).deveEsconderPoweredBy())
            poweredByImage.setVisibility(View.GONE);

        Intent i = getIntent();

        if (i != null)
        {

            recibo = i.getParcelableExtra("recibo_nepos");
            // A missing extra reads as false, so the success banner and runnable stay off unless
            // the caller asks for them.
            isComprovante = i.getBooleanExtra("comprovante", false);

            // preencher dados da tela

            numeroTicketText.setText(recibo.numeroTicket);

            // The header amount is always shown, even at zero. The total row further down follows
            // its own rule.
            valorPagoText.setText(CurrencyFormatter.format(Double.parseDouble(recibo.valorPago)));

            // The amount is parsed again to decide whether the total row appears. For example, "0"
            // gives 0.0, which is at most zero, so valorPagoLayout is hidden. A value such as
            // "15.00" fills the total with the CurrencyFormatter text.
            if (Double.parseDouble(recibo.valorPago) <= 0)
                valorPagoLayout.setVisibility(View.GONE);
            else
                valorPagoTotalText.setText(CurrencyFormatter.format(Double.parseDouble(String.valueOf(recibo.valorPago))));

            // The establishment name and address hide only their own TextView. CCM, CNPJ, RPS and
            // serie, further down, hide their whole wrapper together with its label.
            if (recibo.estabelecimento.equals(""))
                nomeEstabelecimentoText.setVisibility(View.GONE);
            else
                nomeEstabelecimentoText.setText(recibo.estabelecimento);

            if (recibo.enderecoEstabelecimento.equals(""))
                enderecoEstabelecimentoText.setVisibility(View.GONE);
            else
                enderecoEstabelecimentoText.setText(recibo.enderecoEstabelecimento);

            if (recibo.ccm.equals(""))
                ccmLayout.setVisibility(View.GONE);
            else
                ccmEstabelecimentoText.setText(recibo.ccm);

            if (recibo.cnpjEstabelecimento.equals(""))
                cnpjLayout.setVisibility(View.GONE);
            else
                cnpjEstabelecimentoText.setText(recibo.cnpjEstabelecimento);

            if (recibo.notaRps.equals(""))
                rpsLayout.setVisibility(View.GONE);
            else
                rpsText.setText(recibo.notaRps);

            if (recibo.notaSerie.equals(""))
                serieLayout.setVisibility(View.GONE);
            else
                serieText.setText(recibo.notaSerie);

            // The authorization number is inserted into the mb_recibo_ntk_numero_autorizacao
            // format string rather than shown raw.
            if (recibo.autorizacao.equals(""))
                numeroAutorizacaoText.setVisibility(View.GONE);
            else
                numeroAutorizacaoText.setText(getString(R.string.mb_recibo_ntk_numero_autorizacao, recibo.autorizacao));

            // Each date is parsed on its own. A failure is logged and hides only that row, so one
            // bad date does not affect the other two.
            try
            {
                pagamentoEmText.setText(DateFormatter.format(recibo.dataPagamento));
            }
            catch (ParseException e)
            {
                Log.e("ReciboNeposActivity", "preencherDados: formato de data incorreto", e);
                pagamentoEmLayout.setVisibility(View.GONE);
            }

            try
            {
                entradaEmText.setText(DateFormatter.format(recibo.dataEntrada));
            }
            catch (ParseException e)
            {
                Log.e("ReciboNeposActivity", "preencherDados: formato de data incorreto", e);
                entradaEmLayout.setVisibility(View.GONE);
            }

            try
            {
                saidaAteText.setText(DateFormatter.format(recibo.dataSaidaAte));
            }
            catch (ParseException e)
            {
                Log.e("ReciboNeposActivity", "preencherDados: formato de data incorreto", e);
                saidaAteLayout.setVisibility(View.GONE);
            }

            // The listener check and the comprovante flag must both hold. The banner is shown
            // before the runnable starts, and runOnUiThread runs it at once because onCreate is
            // already on the main thread.
            if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null && isComprovante)
            {
                sucessoPagamentoWrapper.setVisibility(View.VISIBLE);
                runOnUiThread(new ReciboNeposRunnable(this));
            }
        }
    }

    /**
     * The same screen event as the Linkc receipt is tracked on every resume.
     */
    @Override
    public final void onResume()
    {
        super.onResume();

        Analytics.trackScreen(this, R.string.mb_ga_extrato,
                R.string.mb_fb_sw_recibo_pagamento_estacionamento);
    }
}
