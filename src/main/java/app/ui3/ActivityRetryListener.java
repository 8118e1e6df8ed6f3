/*
 * Dialog button handler that retries the payment by calling the activity's sendPayment again, with
 * the ticket's stored encrypted card and false as the second argument.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.PagarTicketEstacionamentoNeposActivity;

public final class ActivityRetryListener implements DialogInterface.OnClickListener
{
	public final PagarTicketEstacionamentoNeposActivity activity;
	
	public ActivityRetryListener(PagarTicketEstacionamentoNeposActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.sendPayment(activity.ticket.encryptedCard, false);
	}
}
