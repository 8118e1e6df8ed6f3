/*
 * Click handler that does nothing, leaving any closing to the dialog itself.
 */
package app.ui3;

import android.content.DialogInterface;

public final
class EmptyDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // EMPTY CALLBACK
    }
}
