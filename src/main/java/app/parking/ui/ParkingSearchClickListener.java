/*
 * Click handler for the ticket consultation search. It hides the soft keyboard for the clicked
 * view's window, then asks the fragment to consult the ticket.
 */
package app.parking.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ParkingSearchClickListener implements View.OnClickListener {
    public final TicketConsultFragment fragment;
    public ParkingSearchClickListener(TicketConsultFragment fragment) { this.fragment = fragment; }
    @Override
    public final void onClick(View view) {
        TicketConsultFragment consultFragment = fragment;
        ((InputMethodManager) consultFragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        consultFragment.consultTicket();
    }
}
