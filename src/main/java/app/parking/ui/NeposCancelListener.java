/*
 * Cancel handler for the pay-ticket progress dialog. It closes the progress dialog if it is still
 * showing and cancels the activity's pending request.
 */
package app.parking.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;

public final class NeposCancelListener implements DialogInterface.OnCancelListener {
    public final PagarTicketNeposActivity activity;
    public NeposCancelListener(PagarTicketNeposActivity activity) { this.activity = activity; }
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        // pendingTask holds the latest request, such as the last tokenization poll, and is null
        // when none was started.
        AsyncTask pendingTasks = activity.pendingTask;
        if (pendingTasks != null) {
            pendingTasks.cancel(true);
        }
    }
}
