/*
 * Cancelling its dialog cancels ShoppingActivity's pending connection request and nulls the field,
 * so the activity no longer sees a running task; with none pending it does nothing.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ShoppingActivity;

public final class ShoppingCancelListener implements DialogInterface.OnCancelListener {
    public final ShoppingActivity activity;

    public ShoppingCancelListener(ShoppingActivity shoppingActivity) {
        this.activity = shoppingActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        ShoppingActivity shoppingActivity = this.activity;
        if (shoppingActivity.connectionTask != null) {
            shoppingActivity.connectionTask.cancelRequest();
            shoppingActivity.connectionTask = null;
        }
    }
}
