/*
 * Cancel handler for the pay-ticket progress dialog during card validation. It closes the progress
 * dialog if it is still showing and cancels the activity's card validation task.
 */
package app.parking.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;

public final class PaymentCancelListener implements DialogInterface.OnCancelListener {
    public final PagarTicketNeposActivity activity;
    public PaymentCancelListener(PagarTicketNeposActivity activity) { this.activity = activity; }
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // Unlike NeposCancelListener, this cancels validateCardTask, not pendingTask; a null task
        // is skipped.
        AsyncTask task = activity.validateCardTask;
        if (task != null) {
            task.cancel(true);
        }
    }
}
