/*
 * Fills in one partner page for ConexaoRequestHandler, passing 102 to the superclass and reading
 * the item name, browser title and request URL from the activity's string resources.
 */
package app.partner;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.ui3.BaseActivity;

public final class PartnerFidelityPage extends app.parking.request.ConexaoRequestHandler {
	
	public PartnerFidelityPage(final BaseActivity activity) {
	    super(activity, 102);
	}

	@Override
    public final String getItemName() {
		return this.activity.getString(R.string.be_sistemas_parceiro);
	}

	@Override
    public final String getBrowserTitle() {
		return this.activity.getString(R.string.actionbar_fidelidade);
	}

	@Override
    public final String getRequestUrl() {
		return this.activity.getString(R.string.fidelidade_be_url);
	}

	/**
	 * Both redirect hooks are empty, and isReady returns true unconditionally.
	 */
	@Override
	public final void prepareRedirectExtras() {}

	@Override
    public final boolean isReady() {
		return true;
	}

	@Override
	public final void prepareLoginRedirect() {}
}
