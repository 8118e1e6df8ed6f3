/*
 * Listener for a coupon reservation request. It logs the result to analytics under reservar_cupom
 * and, on failure, passes an error message back through the one-element errorMessage array. A -401
 * on an activity that is not finishing logs the user out and posts a session-expired dialog that
 * cannot be cancelled. Its button is a CouponSessionExpiredListener.
 */
package app.payment;

import app.api.request.ApiTask;
import app.api.request.RequestListener;
import app.navigation.AccountPrefs;
import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import android.app.Activity;
import android.content.Context;

public final class CouponReserveCallback implements RequestListener {
    public final ParkingFramework service;
    public final String couponCode;
    public final String userId;
    public final Activity activity;
    public final Context context;
    public final String[] errorMessage;

    public CouponReserveCallback(ParkingFramework service, String couponCode, String userId, Activity activity, Context context, String[] errorMessage) {
        this.service = service;
        this.couponCode = couponCode;
        this.userId = userId;
        this.activity = activity;
        this.context = context;
        this.errorMessage = errorMessage;
    }

    @Override
    public void conexaoRetornouComErro(ApiTask task) {
        // Analytics is sent first, on every failure, before the status is checked.
        ParkingFramework.sendAnalyticsEvent(service, "reservar_cupom", false, couponCode, userId);

        final int httpStatus = task.error.getStatusCode();
        // Any other status, or a finishing activity, skips the logout and the dialog and only
        // copies the error message.
        if (httpStatus == -401 && !activity.isFinishing()) {
            AccountPrefs.logout(service.activity);
            activity.runOnUiThread(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.erro);
                builder.setMessage(R.string.erro_sessao_expirada);
                builder.setPositiveButton(R.string.ok, new CouponSessionExpiredListener(this, activity));
                builder.setCancelable(false);
                builder.show();
            });
            // Left empty on the expired path because the dialog carries the message. It is set at
            // once, without waiting for the posted dialog.
            errorMessage[0] = "";
        } else {
            errorMessage[0] = task.error.getMessage();
        }
    }

    @Override
    public void conexaoRetornouComSucesso(ApiTask task) {
        // On success only the analytics event is sent; errorMessage is not touched.
        ParkingFramework.sendAnalyticsEvent(service, "reservar_cupom", true, couponCode, userId);
    }
}
