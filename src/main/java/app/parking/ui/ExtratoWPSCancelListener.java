/*
 * When the attached dialog is cancelled, this stops ExtratoWPSActivity's running loadTask and
 * clears it. If the task is null, nothing happens.
 */
package app.parking.ui;

import android.content.DialogInterface;

import br.com.ralratro.frameworkestacionamento.ExtratoWPSActivity;

public final class ExtratoWPSCancelListener implements DialogInterface.OnCancelListener {
    public final ExtratoWPSActivity activity;

    public ExtratoWPSCancelListener(final ExtratoWPSActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (this.activity.loadTask != null) {
            this.activity.loadTask.cancel(true);
            // Clearing the field lets later checks treat null as no load in progress.
            this.activity.loadTask = null;
        }
    }
}
