/*
 * Shows the text from the "nfe" intent extra, with surrounding whitespace trimmed, in the nfe
 * TextView of the receipt layout. If there is no launching intent, the view keeps whatever text
 * the layout gives it.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.analytics.Analytics;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.parking.ui.BaseActivity;

public class NFEActivity extends BaseActivity {

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mb_recibo_nfe);
        setupToolbar(R.string.mb_actionbar_nfe);

		final Intent intent = getIntent();
		if (intent != null) {
			final String nfe = intent.getStringExtra("nfe");

			final TextView textView = (TextView) findViewById(R.id.nfe);
			textView.setText(nfe.trim());
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

        // This runs on every resume, so each return to this screen logs another screen view.
        Analytics.trackScreen(this, R.string.mb_ga_comprovante_estacionamento_nfe, R.string.mb_fb_sw_comprovante_estacionamento_nfe_completa);
	}
}
