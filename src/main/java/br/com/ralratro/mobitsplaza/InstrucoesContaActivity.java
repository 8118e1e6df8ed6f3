/*
 * Specializes the inherited instructions screen for the shopping-account flow. It records a screen
 * view on each resume. On finish or cancel it logs an "exibir_tutorial_concluido" event before
 * handing control back to the parent's concluir or cancelar. It also supplies the three button
 * labels the parent asks for.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.analytics.Analytics;

public class InstrucoesContaActivity extends InstrucoesActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onResume() {
		super.onResume();
		Analytics.trackScreen(this, getString(R.string.ga_instrucao_conta));

	}
	
	@Override
	public final void concluir() {
		// Category is the shopping-account label and sucesso is the "yes" label. Both pass through
		// the inherited truncateText before logging, and the event is sent before super.concluir
		// runs.
		Bundle gaExibirInstrucoaoConcluido = new Bundle();
		gaExibirInstrucoaoConcluido.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
		gaExibirInstrucoaoConcluido.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
		analytics.logEvent("exibir_tutorial_concluido", gaExibirInstrucoaoConcluido);
		super.concluir();
	}
	
	@Override
	public final void cancelar() {
		// Identical to concluir except that sucesso carries the "no" label, so the two outcomes
		// share one event name and differ only in that value.
		Bundle gaExibirInstrucoaoConcluido = new Bundle();
		gaExibirInstrucoaoConcluido.putString("categoria", truncateText(getString(R.string.ga_conta_shopping)));
		gaExibirInstrucoaoConcluido.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
		analytics.logEvent("exibir_tutorial_concluido", gaExibirInstrucoaoConcluido);
		super.cancelar();
	}

	@Override
	public final String getTextoProxima() {
		return getString(R.string.introducao_continuar);
	}

	@Override
	public final String getTextoConcluir() {
		return getString(R.string.introducao_entrar);
	}

	@Override
	public final String getTextoCancelar() {
		return getString(R.string.introducao_mais_tarde);
	}

}
