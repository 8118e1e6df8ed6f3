package br.com.ralratro.mobitsplaza;

import android.content.DialogInterface;

/**
 * Button handler that does nothing; AlertDialog already closes itself after a button click.
 */
public final class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Nenhuma ação; o diálogo apenas é fechado.
    }
}
