/*
 * View click handler for parking screens, chosen by kind. Kind 0 tracks and starts a ticket
 * barcode scan, 1 clears the stored plate and queries the ticket again, 2 expands a discount name
 * in the amount-to-pay view, and any other kind delegates to a static handler of a parking
 * fragment.
 */
package app.parking.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.componente.ControleValorAPagarView;
import br.com.ralratro.mobitsplaza.EstacionamentoLinkcFragment;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.analytics.Analytics;
import app.analytics.ParkingEvent;

public final class ParkingViewClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public ParkingViewClickListener(int kind, Object obj) { this.kind = kind; this.target = obj; }
    @Override
    public final void onClick(View view) {
        // As with the other kind-based listeners, the target must be of the class that its kind
        // casts to.
        switch (kind) {
            case 0: {
                TicketConsultFragment consultFragment = (TicketConsultFragment) target;
                ((InputMethodManager) consultFragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                ParkingEvent scanEvent = new ParkingEvent(consultFragment.requireContext(), "escanear_item", R.string.mb_fb_cat_estacionamento);
                scanEvent.itemType(R.string.mb_fb_item_tipo_ticket);
                Analytics.trackEvent(consultFragment.requireContext(), consultFragment.getString(R.string.mb_ga_estacionamento), consultFragment.getString(R.string.mb_ga_escanear_codigo_barras), scanEvent);
                // The format value is handed to the scanner unchanged and may differ from the one
                // the ticket fragment uses.
                consultFragment.escanearCodigoBarras(0xA1);
                return;
            }
            case 1: {
                TicketFragment ticketFragment = (TicketFragment) target;
                ((InputMethodManager) ticketFragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                // The plate is set to null before the query, so consultarTicket runs without a
                // previously entered plate.
                MBFrameworkEstacionamento.getInstance(ticketFragment.requireContext()).setPlaca(null);
                ticketFragment.consultarTicket(false);
                return;
            }
            case 2: {
                ControleValorAPagarView valorAPagarView = (ControleValorAPagarView) target;
                // Shows the text at full length and hides the expand control, since
                // nothing is left to expand.
                valorAPagarView.discountNameView.setMaxLines(Integer.MAX_VALUE);
                valorAPagarView.seeMoreButton.setVisibility(View.GONE);
                return;
            }
            default:
                // Kinds other than 0, 1 and 2 expect a parking fragment target and pass it, with
                // the clicked view, to its static click handler.
                EstacionamentoLinkcFragment.consultarTicketClick((EstacionamentoLinkcFragment) this.target, view);
                return;
        }
    }
}
