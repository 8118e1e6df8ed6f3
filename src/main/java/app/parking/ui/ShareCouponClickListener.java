/*
 * Logs that the user is sending a receipt for a parking discount, then opens the promotion details
 * fragment's coupon reader. Unlike the discount-check listener, it adds the ticket number to the
 * event without a null check. The analytics call comes first, so the event is sent before the
 * reader opens.
 */
package app.parking.ui;

import android.view.View;

import app.analytics.Analytics;
import app.analytics.ParkingEvent;
import app.api.request.PlanMappings;
import br.com.ralratro.frameworkestacionamento.PromocaoDetalhesFragment;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class ShareCouponClickListener implements View.OnClickListener {

    public final PromocaoDetalhesFragment fragment;

    public ShareCouponClickListener(final PromocaoDetalhesFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onClick(final View view) {
            ParkingEvent builder = new ParkingEvent(
                this.fragment.requireContext(),
                "enviar_item",
                R.string.mb_fb_cat_desconto_estacionamento);
            builder.itemType(R.string.mb_fb_item_tipo_nota_fiscal);
            builder.promotion(String.valueOf(this.fragment.promocao.getIdPromocao()));
            // Both fragment.ticket and fragment.promocao must be set before this listener fires.
            builder.ticket(this.fragment.ticket.ticketNumber);

            Analytics.trackEvent(this.fragment.getActivity(),
                this.fragment.getString(R.string.mb_ga_promocao),
                this.fragment.getString(R.string.mb_ga_enviar_cupom_fiscal),
                this.fragment.promocao.getTitulo(),
                this.fragment.ticket.ticketNumber,
                null,
                PlanMappings.appendPromocaoId(this.fragment.promocao, new StringBuilder("")),
                builder);

            this.fragment.abrirLeitorCupom();
    }
}
