/*
 * Button handler for the coupon-list error dialog. When finishActivity is true, it reaches the
 * service's activity through the callback and calls tratarSessaoExpirada. Otherwise the press only
 * closes the dialog.
 */
package app.payment;

import android.app.Activity;
import android.content.DialogInterface;

public final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    public final CouponListLoadCallback callback;
    public final boolean finishActivity;
    public final Activity activity;

    public ErrorDialogClickListener(CouponListLoadCallback callback, boolean finishActivity, Activity activity) {
        this.callback = callback;
        this.finishActivity = finishActivity;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (finishActivity) {
            callback.service.activity.tratarSessaoExpirada(activity);
        }
    }
}
