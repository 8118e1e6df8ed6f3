/*
 * Dialog button listener for the parking payment screen that clears the activity's payment-attempt
 * flag and then queries the ticket again through the activity.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.PagarTicketEstacionamentoNeposActivity;

public final
class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    public final PagarTicketEstacionamentoNeposActivity activity;

    public ConfirmDialogClickListener(PagarTicketEstacionamentoNeposActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The flag is cleared first, so consultTicket already sees it as false.
        activity.paymentAttempted = false;
        activity.consultTicket();
    }
}
