/*
 * Button handler that closes its dialog, whichever button was pressed.
 */
package app.ui3;

import android.content.DialogInterface;

public final class DismissDialogClickListener2 implements DialogInterface.OnClickListener {
    public DismissDialogClickListener2() {}
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
