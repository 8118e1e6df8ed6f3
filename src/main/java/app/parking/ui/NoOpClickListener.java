/*
 * Click listener that does nothing; an AlertDialog still closes itself after the button press.
 */
package app.parking.ui;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        /* no-op */
    }
}
