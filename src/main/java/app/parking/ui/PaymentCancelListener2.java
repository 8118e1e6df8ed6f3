/*
 * Handles cancelling the payment activity's progress dialog by dismissing it if it is still
 * showing and stopping the activity's pending ticket consultation; a null task means nothing is
 * running.
 */
package app.parking.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;

public final class PaymentCancelListener2 implements DialogInterface.OnCancelListener {
    public final PagarTicketNeposActivity activity;

    public PaymentCancelListener2(PagarTicketNeposActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        AsyncTask consultTicketTask = activity.consultTicketTask;
        if (consultTicketTask != null) {
            // Passing true lets the task's running thread be interrupted, not only marked
            // cancelled.
            consultTicketTask.cancel(true);
        }
    }
}
