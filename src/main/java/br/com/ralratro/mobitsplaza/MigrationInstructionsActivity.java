/*
 * Instructions screen for migrating a parking-partner account. The next button logs the tutorial
 * start, shows a blocking progress dialog and sends an NtkRequest built from the session cookie,
 * the saved partner customer JSON and a token. A customer id of 0 leads to account registration, a
 * known customer saves the login and closes, and an error only shows a toast and logs. loginTask
 * and progressDialog are shared by the click handler, the callbacks and onDestroy, while cancel
 * closes with RESULT_CANCELED.
 */
package br.com.ralratro.mobitsplaza;

import app.ui3.BaseActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.api.request.ApiTask;
import app.api.request.NtkRequest;
import app.api.request.RequestListener;
import app.model2.Customer;
import app.navigation.AccountPrefs;
import br.com.ralratro.mobitsplaza.CadastroContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import app.analytics.Analytics;

public final class MigrationInstructionsActivity extends BaseActivity implements RequestListener
{
	public TextView cancelButton;
	public NtkRequest loginTask = null;
	public ProgressDialog progressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instrucao_migracao_ntk);
		cancelButton = (TextView) findViewById(R.id.instrucao_migracao_ntk_cancelar);
		
		((Button) findViewById(R.id.instrucao_migracao_ntk_proximo)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Bundle params = new Bundle();
				params.putString("categoria", truncateText(getString(R.string.ga_parceiro_estacionamento)));
				analytics.logEvent("exibir_tutorial_iniciado", params);
				// The dialog is non-cancellable, so the user can't leave it while the request
				// runs; the callbacks dismiss it.
				progressDialog = ProgressDialog.show(MigrationInstructionsActivity.this, null, getString(R.string.autenticando), true);
				progressDialog.setCancelable(false);
				loginTask = new NtkRequest(MigrationInstructionsActivity.this, AccountPrefs.getCookie(MigrationInstructionsActivity.this));
				// The partner customer JSON comes from the cliente_ntk preferences, opened in mode
				// 0 (private), and an absent value gives the empty string.
				loginTask.ntkJson = MigrationInstructionsActivity.this.getSharedPreferences("cliente_ntk", 0).getString("cliente_ntk_objeto", "");
				loginTask.token = RalratroPlazaApplication.getGcmToken(MigrationInstructionsActivity.this);
				loginTask.start();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Bundle params = new Bundle();
				params.putString("categoria", truncateText(getString(R.string.ga_parceiro_estacionamento)));
				analytics.logEvent("cancelar_tutorial", params);
				// RESULT_CANCELED tells the calling screen that the migration was abandoned.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Analytics.trackScreen(this, getString(R.string.ga_instrucao_migracao_parceiro_estacionamento));
	}
	
	@Override
	public void onDestroy()
	{
		if(loginTask != null)
		{
			loginTask.cancelRequest();
			loginTask = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void conexaoRetornouComSucesso(ApiTask task)
	{
		// isShowing runs without a null check, so this relies on the click handler having created
		// the dialog before the request started.
		if(progressDialog.isShowing())
			progressDialog.dismiss();
		
		Customer cliente = (Customer) task.getResult();
		cliente.save(this);
		
		// Id 0 takes the path logged as no existing shopping account. The saved partner JSON is
		// removed and registration opens with cadastro_ntk set to true.
		if(cliente.getId() == 0)
		{
			Bundle params = new Bundle();
			params.putString("categoria", truncateText(getString(R.string.ga_parceiro_estacionamento)));
			params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
			params.putString("mensagem", truncateText(getString(R.string.ga_cliente_conta_shopping_nao_existente)));
			analytics.logEvent("login_concluido", params);
			
			SharedPreferences settings = MigrationInstructionsActivity.this.getSharedPreferences("cliente_ntk", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("cliente_ntk_objeto");
			// commit writes synchronously, so the JSON is gone before registration opens.
			editor.commit();
			Intent intent = new Intent(this, RalratroPlazaApplication.screenFactory.createActivity(CadastroContaActivity.class).getClass());
			intent.putExtra("cadastro_ntk", true);
			// Registration is started with request code 1, which onActivityResult checks.
			startActivityForResult(intent, 1);
			
			this.finish();
		}
		else
		{
			Bundle params = new Bundle();
			params.putString("categoria", truncateText(getString(R.string.ga_parceiro_estacionamento)));
			params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
			analytics.logEvent("login_concluido", params);
			// The login is saved from the task's cookie, not from the customer object. No result
			// is set, so the caller receives RESULT_CANCELED.
			AccountPrefs.saveLogin(MigrationInstructionsActivity.this, task.cookie);
			this.finish();
		}
	}
	
	@Override
	public void conexaoRetornouComErro(ApiTask task)
	{
		if(progressDialog.isShowing())
			progressDialog.dismiss();
		
		// Code -409 shows the server's message as a long toast and logs an already-existing
		// customer. Every other code logs a login failure and shows a short generic toast, and in
		// both cases the screen stays open for another try.
		if(task.error.getCode() == -409)
		{
			Toast.makeText(this, task.error.getMessage(), Toast.LENGTH_LONG).show();
			Bundle params = new Bundle();
			params.putString("categoria", truncateText(getString(R.string.ga_parceiro_estacionamento)));
			params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
			params.putString("mensagem", truncateText(getString(R.string.ga_erro_cliente_ja_existente)));
			analytics.logEvent("login_concluido", params);
		}
		else
		{
			Bundle params = new Bundle();
			params.putString("categoria", truncateText(getString(R.string.ga_parceiro_estacionamento)));
			params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
			params.putString("mensagem", truncateText(getString(R.string.ga_erro_no_login_conta_shopping)));
			analytics.logEvent("login_concluido", params);
			Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1 is the registration screen. RESULT_OK is passed on to this screen's
		// caller, and any result closes this screen.
		if(requestCode == 1)
		{
			if(resultCode == RESULT_OK)
			{
				setResult(RESULT_OK);
			}
			finish();
		}
	}
}
