/*
 * Positive-button handler for the delete-card dialog; a click, whichever button index arrives,
 * only calls the fragment's onCardRemovalConfirmed.
 */
package app.parking.ui;

import android.content.DialogInterface;

public final class CardRemovalConfirmListener implements DialogInterface.OnClickListener {
    public final BaseParkingFragment fragment;
    public CardRemovalConfirmListener(BaseParkingFragment fragment) { this.fragment = fragment; }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.onCardRemovalConfirmed();
    }
}
