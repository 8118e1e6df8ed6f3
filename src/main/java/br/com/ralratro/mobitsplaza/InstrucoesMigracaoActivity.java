/*
 * Shows a terms step that the user must accept or cancel. Ticking the terms checkbox toggles
 * whether the next button is enabled, the terms text opens the document in a separate screen, and
 * the cancel text leaves. Next and cancel both log "exibir_tutorial_concluido" with a yes or no
 * success value, then set RESULT_OK or RESULT_CANCELED and finish, so the caller learns the choice
 * through its activity result.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.ui3.BaseActivity;

import app.analytics.Analytics;

public class InstrucoesMigracaoActivity extends BaseActivity {

	public static final int DEFAULT_CODE = 0;

	public TextView cancelarView;
	public TextView termoView;
	public CheckBox termoCheckBox;
	public Button proximoButton;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Visualização
		setContentView(R.layout.instrucao_migracao);

		cancelarView = findViewById(R.id.instrucao_migracao_cancelar);
		termoView = findViewById(R.id.instrucao_migracao_termo);
		proximoButton = findViewById(R.id.instrucao_migracao_proximo);
		termoCheckBox = findViewById(R.id.instrucao_migracao_termo_check);

		// Eventos
		proximoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle gaExibirInstrucoaoConcluido = new Bundle();
				gaExibirInstrucoaoConcluido.putString("categoria", truncateText(getString(R.string.ga_fidelidade)));
				gaExibirInstrucoaoConcluido.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
				analytics.logEvent("exibir_tutorial_concluido", gaExibirInstrucoaoConcluido);
				// Only this handler returns RESULT_OK, and the button can be used only while the
				// checkbox listener has it enabled.
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		cancelarView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle gaExibirInstrucoaoConcluido = new Bundle();
				gaExibirInstrucoaoConcluido.putString("categoria", truncateText(getString(R.string.ga_fidelidade)));
				gaExibirInstrucoaoConcluido.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
				analytics.logEvent("exibir_tutorial_concluido", gaExibirInstrucoaoConcluido);
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		termoView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle gaExibirTermos = new Bundle();
				gaExibirTermos.putString("categoria", truncateText(getString(R.string.ga_fidelidade)));
				analytics.logEvent("exibir_termos", gaExibirTermos);
				// Configura intent
				Context context = getApplicationContext();
				// The activity class is looked up by simple name through the application's
				// screenFactory, so the launched class is whatever the factory maps that name to.
				Class<TermoDeUsoActivity> interessadoActivityClass = (Class<TermoDeUsoActivity>)RalratroPlazaApplication.screenFactory.findClass(TermoDeUsoActivity.class.getSimpleName());
				Intent intent = new Intent(context, interessadoActivityClass);
				intent.putExtra("VERTERMO", true);

				// The URL extra is the base_url string resource followed by a fixed document path;
				// VERTERMO is passed as true alongside it.
				intent.putExtra("URL", getString(R.string.base_url) + "/docs/termos_conta_shopping.html");

				startActivity(intent);
			}
		});

		termoCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Copies the checkbox state onto the button on every click, so unticking disables
				// it again. The state before any click comes from the layout.
				proximoButton.setEnabled(termoCheckBox.isChecked());
			}
		});

	}

	@Override
	public final void onResume() {
		super.onResume();
		Analytics.trackScreen(this, getString(R.string.ga_instrucao_fidelidade));

	}
}
