/*
 * Dialog button listener whose code decides what a click does: 0 leaves the dialog alone, 1
 * dismisses it, and any other code cancels it, which also fires any cancel listener attached to
 * the dialog.
 */
package app.parking.ui;

import android.content.DialogInterface;

public final class DialogCodeListener implements DialogInterface.OnClickListener {
    public final int code;

    public DialogCodeListener(int code) {
        this.code = code;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.code) {
            case 0: {
                return;
            }
            case 1: {
                dialogInterface.dismiss();
                return;
            }
            default: {
                dialogInterface.cancel();
                return;
            }
        }
    }
}
