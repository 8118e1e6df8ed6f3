/*
 * Empty click handler for the dialog's OK button; a click does nothing here.
 */
package br.com.ralratro.mobitsplaza;

import android.content.DialogInterface;

public final class MobilicidadeOkListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }
}
