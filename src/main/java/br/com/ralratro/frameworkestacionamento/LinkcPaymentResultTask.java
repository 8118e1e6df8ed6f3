/*
 * Applies a Linkc payment check result to its activity: it closes the progress dialog, then a null
 * message continues with submitPayment, a non-empty one raises a warning alert and an empty one
 * ends quietly.
 */
package br.com.ralratro.frameworkestacionamento;

public final class LinkcPaymentResultTask implements Runnable
{
	public final PagarTicketLinkcActivity.LinkcListenerTask owner;
	public final String message;

	public LinkcPaymentResultTask(PagarTicketLinkcActivity.LinkcListenerTask pOwner, String pMessage) {
		this.owner = pOwner;
		this.message = pMessage;
	}

	@Override
	public void run()
	{
		if (this.owner.activity.progressDialog.isShowing()) {
			this.owner.activity.progressDialog.dismiss();
		}

		if (this.message == null) {
			this.owner.activity.submitPayment();
		} else if (!this.message.isEmpty()) {
			this.owner.activity.showWarningAlert(this.owner.activity, this.message);
		}
	}
}
