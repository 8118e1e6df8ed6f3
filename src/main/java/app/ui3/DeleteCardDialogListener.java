/*
 * Confirms removal of the saved parking payment card: clears the stored card for the session's
 * Nepos code, switches the screen from the saved-card view to card entry, logs an analytics event
 * and sets the saved-card flag to the "no" text.
 */
package app.ui3;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.PagarTicketEstacionamentoNeposActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.navigation.CardHelper;

public final class DeleteCardDialogListener implements DialogInterface.OnClickListener {

    public final PagarTicketEstacionamentoNeposActivity activity;

    public DeleteCardDialogListener(PagarTicketEstacionamentoNeposActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CardHelper.clearNeposCard(this.activity.self, this.activity.session.getNeposCode());
        // Hiding the saved card and showing the entry layout and save checkbox lets the user type
        // a new card and choose whether to save it.
        this.activity.savedCardLayout.setVisibility(View.GONE);
        this.activity.noCardLayout.setVisibility(View.VISIBLE);
        this.activity.saveCardCheckBox.setVisibility(View.VISIBLE);

        Bundle data = new Bundle();
        data.putString("categoria", this.activity.truncateText(this.activity.getString(R.string.ga_estacionamento)));
        data.putString("item_tipo", this.activity.truncateText(this.activity.getString(R.string.ga_cartao)));
        this.activity.analytics.logEvent("apagar_item", data);

        this.activity.savedCardFlag = this.activity.getString(R.string.ga_sucesso_nao);
    }
}
