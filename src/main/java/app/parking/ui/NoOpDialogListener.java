/*
 * Dialog button handler that does nothing, so the button only closes the dialog.
 */
package app.parking.ui;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

}
