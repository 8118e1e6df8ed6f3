/*
 * When the dialog is cancelled, dismisses the activity's loadingDialog if it is still showing and
 * cancels its loadTask with interruption allowed. The loadTask field itself keeps its reference.
 */
package app.parking.ui;

import android.content.DialogInterface;

import br.com.ralratro.frameworkestacionamento.ExtratoNeposActivity;

public final class ExtratoNeposCancelListener implements DialogInterface.OnCancelListener {
    public final ExtratoNeposActivity activity;

    public ExtratoNeposCancelListener(ExtratoNeposActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }

        if(activity.loadTask != null){
            activity.loadTask.cancel(true);
        }


    }
}
