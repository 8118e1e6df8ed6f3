/*
 * Click handler for the promotion details screen. It logs an exibir_termos event with the
 * promotion id and ticket number, then opens ExibirSiteActivity on the promotion's regulation URL
 * with a regulation title.
 */
package app.parking.ui;

import android.content.Intent;
import android.view.View;

import app.analytics.ParkingEvent;

import app.api.request.PlanMappings;

import br.com.ralratro.frameworkestacionamento.ExibirSiteActivity;
import br.com.ralratro.frameworkestacionamento.PromocaoDetalhesFragment;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.analytics.Analytics;

public final class ViewRegulationClickListener implements View.OnClickListener {
    public final PromocaoDetalhesFragment fragment;

    public ViewRegulationClickListener(PromocaoDetalhesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // The promotion id comes from the fragment's promocao field, while the URL below comes
        // from the ticket's own promotion.
        String idPromocao = String.valueOf(fragment.promocao.getIdPromocao());
        String idTicket = fragment.ticket.ticketNumber;

        ParkingEvent b = new ParkingEvent(fragment.requireContext(), "exibir_termos", R.string.mb_fb_cat_desconto_estacionamento) ;
        b.promotion(idPromocao);
        b.ticket(idTicket);

        Analytics.trackEvent(fragment.getActivity(), fragment.getString(R.string.mb_ga_promocao), fragment.getString(R.string.mb_ga_ver_regulamento), null, fragment.ticket.ticketNumber, null, PlanMappings.appendPromocaoId(fragment.promocao, new StringBuilder()), b);

        Intent intent = new Intent(fragment.getActivity(), ExibirSiteActivity.class);
        // The URL is read from ticket.promotion, which must be non-null when this click happens.
        intent.putExtra("url", fragment.ticket.promotion.getRegulamento());
        intent.putExtra("titulo", fragment.getString(R.string.mb_actionbar_regulamento));
        fragment.startActivity(intent);
    }
}
