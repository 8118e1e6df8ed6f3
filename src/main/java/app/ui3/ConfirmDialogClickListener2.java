/*
 * Dialog button handler whose mode picks the target type. Mode 0 serves ExcluirContaActivity. Any
 * other mode hands the click, the session flag and the dialog to IntegradorCadastroAntecipado.
 */
package app.ui3;

import android.content.DialogInterface;

import app.api.request.RequestListener;
import br.com.ralratro.mobitsplaza.ExcluirContaActivity;
import br.com.ralratro.mobitsplaza.antecipado.IntegradorCadastroAntecipado;

public final class ConfirmDialogClickListener2 implements DialogInterface.OnClickListener {
    /**
     * target is cast by mode, to ExcluirContaActivity for 0 and to IntegradorCadastroAntecipado
     * otherwise, so a mismatched pair throws ClassCastException on click.
     */
    public final int mode;
    public final boolean sessionExpired;
    public final RequestListener target;

    public ConfirmDialogClickListener2(RequestListener requestListener, boolean sessionExpired, int mode) {
        this.mode = mode;
        this.target = requestListener;
        this.sessionExpired = sessionExpired;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Mode 0 expects an ExcluirContaActivity and closes it with result 1 only when the session
        // expired. Every other mode is passed to IntegradorCadastroAntecipado.
        switch (mode) {
            case 0: {
                ExcluirContaActivity excluirContaActivity = (ExcluirContaActivity) this.target;
                if (this.sessionExpired) {
                    // Result code 1 reports the expired session to the caller; with a live session
                    // the click leaves the activity open.
                    excluirContaActivity.setResult(1);
                    excluirContaActivity.finish();
                }
                return;
            }
            default:
                IntegradorCadastroAntecipado.onErroDialogClick ((IntegradorCadastroAntecipado) target, sessionExpired, dialogInterface, i);

        }

    }
}
