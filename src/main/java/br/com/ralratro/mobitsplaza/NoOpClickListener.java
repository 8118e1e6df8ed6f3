/*
 * Dialog button listener that does nothing, so a click only closes the dialog.
 */
package br.com.ralratro.mobitsplaza;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface arg0, int arg1) {}
}
