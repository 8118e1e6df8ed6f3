package br.com.ralratro.mbleitornf;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * A "please wait" dialog shown over a screen while a task runs. The screen builds the dialog and
 * keeps it here; {@link #cancelable} says whether the user may dismiss it.
 */
public class LoadingDialog {

    /** No request code: the dialog reports nothing back when it is cancelled. */
    public static final int NONE = 0;

    public final Activity activity;
    public AlertDialog dialog;
    public boolean cancelable = true;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    /** Cancels the dialog, if it was built and is showing. */
    public void cancel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }
}
