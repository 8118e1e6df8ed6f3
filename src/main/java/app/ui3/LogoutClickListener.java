/*
 * On confirmation, logs the start of logout, shows a progress dialog the user cannot cancel, and
 * starts a LogoutRequest on MinhaContaActivity with the session cookie and the push token.
 */
package app.ui3;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import app.api.request.LogoutRequest;
import app.navigation.AccountPrefs;
import br.com.ralratro.mobitsplaza.MinhaContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class LogoutClickListener implements DialogInterface.OnClickListener {
    public final MinhaContaActivity activity;
    public LogoutClickListener(MinhaContaActivity minhaContaActivity) {
        this.activity = minhaContaActivity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MinhaContaActivity minhaContaActivity = this.activity;
        minhaContaActivity.analytics.logEvent("logout_iniciado", null);
        minhaContaActivity.progressDialog = ProgressDialog.show(minhaContaActivity, null, minhaContaActivity.getString(R.string.carregando), true);
        // Turning cancel off keeps the spinner up until other code dismisses it.
        minhaContaActivity.progressDialog.setCancelable(false);
        LogoutRequest logoutRequest = new LogoutRequest(minhaContaActivity, AccountPrefs.getCookie(minhaContaActivity), RalratroPlazaApplication.getGcmToken(minhaContaActivity));
        // Stored on the activity before start, so the activity keeps a reference to the request in
        // flight.
        minhaContaActivity.pendingRequest = logoutRequest;
        logoutRequest.start();
    }
}
