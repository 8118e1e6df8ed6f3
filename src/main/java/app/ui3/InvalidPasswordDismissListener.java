/*
 * Dialog button listener whose onClick does nothing, so pressing the button only triggers whatever
 * the dialog does on its own.
 */
package app.ui3;

import android.content.DialogInterface;

public final class InvalidPasswordDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
