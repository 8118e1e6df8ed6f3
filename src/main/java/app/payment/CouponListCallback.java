/*
 * Listener for a request whose result is a Customer. On success it saves the customer through the
 * service's activity. On failure it writes a message into the caller's one-element mensagemRetorno
 * array. A -401 status on a live activity logs the user out and posts a session-expired dialog
 * that cannot be cancelled; its button goes to ReservaSessionExpiredListener.
 */
package app.payment;

import app.api.request.ApiTask;
import app.api.request.RequestListener;
import app.model2.Customer;
import app.navigation.AccountPrefs;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class CouponListCallback implements RequestListener {
    public final ParkingFramework service;
    public final Activity atividade;
    public final Context context;
    public final String[] mensagemRetorno;

    public CouponListCallback(ParkingFramework service, Activity atividade, Context context, String[] mensagemRetorno) {
        this.service = service;
        this.atividade = atividade;
        this.context = context;
        this.mensagemRetorno = mensagemRetorno;
    }

    @Override
    public void conexaoRetornouComErro(ApiTask task) {
        final int httpStatus = task.error.getStatusCode();
        // The logout path needs both a -401 and an activity that is not finishing. Any other
        // status, or a finishing activity, only copies the error message.
        if (httpStatus == -401 && !atividade.isFinishing()) {
            AccountPrefs.logout(service.activity);
            atividade.runOnUiThread(() -> {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setTitle(R.string.erro);
                dialogBuilder.setMessage(R.string.erro_sessao_expirada);
                dialogBuilder.setPositiveButton(R.string.ok, new ReservaSessionExpiredListener(this, atividade));
                dialogBuilder.setCancelable(false);
                dialogBuilder.show();
            });
            // Set to empty on the expired path so the caller gets no error text besides the
            // dialog. This line runs right away; it does not wait for the posted dialog.
            mensagemRetorno[0] = "";
        } else {
            mensagemRetorno[0] = task.error.getMessage();
        }
    }

    @Override
    public void conexaoRetornouComSucesso(ApiTask task) {
        // The cast assumes the task produced a Customer.
        Customer customer = (Customer) task.getResult();
        customer.save(service.activity);
    }
}
