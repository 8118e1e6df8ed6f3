/*
 * Lets the signed-in user change their account password: onClickTrocarSenha checks the three
 * fields locally, then either lists every problem on screen or starts a ChangePasswordTask behind
 * a blocking progress dialog. The task reports back through the RequestListener callbacks. On
 * success the activity logs analytics, shows a toast and closes. On error it clears fields
 * according to the response body and handles an expired session. progressDialog and
 * changePasswordTask are shared between the click handler, both callbacks and onDestroy, which
 * cancels any pending request.
 */
package br.com.ralratro.mobitsplaza;

import app.navigation.AccountPrefs;
import app.navigation.IntentHelper;

import app.analytics.Analytics;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.api.request.ApiTask;
import app.api.request.ChangePasswordTask;
import app.api.request.RequestListener;

import app.ui3.BaseActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

public class TrocarSenhaContaActivity extends BaseActivity implements RequestListener {
	//Variáveis globais
	public ProgressDialog progressDialog;
	public TrocarSenhaContaActivity self = this;
	public String errorMessage;
	//Componentes
	public EditText currentPasswordField;
	public EditText newPasswordField;
	public EditText confirmPasswordField;
	public LinearLayout errorLayout;
	public TextView errorTextView;
	public ChangePasswordTask changePasswordTask;
	public TextView hintTextView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trocar_senha_conta);
		currentPasswordField = (EditText) findViewById(R.id.trocar_senha_conta_senha_atual);
		newPasswordField = (EditText) findViewById(R.id.trocar_senha_conta_nova_senha);
		confirmPasswordField = (EditText) findViewById(R.id.trocar_senha_conta_nova_senha_confirmacao);
		hintTextView = (TextView)findViewById(R.id.trocar_senha_hint_senha);
		errorLayout = (LinearLayout) findViewById(R.id.trocar_senha_conta_layout_erros);
		errorTextView = (TextView) findViewById(R.id.trocar_senha_conta_texto_erros);

		// The hint view is only made visible and filled when IntentHelper returns a non-empty
		// hint; otherwise it keeps the visibility set in the layout.
		if (!IntentHelper.getPasswordHint(self).equals("")) {
			hintTextView.setVisibility(View.VISIBLE);
			hintTextView.setText(IntentHelper.getPasswordHint(self));
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// A result for request code 1 with RESULT_OK clears all three password fields; any other
		// result leaves them untouched.
		if(requestCode == 1 && resultCode == RESULT_OK){
			currentPasswordField.setText("");
			newPasswordField.setText("");
			confirmPasswordField.setText("");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Valida os campo de senhas para validar a troca da mesma 
	 * @param view A view clicada
	 */
	public void onClickTrocarSenha(View view){
		boolean formValido = true;
		
		Bundle params = new Bundle();
		params.putString("categoria", truncateText(getString(R.string.ga_senha)));
		analytics.logEvent("editar_conta_iniciado", params);
		
		// The message is reset on each click so errors from an earlier attempt don't pile up; each
		// failed check appends its text, with a newline before it if something is already there.
		errorMessage = "";
		//Validando senha atual
		if (currentPasswordField.length() == 0) {
			formValido = false;
			errorMessage = getString(R.string.senha_atual_vazia);
		}
		//Validando senha nova
		if (newPasswordField.length() == 0) {
			formValido = false;
			if(!errorMessage.equalsIgnoreCase(""))
				errorMessage += "\n";
			errorMessage += getString(R.string.nova_senha_vazia);
		}
		//Validando a confirmação de senha nova
		if (confirmPasswordField.length() == 0) {
			formValido = false;
			if(!errorMessage.equalsIgnoreCase(""))
				errorMessage += "\n";
			errorMessage += getString(R.string.confirmacao_senha_nova_vazia);
		}
		//Validando se a nova senha confere com os 2 campos de senha nova
		if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString()) && formValido) {
			formValido = false;
			if(!errorMessage.equalsIgnoreCase(""))
				errorMessage += "\n";
			errorMessage += getString(R.string.senhas_nao_conferem);
		}

		if(!formValido){
			showError(errorMessage);
		}
		else {
			errorLayout.setVisibility(View.GONE);
			// The dialog can't be cancelled by the user and stays up until one of the callbacks or
			// onDestroy dismisses it.
			progressDialog = ProgressDialog.show(this, null, getString(R.string.enviando), true);
			progressDialog.setCancelable(false);

			// The session cookie goes to the task, and the three values are copied onto it before
			// start(), which must come last.
			changePasswordTask = new ChangePasswordTask(this, self, AccountPrefs.getCookie(self));
			changePasswordTask.currentPassword = currentPasswordField.getText().toString();
			changePasswordTask.newPassword = newPasswordField.getText().toString();
			changePasswordTask.confirmPassword = confirmPasswordField.getText().toString();
			changePasswordTask.start();
		}
	}
	
	
	@Override
	public void conexaoRetornouComSucesso(ApiTask task) {
		// progressDialog is always assigned before the task starts, so it is non-null whenever a
		// callback arrives.
		if(progressDialog.isShowing())
			progressDialog.dismiss();
		Bundle dados = new Bundle();
		dados.putString("categoria", truncateText(getString(R.string.ga_senha)));
		dados.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
		analytics.logEvent("editar_conta_concluido", dados);
		Toast.makeText(this, R.string.senha_alterada_sucesso, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void conexaoRetornouComErro(ApiTask task) {
		if(progressDialog.isShowing())
			progressDialog.dismiss();
		// A null body counts as empty. A body containing "senha" clears the current password, and
		// one containing "password" clears both new-password fields; both can happen on the same
		// response.
		if((task.responseBody != null ? task.responseBody : "").contains("senha")){
			currentPasswordField.setText("");
		}
		if((task.responseBody != null ? task.responseBody : "").contains("password")){
			newPasswordField.setText("");
			confirmPasswordField.setText("");
		}
		
		// Code -401 logs the account out right away, without waiting for OK; OK then calls
		// tratarSessaoExpirada.
		if(task.error.getCode() == -401){
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_sessao_expirada);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface invite, int which) {
					tratarSessaoExpirada(self);
				}
			});
			builder.setCancelable(false);
			builder.show();
			AccountPrefs.logout(this);
		}
		else{
			// An empty error message falls back to a generic connection snackbar; otherwise the
			// server's message is shown in the error area through showError.
			if(task.error.getMessage().equalsIgnoreCase(""))
				Snackbar.make(findViewById(R.id.trocar_senha_conta_layout), R.string.erro_conexao_conta, Snackbar.LENGTH_SHORT).show();
			else
				showError(task.error.getMessage());
		}
	}
	
	/**
	 * Shows the specific message in the inline error area and pairs it with a generic snackbar.
	 * Both local validation and server errors use it.
	 */
	public final void showError(String message){
		errorLayout.setVisibility(View.VISIBLE);
		errorTextView.setText(message);
		Snackbar.make(findViewById(R.id.trocar_senha_conta_layout), R.string.campos_senha_invalidos, Snackbar.LENGTH_SHORT).show();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// The pending request is cancelled and its reference dropped, and any open progress dialog
		// is dismissed before the window goes away.
		if(changePasswordTask != null) {
			changePasswordTask.cancelRequest();
			changePasswordTask = null;
		}
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The screen is tracked on every resume, including returns from other activities, not only
		// on first creation.
		Analytics.trackScreen(this, getString(R.string.ga_alteracao_de_senha_conta));
	}
}
