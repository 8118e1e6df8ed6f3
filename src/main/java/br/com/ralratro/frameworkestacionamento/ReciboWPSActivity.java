/*
 * Shows a WPS parking payment receipt from an ExtratoItem passed under "recibo", optionally topped
 * by a payment-success banner. onCreate binds the views, then reads the "sucesso" flag and the
 * "saida_ate" exit limit in epoch milliseconds. On success it shows the banner with the garage
 * name and exit limit and notifies the WPS listener. It then fills the amounts, dates and document
 * numbers. Optional fields go through setTextOrHide, which shows a row only for non-empty text.
 * abrirNotaFiscal opens the invoice link in ExibirSiteActivity.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.parking.model.ExtratoItem;
import app.parking.ui.BaseActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.Date;

import app.util.DateFormatter;

import app.analytics.Analytics;

public class ReciboWPSActivity extends BaseActivity
{

    /**
     * Sets the text and makes the row visible only when value is non-null and non-empty. Otherwise
     * the row is hidden, even if the layout shows it by default; for example, an nsu of "" hides
     * nsuLayout.
     */
    public static void setTextOrHide( final String value, final TextView tv, final LinearLayout l )
    {

        if( value != null && !value.isEmpty() )
        {
            tv.setText( value );
            l.setVisibility( View.VISIBLE );
        }
        else
            l.setVisibility( View.GONE );
    }

    public TextView numeroTicketText,
            valorPagoText,
            dataEntradaText,
            cpfCnpjText,
            dataPagamentoText,
            valorOriginalText,
            valorDescontoText,
            cnpjEstabelecimentoText,
            rpsText,
            nfseNumeroText,
            nsuText,
            codAutorizacaoText,
            codVerificacaoText;
    public Button qrCodeButton;
    /**
     * Set in onCreate and read again by abrirNotaFiscal for the invoice link.
     */
    public ExtratoItem recibo;
    public ImageView poweredByImage;
    public LinearLayout descontoLayout, rpsLayout, nfseNumeroLayout, nsuLayout, codVerificacaoLayout, codAutorizacaoLayout, cpfCnpjLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mb_recibo_wps);

        setupToolbar(R.string.mb_actionbar_comprovante);

        numeroTicketText = findViewById( R.id.recibo_numero_ticket );
        valorPagoText = findViewById( R.id.recibo_valor_pago );
        dataEntradaText = findViewById( R.id.recibo_data_entrada );
        dataPagamentoText = findViewById( R.id.recibo_data_pagamento );
        cnpjEstabelecimentoText = findViewById( R.id.recibo_cnpj_estabelecimento );
        cpfCnpjText = findViewById( R.id.recibo_cpf_cnpj );
        rpsText = findViewById( R.id.recibo_rps );
        valorOriginalText = findViewById( R.id.recibo_valor_original );
        valorDescontoText = findViewById( R.id.recibo_valor_desconto );
        nfseNumeroText = findViewById( R.id.recibo_nfse_numero );
        nsuText = findViewById( R.id.recibo_nsu );
        codAutorizacaoText = findViewById( R.id.recibo_cod_autorizacao );
        codVerificacaoText = findViewById( R.id.recibo_nfse_cod_verificacao );
        qrCodeButton = (Button) findViewById(R.id.btn_recibo_nfse_qr_code);
        poweredByImage = (ImageView) findViewById(R.id.poweredbyView);

        if (MBFrameworkEstacionamento.getInstance(this).deveEsconderPoweredBy())
            poweredByImage.setVisibility(View.GONE);

        descontoLayout = (LinearLayout) findViewById(R.id.wrapper_desconto);
        rpsLayout = findViewById( R.id.wrapper_recibo_rps );
        cpfCnpjLayout = (LinearLayout) findViewById(R.id.wrapper_recibo_cpf_cnpj);
        nfseNumeroLayout = findViewById( R.id.wrapper_recibo_nfse_numero );
        nsuLayout = findViewById( R.id.wrapper_recibo_nsu );
        codAutorizacaoLayout = findViewById( R.id.wrapper_recibo_cod_autorizacao );
        codVerificacaoLayout = findViewById( R.id.wrapper_recibo_nfse_cod_verificacao );

        Intent i = getIntent();

        if ( i != null )
        {
            recibo = i.getParcelableExtra("recibo");
            final boolean success = i.getBooleanExtra( "sucesso", false );
            // The default of 0 stands for an absent value. In that case the exit-limit line is
            // hidden instead of showing the time for millisecond 0.
            final long saidaAte = i.getLongExtra( "saida_ate", 0 );

            if( success )
            {

                findViewById( R.id.sucesso_pagamento ).setVisibility( View.VISIBLE );
                // On success the framework must return a WPS garage, since its getNome is called
                // here without a null check.
                final String nomeLocal = MBFrameworkEstacionamento.getInstance( this ).getMBGaragemWPS().getNome();
                ( ( TextView ) findViewById( R.id.local_pagamento ) ).setText( getString( R.string.mb_pagamento_realizado_em, nomeLocal ) );

                // For a non-zero saidaAte, new Date(saidaAte) is formatted and inserted into
                // mb_pagamento_saida_ate. A value of 0 hides the line instead.
                if( saidaAte != 0 )
                    ( ( TextView ) findViewById( R.id.saida_liberada ) ).setText(
                            getString( R.string.mb_pagamento_saida_ate, DateFormatter.format( new Date( saidaAte ) ) )
                    );
                else
                    ( ( TextView ) findViewById( R.id.saida_liberada ) ).setVisibility( View.GONE );

                // The listener is fetched again inside run, and its null check decides whether
                // sucessoAoExibirComprovante is called with this activity. Because onCreate is on
                // the main thread, the runnable runs immediately.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if( MBFrameworkEstacionamento.getInstance( ReciboWPSActivity.this ).getWPSListener() != null )
                            MBFrameworkEstacionamento.getInstance( ReciboWPSActivity.this ).getWPSListener().sucessoAoExibirComprovante( ReciboWPSActivity.this );
                    }
                });
            }

            // preencher dados da tela
            numeroTicketText.setText( recibo.ticketNumber );

            // For the "isento valor pequeno" payment form, the paid amount always reads as zero,
            // whatever valorPago holds. Otherwise the float valorPago is formatted with two
            // decimals in the default locale; for example, 7.5f gives "R$ 7.50" where the decimal
            // mark is a dot.
            if( recibo.formaPagamento.equals( "isento valor pequeno" ) )
                valorPagoText.setText( String.format( "R$ %s", String.format( "%.02f", 0.0f ) ) );
            else
                valorPagoText.setText( "R$ " + String.format( "%.02f", recibo.valorPago ) );

            dataEntradaText.setText( DateFormatter.format(recibo.dataEntrada ));
            dataPagamentoText.setText( DateFormatter.format(recibo.dataPago ));
            cnpjEstabelecimentoText.setText( recibo.cnpjEstabelecimento );

            // The discount block becomes visible only for a positive discount. Otherwise it keeps
            // the visibility given in the layout.
            if( recibo.valorDesconto > 0 )
            {

                // The original price is rebuilt as paid plus discount. For example, valorPago 8.00
                // plus valorDesconto 2.00 shows an original price of 10.00.
                final float valorOriginal = recibo.valorPago + recibo.valorDesconto;

                // For the exempt payment form, the discount shown is discount plus paid, which
                // equals the original price while the paid line reads 0.00. For example, a
                // discount of 1.50 and a payment of 0.50 show R$ 2.00 as both the discount and the
                // original.
                if( recibo.formaPagamento.equals( "isento valor pequeno" ) )
                    this.valorDescontoText.setText( String.format( "R$ %s", String.format( "%.02f", recibo.valorDesconto + recibo.valorPago ) ) );
                else
                    this.valorDescontoText.setText( "R$ " + String.format( "%.02f", recibo.valorDesconto ) );

                this.valorOriginalText.setText( "R$ " + String.format( "%.02f", valorOriginal ) );
                this.descontoLayout.setVisibility( View.VISIBLE );
            }

            final String docinho = recibo.cpf;
            // A cpf of "0" is treated like a missing one and hides the row, as null and empty
            // values do.
            if( docinho == null || docinho.isEmpty() || "0".equals( recibo.cpf ) )
                cpfCnpjLayout.setVisibility( View.GONE );
            else
            {
                this.cpfCnpjText.setText( recibo.cpf );
                cpfCnpjLayout.setVisibility( View.VISIBLE );
            }

            // These five optional document fields each show or hide their own row independently.
            setTextOrHide( recibo.rps, rpsText, rpsLayout );
            setTextOrHide( recibo.autorizacao, codAutorizacaoText, codAutorizacaoLayout );
            setTextOrHide( recibo.codigoVerificacao, codVerificacaoText, codVerificacaoLayout );
            setTextOrHide( recibo.numeroNfse, nfseNumeroText, nfseNumeroLayout );
            setTextOrHide( recibo.nsu, nsuText, nsuLayout );

            final String linkNFC = recibo.linkNFC;
            // The QR-code button appears only when there is a non-empty link for abrirNotaFiscal
            // to open.
            if (linkNFC != null && !linkNFC.isEmpty())
                qrCodeButton.setVisibility(View.VISIBLE);
            else
                qrCodeButton.setVisibility(View.GONE);

        }
    }

    /**
     * Records the invoice-view event, then opens ExibirSiteActivity with recibo.linkNFC under the
     * "url" key.
     */
    public void abrirNotaFiscal(View v)
    {
        Analytics.trackEvent(this, getString(R.string.mb_ga_extrato),getString(R.string.mb_ga_ver_nota_fiscal), null, null,null);

        Intent intent = new Intent(this,ExibirSiteActivity.class);
        intent.putExtra("url",recibo.linkNFC);
        startActivity(intent);
    }

    @Override
    public final void onResume()
    {

        super.onResume();

        Analytics.trackScreen(this, R.string.mb_ga_extrato,
                R.string.mb_fb_sw_recibo_pagamento_estacionamento);
    }

}
