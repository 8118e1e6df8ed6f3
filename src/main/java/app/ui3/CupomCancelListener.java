/*
 * When the coupon dialog is cancelled, stops the activity's pending deep-link request, if any, and
 * clears the reference.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.VerCupomActivity;

public final
class CupomCancelListener implements DialogInterface.OnCancelListener {

    public final VerCupomActivity activity;

    public CupomCancelListener(VerCupomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.buscarDeepLinkRequest != null) {
            this.activity.buscarDeepLinkRequest.cancelRequest();
            // Nulling the field lets a later cancel see no request and skip the call.
            this.activity.buscarDeepLinkRequest = null;
        }
    }
}
