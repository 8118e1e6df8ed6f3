/*
 * Dialog confirm handler on the ticket payment screen that deletes the stored card for the session
 * user and switches the layout to the no-card state. It then logs an apagar_item event with
 * category and item type and sets the saved-card status to the no-success string.
 */
package app.ui3;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import app.navigation.CardHelper;
import br.com.ralratro.mobitsplaza.PagarTicketLinkcActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class TicketCardRemovalListener implements DialogInterface.OnClickListener
{
	public final PagarTicketLinkcActivity activity;
	
	public TicketCardRemovalListener(PagarTicketLinkcActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The stored card is keyed by the session user's id as a string, so id 42 becomes "42".
		CardHelper.clearLinkcCard(
				activity,
				String.valueOf(activity.userSession.getId()));
		// The saved card hides while the no-card layout and save checkbox appear.
		activity.savedCardLayout.setVisibility(View.GONE);
		activity.noCardLayout.setVisibility(View.VISIBLE);
		activity.saveCardCheckBox.setVisibility(View.VISIBLE);
		Bundle bundle = new Bundle();
		bundle.putString("categoria", activity.truncateText(activity.getString(R.string.ga_estacionamento)));
		bundle.putString("item_tipo", activity.truncateText(activity.getString(R.string.ga_cartao)));
		activity.analytics.logEvent("apagar_item", bundle);
		// savedCardStatus takes the same ga_sucesso_nao string resource that analytics uses as the
		// failure value.
		activity.savedCardStatus = activity.getString(R.string.ga_sucesso_nao);
	}
}
