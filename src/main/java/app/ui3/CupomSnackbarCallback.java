/*
 * Snackbar callback that closes the coupon activity once the snackbar is dismissed, whatever the
 * dismissal event.
 */
package app.ui3;

import br.com.ralratro.mobitsplaza.VerCupomActivity;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public final
class CupomSnackbarCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {

    public final VerCupomActivity activity;
    public final boolean finishOnDismiss;

    public CupomSnackbarCallback(VerCupomActivity activity) {
        super();
        this.activity = activity;
        // Set to true and final, so every instance finishes the activity on dismissal.
        this.finishOnDismiss = true;
    }


    @Override
    public final void onDismissed(Snackbar transientBottomBar, int event) {
        if (this.finishOnDismiss) {
            this.activity.finish();
        }
    }
}
