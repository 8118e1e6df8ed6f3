/*
 * Hosts a PixPaymentFragment for a Pix payment transaction that arrives as the "transacao_pix"
 * extra and is passed to the fragment with the discount-error flag. Back and the toolbar up button
 * either end the screen at once, when it was opened for a pending transaction, or first ask for
 * confirmation in exitDialog. Each exit returns RESULT_CANCELED with a null receipt and the
 * transaction, and both answers in the dialog are logged to analytics with the ticket, promotion,
 * coupon and plate.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.analytics.ParkingEvent;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.parking.model.PaymentTransaction;
import app.parking.ui.BaseActivity;
import app.parking.ui.PixPaymentFragment;

import app.api.request.PlanMappings;

import androidx.appcompat.app.AlertDialog;

import app.analytics.ParkingEvents;

import app.analytics.Analytics;

public class PagarTicketPixWPSActivity extends BaseActivity {

    public PaymentTransaction pixTransaction;
    /**
     * True when the screen was opened for a pending transaction, and then the exit confirmation is
     * skipped.
     */
    public boolean openPendingTransaction;

    /**
     * Held so the "No" answer and onDestroy can dismiss it.
     */
    public AlertDialog exitDialog;


    public final void showExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.mb_titulo_aviso_pagamento_nao_confirmado);
        builder.setMessage(R.string.mb_aviso_pagamento_nao_confirmado);
        // Not cancelable, so the user must answer yes or no.
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.mb_sim, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {

                // The promotion id and the applied coupon id are sent only when present, null
                // otherwise.
                ParkingEvent analyticsBuilder = ParkingEvents.choice(R.string.mb_fb_item_tipo_sair_pix, PagarTicketPixWPSActivity.this, pixTransaction.ticket.ticketNumber, pixTransaction.ticket.promotion != null ? String.valueOf(pixTransaction.ticket.promotion.getIdPromocao()) : null, MBFrameworkEstacionamento.getInstance(PagarTicketPixWPSActivity.this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(PagarTicketPixWPSActivity.this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null, MBFrameworkEstacionamento.getInstance(PagarTicketPixWPSActivity.this).getPlaca(), true);

                Analytics.trackEvent(PagarTicketPixWPSActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_escolher_opcao_sair), null, "" + pixTransaction.ticket.ticketNumber, MBFrameworkEstacionamento.getInstance(PagarTicketPixWPSActivity.this).getPlaca(), pixTransaction.ticket.promotion != null ? PlanMappings.appendPromocaoId(pixTransaction.ticket.promotion, new StringBuilder("")) : null, analyticsBuilder);
                // Yes leaves the screen, returning the transaction to the caller.
                finishWithResult();
            }
        });

        builder.setNegativeButton(R.string.mb_nao, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                ParkingEvent analyticsBuilder = ParkingEvents.choice(R.string.mb_fb_item_tipo_sair_pix, PagarTicketPixWPSActivity.this, pixTransaction.ticket.ticketNumber, pixTransaction.ticket.promotion != null ? String.valueOf(pixTransaction.ticket.promotion.getIdPromocao()) : null, MBFrameworkEstacionamento.getInstance(PagarTicketPixWPSActivity.this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(PagarTicketPixWPSActivity.this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null, MBFrameworkEstacionamento.getInstance(PagarTicketPixWPSActivity.this).getPlaca(), false);

                Analytics.trackEvent(PagarTicketPixWPSActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_escolher_opcao_nao_sair), null, "" + pixTransaction.ticket.ticketNumber, MBFrameworkEstacionamento.getInstance(PagarTicketPixWPSActivity.this).getPlaca(), pixTransaction.ticket.promotion != null ? PlanMappings.appendPromocaoId(pixTransaction.ticket.promotion, new StringBuilder("")) : null, analyticsBuilder);
                // No keeps the user on the payment screen.
                exitDialog.dismiss();
            }
        });

        exitDialog = builder.create();
        exitDialog.show();
    }


    public final void finishWithResult() {
        Intent returnIntent = new Intent();
        // The null cast picks the Parcelable overload, so callers find the receipt extra present
        // but null.
        returnIntent.putExtra("recibo", (Parcelable) null);
        returnIntent.putExtra("transacao_pix", pixTransaction);
        // The result is canceled even though the transaction is returned, since leaving here does
        // not confirm a payment.
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    public final void onBackPressed() {
        if (openPendingTransaction) {
            finishWithResult();
        } else {
            showExitDialog();
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mb_pagar_ticket_estacionamento_pix_wps);
        setupToolbar(R.string.mb_actionbar_pagamento_pix);

        // A new fragment is built on every create, but it is added only on a first start; after
        // recreation the fragment manager restores the existing one.
        Fragment pixPaymentFragment = new PixPaymentFragment();

        if (getIntent() != null) {
            pixTransaction = getIntent().getExtras().getParcelable("transacao_pix");
            // Both flags default to false when absent.
            openPendingTransaction = getIntent().getExtras().getBoolean("abrirTransacaoPendente", false);
            boolean erroAoAplicarDesconto = getIntent().getExtras().getBoolean("erroAoAplicarDesconto", false);

            if (pixTransaction != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("transacao_pix", pixTransaction);
                bundle.putBoolean("erroAoAplicarDesconto", erroAoAplicarDesconto);
                pixPaymentFragment.setArguments(bundle);
            }
        }

        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager .beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.add(
                    R.id.mb_estacionamento_pix_container_frag, pixPaymentFragment);
            transaction.commit();
        }
    }

    @Override
    public final void onDestroy() {

        // The dialog is closed before the activity goes away, so its window is not left attached.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        if (openPendingTransaction) {
            finishWithResult();
        } else {
            showExitDialog();
        }
        // Returning false leaves finishing to finishWithResult or to the dialog's yes answer.
        return false;
    }
}
