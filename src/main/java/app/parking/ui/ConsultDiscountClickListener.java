/*
 * Records that the user started a simple parking discount check, then starts it. A press builds an
 * event with the promotion id and, when known, the ticket number. It sends that event with the
 * screen's tracking labels, and only then calls the fragment's consultation method. It reads the
 * fragment's promocao and ticket fields, so both must be set before the button is pressed.
 */
package app.parking.ui;

import android.view.View;

import app.analytics.Analytics;
import app.analytics.ParkingEvent;
import app.api.request.PlanMappings;
import br.com.ralratro.frameworkestacionamento.PromocaoDetalhesFragment;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class ConsultDiscountClickListener implements View.OnClickListener {

    public final PromocaoDetalhesFragment fragment;

    public ConsultDiscountClickListener(final PromocaoDetalhesFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onClick(final View view) {
        ParkingEvent builder = new ParkingEvent(
            this.fragment.requireContext(),
            "consultar_item_iniciado",
            R.string.mb_fb_cat_desconto_estacionamento);
        builder.itemType(R.string.mb_fb_item_tipo_desconto_simples);
        builder.promotion(String.valueOf(this.fragment.promocao.getIdPromocao()));

        // The ticket number is optional here: without it the event carries no ticket, while
        // trackEvent still receives the null value.
        if (this.fragment.ticket.ticketNumber != null) {
            builder.ticket(this.fragment.ticket.ticketNumber);
        }

        Analytics.trackEvent(this.fragment.getActivity(),
            this.fragment.getString(R.string.mb_ga_promocao),
            this.fragment.getString(R.string.mb_ga_consultar_desconto_simples),
            this.fragment.promocao.getTitulo(),
            this.fragment.ticket.ticketNumber,
            null,
            PlanMappings.appendPromocaoId(this.fragment.promocao, new StringBuilder("")),
            builder);

        this.fragment.iniciarConsulta();
    }
}
