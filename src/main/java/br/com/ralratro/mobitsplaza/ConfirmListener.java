package br.com.ralratro.mobitsplaza;

import android.content.DialogInterface;

/**
 * Handler attached to the OK button when the dialog is built; clicks are handled by the listener
 * installed in CodigoSegurancaDialogFragment.onResume.
 */
public final class ConfirmListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Vazio; a validação é feita no listener do botão em onResume.
    }
}
