/*
 * Displays a payment receipt for a Linkc parking ticket from an ExtratoLinkcItem passed under
 * "recibo_linkc". onCreate binds the views and fills them from the item. It hides the exit-date,
 * payment-date and CPF/CNPJ rows when their data is unusable or empty, and shows the invoice
 * button only when a link exists. When a Linkc listener is registered and the receipt reports
 * success, ReciboLinkcRunnable is run with this activity. abrirNotaFiscal takes a View, as an XML
 * click handler does, and opens the invoice link.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.parking.model.ExtratoLinkcItem;
import app.parking.ui.BaseActivity;
import app.parking.ui.ReciboLinkcRunnable;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.util.CurrencyFormatter;

import java.text.ParseException;

import app.util.DateFormatter;

import app.analytics.Analytics;

public class ReciboLinkcActivity extends BaseActivity
{
    public TextView numeroTicketText,valorPagoText,dataEntradaText,cpfCnpjText,rpsText;
    public Button nfseQrButton;
    /**
     * Set in onCreate from the Intent and read again by abrirNotaFiscal for the invoice link.
     */
    public ExtratoLinkcItem recibo;
    public ImageView poweredByImage;
    public LinearLayout cpfCnpjLayout, dataSaidaAteLayout, dataPagamentoLayout;
    public TextView dataSaidaAteText, dataPagamentoText;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mb_recibo_linkc);

        setupToolbar(R.string.mb_actionbar_comprovante);

        numeroTicketText = (TextView) findViewById(R.id.recibo_numero_ticket);
        valorPagoText = (TextView) findViewById(R.id.recibo_valor_pago);
        dataEntradaText = (TextView) findViewById(R.id.recibo_data_entrada);
        cpfCnpjText = (TextView) findViewById(R.id.recibo_cpf_cnpj);
        rpsText = (TextView) findViewById(R.id.recibo_rps);
        nfseQrButton = (Button) findViewById(R.id.btn_recibo_nfse_qr_code);
        poweredByImage = (ImageView) findViewById(R.id.poweredbyView);

        // If the framework does not ask to hide it, the powered-by image keeps the visibility
        // given in the layout.
        if (MBFrameworkEstacionamento.getInstance(this).deveEsconderPoweredBy())
            poweredByImage.setVisibility(View.GONE);

        dataSaidaAteLayout = (LinearLayout) findViewById(R.id.recibo_data_saida_ate_layout);
        dataSaidaAteText = (TextView) findViewById(R.id.recibo_data_saida_ate);
        dataPagamentoLayout = (LinearLayout) findViewById(R.id.recibo_data_pagamento_layout);
        dataPagamentoText = (TextView) findViewById(R.id.recibo_data_pagamento);

        LinearLayout rpsLayout = (LinearLayout) findViewById(R.id.wrapper_recibo_rps);
        cpfCnpjLayout = (LinearLayout) findViewById(R.id.wrapper_recibo_cpf_cnpj);

        Intent i = getIntent();

        if (i != null)
        {

            recibo = i.getParcelableExtra("recibo_linkc");

            // preencher dados da tela

            numeroTicketText.setText(recibo.numeroTicket);

            // valorPago is text, so Double.parseDouble turns it into the number CurrencyFormatter
            // needs; for example "12.50" becomes 12.5. Text that is not a number throws
            // NumberFormatException.
            valorPagoText.setText(CurrencyFormatter.format(Double.parseDouble(recibo.valorPago)));

            try
            {
                dataEntradaText.setText(DateFormatter.format(recibo.dataEntrada));
            }
            catch(ParseException e)
            {
                Log.e("ReciboLinkcActivity", "preencherDados: formato de data incorreto", e);
                throw new NullPointerException();
            }

            // The exit limit and the payment date are optional. A parse failure is logged and only
            // hides that row, and the rest of the screen is still filled.
            try
            {
                dataSaidaAteText.setText(DateFormatter.format(recibo.dataSaidaAte));
            }
            catch( ParseException e )
            {
                Log.e( "ReciboLinkcActivity", "preencherDados: formato de data incorreto", e );
                dataSaidaAteLayout.setVisibility( View.GONE );
            }

            try
            {
                dataPagamentoText.setText(DateFormatter.format(recibo.dataPagamento));
            }
            catch( ParseException e )
            {
                Log.e( "ReciboLinkcActivity", "preencherDados: formato de data incorreto", e );
                dataPagamentoLayout.setVisibility( View.GONE );
            }

            // An empty string hides the whole CPF/CNPJ wrapper, including its label. Otherwise the
            // document number is shown as it is.
            if( recibo.cpfCnpj.equals("") )
                cpfCnpjLayout.setVisibility( View.GONE );
            else
                cpfCnpjText.setText(recibo.cpfCnpj);

            String linkNFC = recibo.linkNFC;
            // The invoice button appears only when there is a non-empty link for abrirNotaFiscal
            // to open.
            if (linkNFC != null && !linkNFC.isEmpty())
                nfseQrButton.setVisibility(View.VISIBLE);
            else
                nfseQrButton.setVisibility(View.GONE);

            rpsText.setText(recibo.rps);

            // ReciboLinkcRunnable runs only when a listener is registered and the receipt is
            // marked sucesso. Called here on the main thread, runOnUiThread runs it at once, still
            // inside onCreate.
            if (MBFrameworkEstacionamento.getInstance(this).getLinkcListener() != null && recibo.sucesso)
                runOnUiThread(new ReciboLinkcRunnable(this));
        }
    }

    /**
     * Records the invoice-view event, then opens ExibirSiteActivity with the receipt's linkNFC
     * under the "url" key.
     */
    public void abrirNotaFiscal(View v)
    {
        Analytics.trackEvent(this, getString(R.string.mb_ga_extrato),getString(R.string.mb_ga_ver_nota_fiscal), null, null,null);

        Intent intent = new Intent(this,ExibirSiteActivity.class);
        intent.putExtra("url",recibo.linkNFC);
        startActivity(intent);
    }

    /**
     * Screen tracking sits in onResume, so each return to the receipt is counted, not only its
     * creation.
     */
    @Override
    public final void onResume() {

        super.onResume();

        Analytics.trackScreen(this, R.string.mb_ga_extrato,
                R.string.mb_fb_sw_recibo_pagamento_estacionamento);
    }
}
