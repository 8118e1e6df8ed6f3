/*
 * Dismisses the dialog only when constructed with tipo 0; for any other tipo a click does nothing
 * here.
 */
package app.ui3;

import android.content.DialogInterface;

public final
class DismissDialogClickListener implements DialogInterface.OnClickListener {

    public final int tipo;

    public DismissDialogClickListener(int tipo) {
        this.tipo = tipo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (tipo) {
            case 0: {
                dialog.dismiss();
                break;
            }
        }
    }
}
