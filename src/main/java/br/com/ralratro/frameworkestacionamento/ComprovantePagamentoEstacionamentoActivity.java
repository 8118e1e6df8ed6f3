package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.parking.model.ParkingTicket;
import app.parking.ui.BaseActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.util.CurrencyFormatter;
import app.util.DateFormatter;

import app.analytics.Analytics;

/**
 * Receipt shown right after a WPS ticket was paid by card in PagarTicketWPSActivity. The paid
 * ticket comes in the "ticket" extra, already updated from the payment answer: payment date, exit
 * limit and the gateway's receipt text ("comprovante").
 */
public class ComprovantePagamentoEstacionamentoActivity extends BaseActivity
{
    public ParkingTicket ticket;
    public TextView localPagamentoText,
            numeroTicketText,
            valorPagoText,
            dataEntradaText,
            dataPagamentoText,
            saidaLiberadaText,
            comprovanteText;
    public ImageView poweredByImage;

    @Override
    public final void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.mb_comprovante_pagamento_estacionamento );

        setupToolbar( R.string.mb_actionbar_comprovante );

        localPagamentoText = findViewById( R.id.comprovante_local_pagamento );
        numeroTicketText = findViewById( R.id.comprovante_numero_ticket );
        valorPagoText = findViewById( R.id.comprovante_valor_pago );
        dataEntradaText = findViewById( R.id.comprovante_data_entrada );
        dataPagamentoText = findViewById( R.id.comprovante_data_pagamento );
        saidaLiberadaText = findViewById( R.id.comprovante_saida_liberada );
        comprovanteText = findViewById( R.id.comprovante_texto );
        poweredByImage = findViewById( R.id.poweredbyView );

        if ( MBFrameworkEstacionamento.getInstance( this ).deveEsconderPoweredBy() )
            poweredByImage.setVisibility( View.GONE );

        Intent i = getIntent();
        if ( i != null )
            ticket = i.getParcelableExtra( "ticket" );

        if ( ticket == null )
            return;

        if ( MBFrameworkEstacionamento.getInstance( this ).getMBGaragemWPS() != null )
            localPagamentoText.setText( getString( R.string.mb_pagamento_realizado_em, MBFrameworkEstacionamento.getInstance( this ).getMBGaragemWPS().getNome() ) );

        numeroTicketText.setText( ticket.ticketNumber );
        // What was charged: the tariff left to pay when the payment was made.
        valorPagoText.setText( CurrencyFormatter.format( ticket.getAmountToPay() ) );
        dataEntradaText.setText( DateFormatter.format( ticket.entryDate, DateFormatter.DISPLAY_DATE_TIME_PATTERN ) );
        dataPagamentoText.setText( DateFormatter.format( ticket.paymentDate, DateFormatter.DISPLAY_DATE_TIME_PATTERN ) );

        // The payment answer's exit limit (dataHoraSaida); a parcelled ticket without one carries the time 0.
        if ( ticket.exitDate != null && ticket.exitDate.getTime() != 0 )
            saidaLiberadaText.setText( getString( R.string.mb_pagamento_saida_ate, DateFormatter.format( ticket.exitDate, DateFormatter.DISPLAY_DATE_TIME_PATTERN ) ) );
        else
            saidaLiberadaText.setVisibility( View.GONE );

        // The receipt text is the gateway's own, shown as received.
        if ( ticket.receipt != null && !ticket.receipt.isEmpty() )
            comprovanteText.setText( ticket.receipt );
        else
            comprovanteText.setVisibility( View.GONE );

        // As in ReciboWPSActivity after a successful payment, the host app is told the receipt
        // was shown.
        if ( MBFrameworkEstacionamento.getInstance( this ).getWPSListener() != null )
            MBFrameworkEstacionamento.getInstance( this ).getWPSListener().sucessoAoExibirComprovante( this );
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        Analytics.trackScreen( this, R.string.mb_ga_pagar_estacionamento,
                R.string.mb_fb_sw_recibo_pagamento_estacionamento );
    }
}
