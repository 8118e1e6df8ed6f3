/*
 * When the dialog is cancelled, cancels the activity's loadTask with interruption allowed. It then
 * clears the reference, so a second cancel finds null and does nothing.
 */
package app.parking.ui;

import android.content.DialogInterface;

import br.com.ralratro.frameworkestacionamento.ExtratoLinkcActivity;

public final class ExtratoLinkcCancelListener implements DialogInterface.OnCancelListener {
    public final ExtratoLinkcActivity activity;

    public ExtratoLinkcCancelListener(ExtratoLinkcActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if(activity.loadTask != null){
            activity.loadTask.cancel(true);
            activity.loadTask = null;
        }

    }
}
