/*
 * Receives the result of a receipt load for ExtratoNeposActivity. Both outcomes close the
 * activity's loading dialog and record a selecionar_item_na_lista event with a success flag. On
 * success it opens ReciboNeposActivity with the loaded item; on failure it shows an error alert on
 * the same activity.
 */
package app.parking.ui;

import android.content.Intent;

import app.analytics.ParkingEvent;

import app.analytics.Analytics;
import app.parking.model.ExtratoNeposItem;
import app.parking.net.BaseRequestTask;
import app.parking.net.TokenListener;

import br.com.ralratro.frameworkestacionamento.ExtratoNeposActivity;
import br.com.ralratro.frameworkestacionamento.ReciboNeposActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class ExtratoNeposCallback implements TokenListener {
    public final ExtratoNeposActivity activity;

    public ExtratoNeposCallback(final ExtratoNeposActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(final BaseRequestTask task) {
        // The dialog is dismissed only if it is still on screen.
        if (this.activity.loadingDialog.isShowing()) {
            this.activity.loadingDialog.dismiss();
        }

        // Both paths use the same event name and category, and only the success flag and the
        // action label differ.
        ParkingEvent analyticsDialogBuilder = new ParkingEvent(this.activity, "selecionar_item_na_lista", R.string.mb_fb_cat_recibos_estacionamento);
        analyticsDialogBuilder.success(true);
        Analytics.trackEvent(
                this.activity,
                this.activity.getString(R.string.mb_ga_lista_extrato),
                this.activity.getString(R.string.mb_ga_selecionar_recibo), analyticsDialogBuilder);

        // task.result must be an ExtratoNeposItem. It is passed to the receipt screen as the
        // recibo_nepos extra, so that screen has to read it under this key.
        final ExtratoNeposItem result = (ExtratoNeposItem) task.result;
        final Intent intent = new Intent(this.activity, ReciboNeposActivity.class);
        intent.putExtra("recibo_nepos", result);
        this.activity.startActivity(intent);
    }

    @Override
    public final void onFailure(final BaseRequestTask task) {
        if (this.activity.loadingDialog.isShowing()) {
            this.activity.loadingDialog.dismiss();
        }

        ParkingEvent analyticsDialogBuilder = new ParkingEvent(this.activity, "selecionar_item_na_lista", R.string.mb_fb_cat_recibos_estacionamento);
        analyticsDialogBuilder.success(false);
        Analytics.trackEvent(
                this.activity,
                this.activity.getString(R.string.mb_ga_lista_extrato),
                this.activity.getString(R.string.mb_ga_erro_ao_selecionar_recibo), analyticsDialogBuilder);

        final ExtratoNeposActivity activity = this.activity;
        final ExtratoNeposActivity extratoNeposActivity = this.activity;
        // The list activity is both the host of the alert and the source of its message string.
        activity.showErrorAlert(extratoNeposActivity, extratoNeposActivity.getString(R.string.mb_erro_carregar_ao_recibo));
    }
}
