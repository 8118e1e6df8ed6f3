/*
 * Base for parking-ticket screens. escanearCodigoBarras logs an analytics event and starts
 * BarcodeActivity with request code 1001. When onActivityResult receives that request, it stores
 * the scanned item's name in codBarraString and calls the subclass's pagarTicketLeitor.
 * codBarraString is the state shared with subclasses, which copy it into their ticket field.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.parking.event.ParcelableItem;

public abstract class EstacionamentoFragment extends RalratroPlazaFragment {
	/**
	 * Last scanned ticket code; limparCampos resets it to an empty string.
	 */
	public String codBarraString;
	
	/**
	 * Encapsula a chamada para o Scanner. 
	 * Realizará os registros de evento para o Google Analytics
	 * @param formatoCod
	 */
	public void escanearCodigoBarras(int formatoCod) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_ticket)));
		getmFirebaseAnalytics().logEvent("escanear_item", bundle);

		Intent i = new Intent(getActivity(), BarcodeActivity.class);
		i.putExtra("AutoFocus", true);
		i.putExtra("UseFlash", false);
		i.putExtra("BarcodeFormat", formatoCod);
		i.putExtra("BarcodeMessage", getString(R.string.ep_aponte_camera_barcode));
		// Started from the host activity with code 1001, the same value onActivityResult checks
		// for.
		requireActivity().startActivityForResult(i, 1001);
	}

	public abstract void pagarTicketLeitor();

	public void limparCampos() {
		codBarraString = "";
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        ParcelableItem barcodeIntent;

		if (requestCode == 1001 && resultCode == Activity.RESULT_CANCELED && data != null) {
			barcodeIntent = data.getParcelableExtra("Barcode");
			codBarraString = barcodeIntent.name;
			pagarTicketLeitor();
		}
	}
}
