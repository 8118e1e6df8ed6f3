/*
 * Closes a dialog in one of three ways, picked by the action value: 0 and 2 cancel it so any
 * cancel listener runs, 1 does nothing, and every other value dismisses it without calling that
 * listener.
 */
package app.parking.ui;

import android.content.DialogInterface;

import app.ui3.NeposLinkActivity;
import br.com.ralratro.mobitsplaza.FilmeActivity;

public final class DialogActionListener3 implements DialogInterface.OnClickListener {

    public final int action;

    public DialogActionListener3(final int i) {
        this.action = i;
    }


    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        switch (this.action) {
            case 0:
                dialogInterface.cancel();
                return;
            case 1:
                return;
            case 2:
                dialogInterface.cancel();
                return;
            default:
                dialogInterface.dismiss();
        }
    }

}
