/*
 * Dialog button listener for the coupon screen whose action is fixed at construction by tipo:
 * session-expiry handling or issuing the coupon again.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.VerCupomActivity;

public final
class CupomDialogClickListener implements DialogInterface.OnClickListener {

    // 0: reconnect
    // 1: emitirCupom
    public final int tipo;

    public final VerCupomActivity activity;

    public CupomDialogClickListener(VerCupomActivity activity, int tipo) {
        this.tipo = tipo;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only 0 takes the session path; any other value, not only 1, calls emitirCupom.
        switch (this.tipo) {
            case 0: {
                dialog.cancel();
                activity.tratarSessaoExpirada(activity);
                break;
            }
            default: {
                activity.emitirCupom();
                break;
            }
        }
    }
}
