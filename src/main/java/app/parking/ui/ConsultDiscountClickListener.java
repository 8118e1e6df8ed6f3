package app.parking.ui;

import android.view.View;

import analytics.Analytics;
import androidx.fragment.app.e0_2;
import app.api.request.PlanMappings;
import br.com.ralratro.frameworkestacionamento.PromocaoEstacionamentoFragment;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

/**
 * Button that starts a simple discount query. It logs the started event, then calls
 * iniciarConsulta.
 */
public final class ConsultDiscountClickListener implements View.OnClickListener {

    public final PromocaoEstacionamentoFragment fragment;

    public ConsultDiscountClickListener(final PromocaoEstacionamentoFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onClick(final View view) {
        e0_2 builder = new e0_2(
            this.fragment.requireContext(),
            "consultar_item_iniciado",
            R.string.mb_fb_cat_desconto_estacionamento);
        builder.b(R.string.mb_fb_item_tipo_desconto_simples);
        builder.c(String.valueOf(this.fragment.promocao.getIdPromocao()));

        // No query has run yet, so the ticket number may be null. It goes into the event only when
        // present, but trackEvent receives it either way.
        if (this.fragment.ticket.ticketNumber != null) {
            builder.e(this.fragment.ticket.ticketNumber);
        }

        Analytics.trackEvent(this.fragment.getActivity(),
            this.fragment.getString(R.string.mb_ga_promocao),
            this.fragment.getString(R.string.mb_ga_consultar_desconto_simples),
            this.fragment.promocao.getTitulo(),
            this.fragment.ticket.ticketNumber,
            null,
            PlanMappings.appendPromocaoId(this.fragment.promocao, new StringBuilder("")),
            builder);

        // The query starts only after tracking has returned.
        this.fragment.iniciarConsulta();
    }
}
