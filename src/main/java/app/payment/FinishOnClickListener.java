/*
 * Dialog button handler that finishes the given activity when its finish flag is true and
 * otherwise does nothing.
 */
package app.payment;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (finish) {
            activity.finish();
        }
    }

    public final Activity activity;

    public final boolean finish;

    public FinishOnClickListener(Activity activity, boolean finish) {
        this.finish = finish;
        this.activity = activity;
    }
}
