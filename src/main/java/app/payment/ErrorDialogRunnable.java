/*
 * Runnable that CouponListLoadCallback posts to the UI thread. It shows an error dialog, which
 * cannot be cancelled, with the given message resource. The OK button passes finishOnDismiss to an
 * ErrorDialogClickListener, so the session-expired handoff happens only when the dialog is closed.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class ErrorDialogRunnable implements Runnable {
    public final CouponListLoadCallback callback;
    public final Context context;
    public final int messageResId;
    public final boolean finishOnDismiss;
    public final Activity activity;

    public ErrorDialogRunnable(CouponListLoadCallback callback, Context context, int messageResId, boolean finishOnDismiss, Activity activity) {
        this.callback = callback;
        this.context = context;
        this.messageResId = messageResId;
        this.finishOnDismiss = finishOnDismiss;
        this.activity = activity;
    }

    @Override
    public void run() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.erro);
        dialogBuilder.setMessage(messageResId);
        dialogBuilder.setPositiveButton(R.string.ok, new ErrorDialogClickListener(callback, finishOnDismiss, activity));
        // Because the dialog cannot be cancelled, a back press or an outside tap cannot skip the
        // button and its handoff.
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }
}
