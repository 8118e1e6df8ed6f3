/*
 * Dialog button handler that finishes the given activity when finishActivity is true. Otherwise it
 * does nothing beyond the dialog's own dismissal. The constructor takes the activity first and the
 * flag second.
 */
package app.payment;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishActivityListener implements DialogInterface.OnClickListener {
    public final boolean finishActivity;
    public final Activity activity;

    public FinishActivityListener(Activity activity, boolean finishActivity) {
        this.finishActivity = finishActivity;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (finishActivity) {
            activity.finish();
        }
    }
}
