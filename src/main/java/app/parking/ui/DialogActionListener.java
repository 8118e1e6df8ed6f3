/*
 * Dialog button listener that picks its action by kind and casts the stored target to match. Kinds
 * 0 and 2 dismiss the dialog and finish a BarcodeActivity, kind 1 cancels a ValidadeCartaoDialog's
 * dialog, kind 3 forwards to the fragment's session-expired handler, and any other kind cancels
 * the dialog and finishes a VerCupomActivity.
 */
package app.parking.ui;

import android.app.Activity;
import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.BarcodeActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoNEPOSFragment;
import br.com.ralratro.mobitsplaza.VerCupomActivity;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * The target's type must match kind, or the cast in onClick throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public DialogActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0: {
                Activity activity = (BarcodeActivity) this.target;
                dialogInterface.dismiss();
                activity.finish();
                return;
            }
            case 1: {
                ((ValidadeCartaoDialog) this.target).getDialog().cancel();
                return;
            }
            case 2: {
                Activity barcodeActivity = (br.com.ralratro.mobitsplaza.BarcodeActivity) this.target;
                dialogInterface.dismiss();
                barcodeActivity.finish();
                return;
            }
            case 3: {
                EstacionamentoNEPOSFragment.onSessaoExpiradaOk((EstacionamentoNEPOSFragment) this.target, dialogInterface, which);
                return;
            }
            default: {
                VerCupomActivity verCupomActivity = (VerCupomActivity) this.target;
                dialogInterface.cancel();
                verCupomActivity.finish();
                return;
            }
        }
    }
}
