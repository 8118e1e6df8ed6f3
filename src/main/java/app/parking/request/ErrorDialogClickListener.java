/*
 * Handles OK on the token error alert. When shouldExit is set, which happens only for code -401,
 * the press logs the account out on the handler's activity; otherwise nothing happens.
 */
package app.parking.request;

import android.content.DialogInterface;

import app.navigation.AccountPrefs;

public final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    public final ConexaoRequestHandler parent;
    public final boolean shouldExit;

    public ErrorDialogClickListener(final ConexaoRequestHandler parent, final boolean shouldExit) {
        this.parent = parent;
        this.shouldExit = shouldExit;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (shouldExit) {
            AccountPrefs.logout(this.parent.activity);
        }
    }
}
