/*
 * Retry button handler for the pay-ticket screen; each click runs the activity's ticket
 * consultation again, whichever button index arrives.
 */
package app.parking.ui;

import android.content.DialogInterface;

import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;

public final class PagarTicketRetryListener implements DialogInterface.OnClickListener {
    public final PagarTicketNeposActivity activity;
    public PagarTicketRetryListener(PagarTicketNeposActivity activity) { this.activity = activity; }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PagarTicketNeposActivity pagarTicketActivity = this.activity;
        pagarTicketActivity.consultTicket();
    }
}
