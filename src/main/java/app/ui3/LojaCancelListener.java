/*
 * Cancelling its dialog stops LojaActivity's pending load request and clears the field; with no
 * request running it does nothing.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.LojaActivity;

public final class LojaCancelListener implements DialogInterface.OnCancelListener {
    public final LojaActivity activity;

    public LojaCancelListener(LojaActivity lojaActivity) {
        this.activity = lojaActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        LojaActivity lojaActivity = this.activity;
        if (lojaActivity.loadTask != null) {
            lojaActivity.loadTask.cancelRequest();
            lojaActivity.loadTask = null;
        }
    }
}
