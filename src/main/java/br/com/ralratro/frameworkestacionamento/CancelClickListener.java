/*
 * Dialog button listener that does nothing, so pressing its button just closes the dialog.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
