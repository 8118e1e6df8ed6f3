/*
 * Applies the result of CanPayTicketTask to its activity: a null message starts the Nepos payment,
 * a non-empty one closes the progress dialog and shows an error, and an empty one does nothing.
 */
package br.com.ralratro.frameworkestacionamento;

/** Handles the result of {@link PagarTicketNeposActivity.CanPayTicketTask}.
 *
 */
public final class NeposPaymentResultTask implements Runnable
{
	public final PagarTicketNeposActivity.CanPayTicketTask owner;
	public final String message;

	public NeposPaymentResultTask(PagarTicketNeposActivity.CanPayTicketTask pOwner, String pMessage)
	{
		this.owner = pOwner;
		this.message = pMessage;
	}

	@Override
	public void run()
	{
		// The progress dialog is not closed on this path; only the error branch closes it, and
		// that branch checks it for null first.
		if (this.message == null) {
			this.owner.activity.startNeposPayment();
		} else if (!this.message.isEmpty()) {
			if (this.owner.activity.progressDialog != null && this.owner.activity.progressDialog.isShowing()) {
				this.owner.activity.progressDialog.dismiss();
			}
			this.owner.activity.showErrorAlert(this.owner.activity, this.message);
		}
	}
}
