/*
 * No-op click listener for dialog buttons that need no action of their own.
 */
package app.ui3;

import android.content.DialogInterface;

public final
class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface aDialog, int aWhich) {
        // EMPTY CALLBACK
    }
}
