/*
 * Handles confirmation of deleting the saved card on the pay-ticket screen. It clears the stored
 * card, reloads the card preferences into the activity, switches the layout back to card entry and
 * records an analytics event that carries the ticket id.
 */
package app.parking.ui;

import android.content.DialogInterface;
import android.view.View;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.analytics.Analytics;
import app.parking.session.CardPrefs;
import app.analytics.ParkingEvents;
import app.analytics.ParkingEvent;

public final class CardRemovalDialogListener implements DialogInterface.OnClickListener {
    public final PagarTicketNeposActivity activity;
    public CardRemovalDialogListener(PagarTicketNeposActivity activity) { this.activity = activity; }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PagarTicketNeposActivity activity2 = this.activity;
        // The preferences are keyed by the client code and the parking id, the same pair
        // CardTokenizationTimer uses to name the preferences file it writes the card to.
        CardPrefs.clearNeposCard(activity2, String.valueOf(MBFrameworkEstacionamento.getInstance(activity2).getCodigoCliente()), MBFrameworkEstacionamento.getInstance(activity2).getMBGaragemNepos().getIdEstacionamento());
        // Runs after the clear, so the activity's card fields are reloaded from the emptied
        // preferences before the layout changes.
        activity2.loadCardPreferences();
        // Switches to the no-card state: the entry form and the
        // registration area show, while the buttons and the saved card hide.
        activity2.formLayout.setVisibility(View.VISIBLE);
        activity2.buttonsWrapper.setVisibility(View.GONE);
        activity2.registerCardWrapper.setVisibility(View.VISIBLE);
        activity2.savedCardWrapper.setVisibility(View.GONE);
        // The event is tagged with the credit-card item type; the ticket id is appended to an
        // empty string so it reaches the tracker as text.
        ParkingEvent cartaoApagadoEvent = ParkingEvents.itemRemoved(activity2, R.string.mb_fb_item_tipo_cartao_de_credito);
        Analytics.trackEvent(activity2, activity2.getString(R.string.mb_ga_pagar_estacionamento), activity2.getString(R.string.mb_ga_cartao_credito_estacionamento_apagado), null,
                new StringBuilder().append("").append(activity2.ticket.ticketId).toString(), cartaoApagadoEvent);
    }
}
