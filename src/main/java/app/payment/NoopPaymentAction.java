/*
 * PaymentHandler for the given activity that reports it does not use NEPOS. All other behavior is
 * inherited.
 */
package app.payment;

import app.ui3.BaseActivity;

public final class NoopPaymentAction extends PaymentHandler {
	public NoopPaymentAction(BaseActivity activity) {
		super(activity);
	}

    @Override
    public boolean usesNepos() {
        return false;
    }
}
