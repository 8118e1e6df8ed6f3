/*
 * Shows the parking coupons passed in the "cuponsEstacionamento" intent extra, or an empty-list
 * view when there are none. Tapping a coupon opens VerCupomActivity for a result, and a RESULT_OK
 * answer carrying a coupon is handed to onCupomClicked. onCupomClicked logs the applied coupon,
 * returns it to the caller as "cupom" with RESULT_OK and finishes, so this screen ends whenever a
 * coupon is applied.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.analytics.ParkingEvent;

import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.parking.ui.BaseActivity;

import java.util.ArrayList;

import app.analytics.Analytics;

public class ListarCuponsEstacionamentoWPSActivity
		extends BaseActivity
		implements CupomEstacionamentoListFragment.OnCupomSelecionadoListener
{

	/**
	 * Request code that lets onActivityResult recognise the answer from VerCupomActivity.
	 */
	private static final int VER_CUPOM = 1001;

	public ArrayList<MBCupomEstacionamentoWPS> cupons;


	@Override
	public final void onCupomClicked(final MBCupomEstacionamentoWPS cupom)
	{
		final String IdCupom = cupom.getIdCupom();
		ParkingEvent analDialog = new ParkingEvent(
				this,
				"aplicar_desconto",
				R.string.mb_fb_cat_cupom_estacionamento);
		Bundle analParams = analDialog.bundle;
		// String.valueOf turns a null id into the text "null" instead of failing.
		analParams.putString("cupom_id", String.valueOf(IdCupom));
		Analytics.trackEvent(
				this,
				getString(R.string.mb_ga_cupons_estacionamento),
				getString(R.string.mb_ga_aplicou_cupom_estacionamento),
				null,
				null,
				null,
				null,
				"" + cupom.getIdCupom(),
				analDialog
		);

		Intent result = new Intent();
		result.putExtra("cupom", cupom);
		// The caller receives the chosen coupon under "cupom".
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public final void onCupomSelected(final MBCupomEstacionamentoWPS cupom)
	{
		final String IdCupom = cupom.getIdCupom();
		ParkingEvent analDialog = new ParkingEvent(
				this,
				"selecionar_item_na_lista",
				R.string.mb_fb_cat_cupom_estacionamento);
		Bundle analParams = analDialog.bundle;
		analParams.putString("cupom_id", String.valueOf(IdCupom));
		Analytics.trackEvent(
				this,
				getString(R.string.mb_ga_cupons_estacionamento),
				getString(R.string.mb_ga_selecionou_cupom_estacionamento),
				null,
				null,
				null,
				"" + cupom.getIdCupom(),
				analDialog
		);

		Intent i = new Intent(this, VerCupomActivity.class);
		i.putExtra("cupom", cupom);
		// The result comes back through onActivityResult under VER_CUPOM.
		this.startActivityForResult(i, VER_CUPOM);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// All three conditions must hold, so a cancelled view or a missing result intent leaves
		// this list open.
		if (requestCode == VER_CUPOM && resultCode == RESULT_OK && data != null) {
			onCupomClicked((MBCupomEstacionamentoWPS) data.getParcelableExtra("cupom"));
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mb_lista_promocoes_estacionamento);
		setupToolbar(R.string.mb_actionbar_cupons);

		this.cupons = new ArrayList<MBCupomEstacionamentoWPS>();

		Intent i = getIntent();
		if (i != null) {
			// getParcelableArrayListExtra returns null when the extra is absent, which replaces
			// the empty list created above.
			this.cupons = i.getParcelableArrayListExtra("cuponsEstacionamento");
		}

		showEmptyText(R.string.mb_nao_ha_cupons);

		// The null check covers an intent without the coupon extra.
		if (this.cupons == null || this.cupons.size() == 0) {
			hideNoInternet(null);
			showEmptyList(R.id.promocoes_estacionamento_wrapper_layout);
		} else {
			Fragment fragment = new CupomEstacionamentoListFragment();

			Bundle args = new Bundle();
			args.putParcelableArrayList("cuponsEstacionamento", this.cupons);

			fragment.setArguments(args);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			fragmentTransaction.replace(R.id.promocoes_estacionamento_lista_frag, fragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	public final void onResume()
	{
		Analytics.trackScreen(
				this,
				R.string.mb_ga_cupons_estacionamento,
				R.string.mb_fb_sw_cupons_estacionamento
		);

		super.onResume();
	}
}
