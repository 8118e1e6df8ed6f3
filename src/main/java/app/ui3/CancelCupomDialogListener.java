/*
 * Cancels the clicked dialog, which also fires any cancel listener set on it.
 */
package app.ui3;

import android.content.DialogInterface;

public final
class CancelCupomDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
