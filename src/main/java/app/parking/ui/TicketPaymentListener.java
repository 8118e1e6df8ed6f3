/*
 * Handles the reply to a request whose result is a list of ExtratoItem records, on the ticket
 * payment screen. On success it closes the screen's progress dialog and looks for an item that
 * matches the current ticket and is still pending. If it finds one, it asks whether to resume that
 * PIX payment; otherwise, as on failure, it shows the screen's error alert with the stored ticket
 * id. It shares state with the activity: it reads and resets the activity's ticket, replaces its
 * dialogo field and opens its PIX payment flow.
 */
package app.parking.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import app.analytics.Analytics;
import app.analytics.ParkingEvent;
import app.api.request.PlanMappings;
import app.parking.model.ExtratoItem;
import app.parking.model.ParkingTicket;
import app.parking.model.PaymentTransaction;
import app.parking.net.BaseRequestTask;
import app.parking.net.TokenListener;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import app.analytics.ParkingEvents;

import java.util.ArrayList;
import java.util.Iterator;

public final class TicketPaymentListener implements TokenListener {

    public final PagarTicketWPSActivity activity;

    /**
     * This value is used only for showErrorAlert; the pending match compares against
     * activity.ticket.ticketNumber, not this field.
     */
    public final String ticketId;

    public TicketPaymentListener(final PagarTicketWPSActivity pagarTicketWPSActivity, final String ticketId) {
        this.activity = pagarTicketWPSActivity;
        this.ticketId = ticketId;
    }


    @Override
    public final void onSuccess(final BaseRequestTask requestTask) {
        PagarTicketWPSActivity pagarTicketWPSActivity = this.activity;
        // The progress dialog is closed before any alert is shown; the null and isShowing checks
        // cover a screen that never opened it or has already closed it.
        final Dialog progressDialog = pagarTicketWPSActivity.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            pagarTicketWPSActivity.progressDialog.dismiss();
        }

        // The result must be an ArrayList of ExtratoItem. An empty list shows the error alert.
        ArrayList extratos = (ArrayList) requestTask.result;
        if (!extratos.isEmpty()) {
            final Iterator iterator = extratos.iterator();

            // Items are checked in list order and the method returns at the first pending match,
            // so later pending items for the same ticket are ignored.
            while (iterator.hasNext()) {
                final ExtratoItem extrato = (ExtratoItem) iterator.next();
                // A pending PIX payment for this ticket: offer to resume it
                if (extrato.ticketNumber.equals(this.activity.ticket.ticketNumber) && extrato.status.equals("PENDING")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    builder.setTitle(R.string.mb_atencao);
                    builder.setMessage(R.string.mb_aviso_pagamento_pix_pendente);
                    // The alert cannot be closed with back or by touching outside it, so the user
                    // must press the positive or the negative button.
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.mb_sim, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialogInterface, final int i) {

                            // Resuming the earlier PIX payment discards any promotion or discount
                            // chosen on this screen. The promotion is cleared, the discount and
                            // paid amounts become zero, and both tariff fields take the pending
                            // item's tariff. For example, if that tariff is 12, tariff and
                            // tariffWithoutDiscount both become 12 and discountValue is 0.
                            ParkingTicket ticket = TicketPaymentListener.this.activity.ticket;
                            ticket.promotion = null;
                            ticket.discountValue = 0;
                            ticket.paidTariff = 0;
                            ticket.tariffWithoutDiscount = ticket.tariff = extrato.tariff;
                            // Clears the coupon stored on the framework's shared instance, since
                            // the ticket now carries no discount.
                            MBFrameworkEstacionamento.getInstance(TicketPaymentListener.this.activity).setCupomEstacionamentoWPSAplicado(null);

                            // The transaction is rebuilt from the pending item's id, PIX QR code
                            // and status, is tied to the same ticket object, and is then passed to
                            // abrirPagamentoPix.
                            PaymentTransaction transacaoRalratroPaySelecionada = new PaymentTransaction();
                            transacaoRalratroPaySelecionada.transactionId = extrato.transactionId;
                            transacaoRalratroPaySelecionada.qrCodePix = extrato.qrcodePix;
                            transacaoRalratroPaySelecionada.status = extrato.status;
                            transacaoRalratroPaySelecionada.ticket = TicketPaymentListener.this.activity.ticket;

                            // The promotion was set to null above on this same ticket object, so
                            // the promotion arguments here evaluate to null. The last argument,
                            // true, marks the positive choice; the negative handler sends false.
                            ParkingEvent event = ParkingEvents.choice(R.string.mb_fb_item_tipo_prosseguir_pagamento_pix_pendente,
                                TicketPaymentListener.this.activity,
                                TicketPaymentListener.this.activity.ticket.ticketNumber,
                                TicketPaymentListener.this.activity.ticket.promotion != null ? String.valueOf(TicketPaymentListener.this.activity.ticket.promotion.getIdPromocao()) : null,
                                MBFrameworkEstacionamento.getInstance(TicketPaymentListener.this.activity).getCupomEstacionamentoWPSAplicado() != null ?
                                    MBFrameworkEstacionamento.getInstance(TicketPaymentListener.this.activity).getCupomEstacionamentoWPSAplicado().getIdCupom() : null,
                                MBFrameworkEstacionamento.getInstance(TicketPaymentListener.this.activity).getPlaca(), true);

                            Analytics.trackEvent(
                                (Context) TicketPaymentListener.this.activity,
                                TicketPaymentListener.this.activity.getString(R.string.mb_ga_pagar_estacionamento),
                                TicketPaymentListener.this.activity.getString(R.string.mb_ga_escolher_opcao_prosseguir_pix_pendente),
                                null,
                                "" + TicketPaymentListener.this.activity.ticket.ticketNumber,
                                MBFrameworkEstacionamento.getInstance(TicketPaymentListener.this.activity).getPlaca(),
                                TicketPaymentListener.this.activity.ticket.promotion != null ? PlanMappings.appendPromocaoId(TicketPaymentListener.this.activity.ticket.promotion, new StringBuilder("")) : null,
                                event);

                            TicketPaymentListener.this.activity.abrirPagamentoPix(transacaoRalratroPaySelecionada);
                        }
                    });

                    builder.setNegativeButton(R.string.mb_nao, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialogInterface, final int i) {
                            ParkingEvent event = ParkingEvents.choice(R.string.mb_fb_item_tipo_prosseguir_pagamento_pix_pendente,
                                TicketPaymentListener.this.activity,
                                TicketPaymentListener.this.activity.ticket.ticketNumber,
                                TicketPaymentListener.this.activity.ticket.promotion != null ? String.valueOf(TicketPaymentListener.this.activity.ticket.promotion.getIdPromocao()) : null,
                                MBFrameworkEstacionamento.getInstance(TicketPaymentListener.this.activity).getCupomEstacionamentoWPSAplicado() != null ?
                                    MBFrameworkEstacionamento.getInstance(TicketPaymentListener.this.activity).getCupomEstacionamentoWPSAplicado().getIdCupom() : null,
                                MBFrameworkEstacionamento.getInstance(TicketPaymentListener.this.activity).getPlaca(), false
                            );

                            Analytics.trackEvent(
                                (Context) TicketPaymentListener.this.activity,
                                TicketPaymentListener.this.activity.getString(R.string.mb_ga_pagar_estacionamento),
                                TicketPaymentListener.this.activity.getString(R.string.mb_ga_escolher_opcao_nao_prosseguir_pix_pendente),
                                null,
                                "" + TicketPaymentListener.this.activity.ticket.ticketNumber,
                                MBFrameworkEstacionamento.getInstance(TicketPaymentListener.this.activity).getPlaca(),
                                TicketPaymentListener.this.activity.ticket.promotion != null ? PlanMappings.appendPromocaoId(TicketPaymentListener.this.activity.ticket.promotion, new StringBuilder("")) : null,
                                event);

                            // The negative path only logs the refusal and closes the alert: the
                            // ticket, its discount and the coupon stay as they were, and no
                            // payment screen opens.
                            TicketPaymentListener.this.activity.dialogo.dismiss();
                        }
                    });
                    // The alert is stored in the activity's dialogo field, which the negative
                    // handler later dismisses; returning right after showing it skips the error
                    // alert below.
                    this.activity.dialogo = builder.create();
                    this.activity.dialogo.show();
                    return;
                }
            }
        }

        // Reached when no item is PENDING for this ticket, or the list is empty.
        this.activity.showErrorAlert(this.activity, this.ticketId);
    }

    /**
     * A failed request ends like a list with no pending payment: the progress dialog
     * closes and the error alert is shown.
     */
    @Override
    public final void onFailure(final BaseRequestTask requestTask) {
        PagarTicketWPSActivity pagarTicketWPSActivity = this.activity;
        Dialog progressDialog = pagarTicketWPSActivity.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            pagarTicketWPSActivity.progressDialog.dismiss();
        }

        this.activity.showErrorAlert(this.activity, this.ticketId);
    }
}
