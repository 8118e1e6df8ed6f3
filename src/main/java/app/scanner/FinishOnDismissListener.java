/*
 * Finishes the given activity when a dialog is dismissed; CameraScanner.start attaches it to the
 * Play Services error dialog.
 */
package app.scanner;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {

    public final Activity activity;

    public FinishOnDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
