/*
 * Base parking screen: inflates the shared layout holding the fragment container and sets the
 * toolbar title; the subclasses shown add their own fragment to that container.
 */
package br.com.ralratro.frameworkestacionamento;

import android.os.Bundle;

import app.parking.ui.BaseActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public abstract class EstacionamentoActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_estacionamento);
		setupToolbar(R.string.mb_actionbar_estacionamento);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Rebuilds the options menu every time the screen returns to the foreground.
		supportInvalidateOptionsMenu();
	}

}
