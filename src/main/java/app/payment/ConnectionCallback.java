/*
 * Listener for the profile request that NeposCallbackHandler runs when the framework calls
 * podePagarTicketNepos. It reports back through the one-element errorMessage array, which the
 * caller reads. On success the returned Customer is saved with the handler's activity and the slot
 * stays null. On error the task's message is stored, or an empty string for a -401 expired
 * session, after logging out and posting a relogin dialog to the UI thread.
 */
package app.payment;

import app.api.request.ApiTask;
import app.api.request.RequestListener;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.Customer;

import app.navigation.AccountPrefs;

public final class ConnectionCallback implements RequestListener {

    public final Activity activity;

    public final Context context;

    public final String[] errorMessage;

    public ConnectionCallback(final NeposPaymentHandler handler, final Activity activity, final Context context, final String[] errorMessage) {
        this.handler = handler;
        this.activity = activity;
        this.context = context;
        this.errorMessage = errorMessage;
    }

    public void conexaoRetornouComSucesso(final ApiTask task) {
        ((Customer) task.getResult()).save(handler.activity);
    }

    public final NeposPaymentHandler handler;

    public void conexaoRetornouComErro(ApiTask task) {
        // While the activity is finishing, a -401 takes the else branch: there is no logout and no
        // dialog, and the raw error message is stored.
        if (task.error.getCode() == -401 && !activity.isFinishing()) {
            AccountPrefs.logout(handler.activity);
            activity.runOnUiThread(() -> {
                AlertDialog.Builder erroSessaoExpirada = new AlertDialog.Builder(context);
                erroSessaoExpirada.setTitle(R.string.erro);
                erroSessaoExpirada.setMessage(R.string.erro_sessao_expirada);
                erroSessaoExpirada.setPositiveButton(R.string.ok, new ReloginClickListener(this, activity));
                erroSessaoExpirada.setCancelable(false);
                erroSessaoExpirada.show();
            });
            errorMessage[0] = "";
        } else {
            errorMessage[0] = task.error.getMessage();
        }
    }
}
