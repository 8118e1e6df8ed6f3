/*
 * Dialog button listener that calls the payment screen's onPaymentConfirmed; apagarCartao attaches
 * it to the Yes button of the delete-card confirmation.
 */
package app.parking.ui;

import android.content.DialogInterface;

public final class ConfirmPaymentListener implements DialogInterface.OnClickListener {
    public final CardPaymentActivity activity;

    public ConfirmPaymentListener(CardPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.onPaymentConfirmed();
    }
}
