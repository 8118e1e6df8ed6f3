/*
 * When the copy button is tapped, this listener records an analytics event and copies the Pix code
 * to the clipboard. The event carries the ticket number, the promotion id if there is one, the
 * applied coupon id and the plate. It then switches the fragment's status area into a "processing
 * payment" state. It reads the fragment's public ticket and view fields directly, so the fragment
 * must bind them before it registers this listener, which PixPaymentFragment.onCreateView does.
 */
package app.parking.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;

import app.analytics.ParkingEvent;

import app.api.request.PlanMappings;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import app.analytics.Analytics;

public final class CopyPixCodeListener implements View.OnClickListener {

    /**
     * Set once in the constructor; supplies the ticket, the context, the strings and the views
     * this listener reads and changes.
     */
    public final PixPaymentFragment pixFragment;

    public CopyPixCodeListener(PixPaymentFragment fragment) {
        this.pixFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String ticketNumber = pixFragment.ticket.ticketNumber;

        // Stays null when the ticket has no promotion, so the promotion parameter is left off the
        // event instead of being set to null.
        String promocaoId = null;
        if (pixFragment.ticket.promotion != null) {
            promocaoId = String.valueOf(pixFragment.ticket.promotion.getIdPromocao());
        }

        // Null when no coupon is applied; the coupon parameter is then set with null, unlike the
        // promotion.
        String idCupom = MBFrameworkEstacionamento.getInstance(pixFragment.requireContext()).getCupomEstacionamentoWPSAplicado() != null ?
                MBFrameworkEstacionamento.getInstance(pixFragment.requireContext()).getCupomEstacionamentoWPSAplicado().getIdCupom() :
                null;

        String placa = MBFrameworkEstacionamento.getInstance(pixFragment.requireContext()).getPlaca();

        ParkingEvent params = new ParkingEvent(
                pixFragment.requireContext(),
                "copiar_item",
                R.string.mb_fb_cat_estacionamento);
        params.itemType(R.string.mb_fb_item_tipo_pix);
        params.ticket(ticketNumber);
        if (promocaoId != null) {
            params.promotion(promocaoId);
        }
        params.coupon(idCupom);
        // The value returned by plate() is the event that is tracked below.
        ParkingEvent event = params.plate(placa);

        Analytics.trackEvent(
                pixFragment.requireContext(),
                pixFragment.getString(R.string.mb_ga_pagar_estacionamento),
                pixFragment.getString(R.string.mb_ga_copiar_codigo_pix),
                null,
                "" + pixFragment.ticket.ticketNumber,
                MBFrameworkEstacionamento
                        .getInstance(pixFragment.requireContext())
                        .getPlaca(),
                pixFragment.ticket.promotion != null ? PlanMappings.appendPromocaoId(pixFragment.ticket.promotion, new StringBuilder("")) : null,
                event
        );

        // The clipboard service comes from the host activity; "Pix" is only the clip's label, and
        // the copied text is whatever the code field currently shows.
        ClipboardManager clipboard = (ClipboardManager) pixFragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Pix", pixFragment.pixCodeField.getText());
        clipboard.setPrimaryClip(clip);

        // From API level 33 the system shows its own confirmation when something is copied, so the
        // snackbar is shown only on level 32 and below.
        if (Build.VERSION.SDK_INT <= 32) {
            Snackbar.make(pixFragment.pixCodeField, R.string.mb_aviso_codigo_copiado, Snackbar.LENGTH_SHORT).show();
        }

        // Nothing in this listener reverts these views to their earlier state.
        pixFragment.pixIconView.setVisibility(View.GONE);
        pixFragment.progressBar.setVisibility(View.VISIBLE);
        pixFragment.statusText.setText(R.string.mb_processando_pagamento);
        pixFragment.statusDetailText.setText(R.string.mb_aguarde_processando_pagamento);
    }
}
