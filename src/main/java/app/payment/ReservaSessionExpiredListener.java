package app.payment;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Click handler for the session-expired dialog posted by DeferredUiTask for a CouponListCallback.
 */
public final class ReservaSessionExpiredListener implements DialogInterface.OnClickListener {
    public final CouponListCallback callback;
    public final Activity atividade;

    public ReservaSessionExpiredListener(CouponListCallback callback, Activity atividade) {
        this.callback = callback;
        this.atividade = atividade;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button press goes to tratarSessaoExpirada. The dialog and which values are not used.
        callback.service.activity.tratarSessaoExpirada(atividade);
    }
}
