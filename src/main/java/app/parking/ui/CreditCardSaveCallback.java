/*
 * Receives the result of a card tokenization request for the ticket payment activity. Both
 * outcomes first dismiss the activity's progress dialog, which must already exist because
 * isShowing is called on it without a null check. On success it logs a save request, stores the
 * tokenization id on the activity and opens the checkout URL in a web page activity through the
 * activity's result launcher. On failure it shows an error dialog.
 */
package app.parking.ui;

import android.content.Intent;

import app.analytics.ParkingEvent;

import app.parking.net.BaseRequestTask;
import app.parking.net.TokenListener;
import app.parking.net.TokenizationRequest;

import br.com.ralratro.frameworkestacionamento.ExibirSiteNeposActivity;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.analytics.Analytics;
import app.navigation.AlertDialogs;

public final class CreditCardSaveCallback implements TokenListener {
    public final PagarTicketNeposActivity activity;

    public CreditCardSaveCallback(PagarTicketNeposActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(BaseRequestTask baseRequestTask) {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        ParkingEvent eventBuilder = new ParkingEvent(activity, "solicitar_salvar_item", R.string.mb_fb_cat_estacionamento);
        eventBuilder.itemType(R.string.mb_fb_item_tipo_cartao_de_credito);
        Analytics.trackEvent(activity, activity.getString(R.string.mb_ga_pagar_estacionamento), activity.getString(R.string.mb_ga_solicitar_cadastro_cartao_credito), null, null, eventBuilder);
        // The task is cast to TokenizationRequest, so this listener only fits that request type;
        // the id is kept on the activity for when the launched page returns its result.
        activity.tokenizationId = ((TokenizationRequest) baseRequestTask).tokenizationId;
        String checkoutUrl = ((TokenizationRequest) baseRequestTask).checkoutUrl;
        Intent intent = new Intent(activity, ExibirSiteNeposActivity.class);
        intent.putExtra("titulo", activity.getString(R.string.mb_actionbar_cartao));
        intent.putExtra("url", checkoutUrl);
        // Launching through cardResultLauncher sends the page's outcome back to the activity's
        // registered callback, not to this listener.
        activity.cardResultLauncher.launch(intent);
    }

    @Override
    public final void onFailure(BaseRequestTask baseRequestTask) {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        PagarTicketNeposActivity pagarTicketNeposActivity = activity;
        // No analytics event is logged on failure, only the error dialog.
        AlertDialogs.showErrorDialog(pagarTicketNeposActivity, R.string.mb_titulo_erro_cadastrar_cartao);
    }
}
