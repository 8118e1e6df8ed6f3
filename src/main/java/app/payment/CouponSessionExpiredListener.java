/*
 * Button handler for the reservation session-expired dialog. Any press reaches the service's
 * activity through the stored CouponReserveCallback and calls tratarSessaoExpirada with the
 * activity that showed the dialog.
 */
package app.payment;

import android.app.Activity;
import android.content.DialogInterface;

public final class CouponSessionExpiredListener implements DialogInterface.OnClickListener {
    public final CouponReserveCallback callback;
    public final Activity activity;

    public CouponSessionExpiredListener(CouponReserveCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.service.activity.tratarSessaoExpirada(activity);
    }
}
