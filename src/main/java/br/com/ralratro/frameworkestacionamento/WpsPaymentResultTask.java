/*
 * Applies the result of VerificarPagamentoTask: it closes the progress dialog, then a null message
 * starts the card or Pix payment, a non-empty one shows an error and an empty one stops.
 */
package br.com.ralratro.frameworkestacionamento;

import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;

public final class WpsPaymentResultTask implements Runnable
{
	public final PagarTicketWPSActivity.VerificarPagamentoTask owner;
	public final String message;

	public WpsPaymentResultTask(PagarTicketWPSActivity.VerificarPagamentoTask owner, String message)
	{
		this.owner = owner;
		this.message = message;
	}

	@Override
	public void run()
	{
		if (this.owner.activity.progressDialog.isShowing()) {
			this.owner.activity.progressDialog.dismiss();
		}

		if (this.message == null) {
			// The payment type comes from the owner task; types other than card and Pix do nothing
			// beyond closing the progress dialog.
			if(this.owner.tipoPagamento == MBMeioPagamento.PaymentType.MBTipoPagamentoCartao){
				this.owner.activity.executarPagamentoCartao();
			}else if(this.owner.tipoPagamento == MBMeioPagamento.PaymentType.MBTipoPagamentoPix){
				this.owner.activity.executarPagamentoPix();
			}
		} else if (!this.message.isEmpty()) {
			this.owner.activity.showErrorAlert(this.owner.activity, this.message);
		}
	}
}
