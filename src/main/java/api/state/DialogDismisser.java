/*
 * Dialog task that detaches the host's owner and then closes the resolution dialog if it is still
 * on screen.
 */
package api.state;

import android.app.AlertDialog;
import android.app.Dialog;

import ui.DialogTask;

public final class DialogDismisser extends DialogTask {
    public final Dialog dialog;
    public final ResolutionDialogHost host;

    public DialogDismisser(ResolutionDialogHost host, AlertDialog dialog) {
        super(3);
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public final void perform() {
        host.owner.detach();
        // The dialog may already be closed, so it is only dismissed while showing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
