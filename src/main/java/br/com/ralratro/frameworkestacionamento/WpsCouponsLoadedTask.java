/*
 * Handles the coupons loaded by CuponsDisponiveisTask. It closes the progress dialog, checks the
 * list, and if every coupon has a WPS discount id it opens the coupon list screen for a result.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;

import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

public final class WpsCouponsLoadedTask implements Runnable
{
	public final PagarTicketWPSActivity.CuponsDisponiveisTask owner;
	public final ArrayList<MBCupomEstacionamentoWPS> coupons;

	public WpsCouponsLoadedTask(PagarTicketWPSActivity.CuponsDisponiveisTask owner,
	                            ArrayList<MBCupomEstacionamentoWPS> coupons)
	{
		this.owner = owner;
		this.coupons = coupons;
	}

	@Override
	public void run() {
		if (this.owner.activity.progressDialog.isShowing()) {
			this.owner.activity.progressDialog.dismiss();
		}

		// A null list ends without any alert, unlike an empty one.
		if (this.coupons == null) {
			return;
		}

		if (this.coupons.size() == 0) {
			this.owner.activity.showErrorAlert(this.owner.activity, this.owner.activity.getString(R.string.mb_nao_ha_cupons));
			return;
		}

		// Every coupon needs a WPS discount id
		for (MBCupomEstacionamentoWPS coupon : this.coupons) {
			// One coupon with id 0 rejects the whole list, so no partial list is shown.
			if (coupon.getIdDescontoWps() == 0) {
				this.owner.activity.showErrorAlert(this.owner.activity, this.owner.activity.getString(R.string.mb_erro_cupons_invalidos));
				return;
			}
		}

		Intent intent = new Intent(this.owner.activity, ListarCuponsEstacionamentoWPSActivity.class);
		intent.putExtra("cuponsEstacionamento", this.coupons);
		// Request code 109 is the value the activity's result handling must match to recognise
		// this return.
		this.owner.activity.startActivityForResult(intent, 109);
	}
}
