/*
 * Shows the user's list of receipts. onCreate reads a key from the intent and starts a
 * ReceiptsListRequest that carries the account cookie. Results come back through the
 * RequestListener callbacks: a non-empty list puts a ListarNotasFragment into the fragment
 * container, and an empty list shows the placeholder layout instead. The menu button opens the
 * sending screen with request code 100, and an OK result from it reloads the list. The pending
 * request is held in carregamento and is cancelled when the progress dialog is cancelled or the
 * activity is destroyed.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.api.request.ApiTask;
import app.api.request.NfeReceiptRequest;
import app.api.request.ReceiptUploadRequest;
import app.api.request.ReceiptsListRequest;
import app.api.request.RequestListener;
import app.model2.Nota;
import app.navigation.AccountPrefs;
import app.ui3.BaseActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import app.analytics.Analytics;

public class ListarNotasActivity extends BaseActivity implements RequestListener {
	
	/**
	 * Holds the list from the last successful load; the same list is handed to the fragment
	 * through its arguments.
	 */
	public ArrayList<Nota> notas;
	public ProgressDialog progressDialog;
	public ReceiptsListRequest carregamento;
	/**
	 * Read from the intent extra "chave_leitor_mobile" and only forwarded to the sending screen;
	 * it stays null if the extra is absent.
	 */
	public String chaveLeitor;
	/**
	 * Lets the anonymous click listener pass the activity, because inside the listener `this` is
	 * the listener itself.
	 */
	public ListarNotasActivity self=this;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_notas);
		chaveLeitor = getIntent().getStringExtra("chave_leitor_mobile");
		carregarNotas();
	}
	

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId()==R.id.menu_bt_nova_nota) {
			// Only the runtime class of the object returned by the screen factory is used, so the
			// factory decides which concrete activity the intent opens.
			Class<?> c = RalratroPlazaApplication.screenFactory.createActivity(TipoEnvioNotasActivity.class).getClass();
			Intent i = new Intent(getApplicationContext(), c);
			i.putExtra("chave_leitor_mobile", chaveLeitor);
			// Request code 100 must match the check in onActivityResult, or a successful send will
			// not trigger a reload.
			startActivityForResult(i,100);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bt_nova_nota_fidelidade, menu);
		return super.onCreateOptionsMenu(menu);
	}

	
	public final void carregarNotas() {
		// Each call shows a new indeterminate dialog and overwrites the reference; the success and
		// error callbacks dismiss the dialog held here.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				
				// The request may already have been cleared by onDestroy, so it is checked before
				// being cancelled.
				if (carregamento != null) {
					carregamento.cancelRequest();
					carregamento = null;					
				}
				
			}
		});
		
		// This activity is the listener, so the request's outcome arrives in
		// conexaoRetornouComSucesso or conexaoRetornouComErro.
		carregamento = new ReceiptsListRequest(this, AccountPrefs.getCookie(this));
		carregamento.start();
	}


	@Override
	public final void conexaoRetornouComSucesso(ApiTask task) {
		
		// Only the list request updates the screen; the upload and receipt request types handled
		// below only cause a reload.
		if(task instanceof ReceiptsListRequest)
		{
			notas=(ArrayList<Nota>) task.getResult();
			
				
				if (progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				
				// When the list is empty the placeholder is shown, and any fragment added by an
				// earlier load is left in the container.
				if(!notas.isEmpty()){
					findViewById(R.id.lista_vazia_layout).setVisibility(LinearLayout.GONE);
					
					FragmentManager fragmentManager = getSupportFragmentManager();
					ListarNotasFragment fragment = (ListarNotasFragment)RalratroPlazaApplication.screenFactory.createFragment(ListarNotasFragment.class);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("notas", notas);
					fragment.setArguments(bundle);
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.replace(R.id.lista_ultimas_notas_frag, fragment);
					// commitAllowingStateLoss lets a late callback commit even after state was
					// saved, at the cost of losing this transaction if the activity is restored.
					transaction.commitAllowingStateLoss();
				}else {
					findViewById(R.id.lista_vazia_layout).setVisibility(LinearLayout.VISIBLE);
				}
		}
		
		if(task instanceof ReceiptUploadRequest || task instanceof NfeReceiptRequest)
		{
			carregarNotas();
		}
		
		
	}

	/**
	 * Passed to setResult; 0 is the value of Activity.RESULT_CANCELED.
	 */
	public static final int DEFAULT_VALUE = 0;

	@Override
	public final void conexaoRetornouComErro(ApiTask task) {
		
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		// For code -401 the alert cannot be dismissed without pressing OK, which calls
		// tratarSessaoExpirada. Logout and the "sessaoExpirada" result happen as soon as the alert
		// is shown, not when OK is pressed.
		if (task.error.getCodigo()==-401){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_sessao_expirada);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					tratarSessaoExpirada(self);
				}
			});
			builder.setCancelable(false);
			builder.show();
			AccountPrefs.logout(this);
			Intent i = new Intent();
			i.putExtra("sessaoExpirada", true);
			setResult(DEFAULT_VALUE, i);

		}else if (task.error.getCodigo()==-400) {
			// For -400 the message carried by the error is shown; every other code gets the
			// generic connection string.
			Snackbar.make(findViewById(R.id.lista_notas_layout), task
					.error.getMensagem(), Snackbar.LENGTH_SHORT).show();
		}else {
			Snackbar.make(findViewById(R.id.lista_notas_layout), R.string.erro_conexao_fidelidade, Snackbar.LENGTH_SHORT).show();
		}	
	}
	
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//Retorno da activity que faz o envio da nota
		if (requestCode == 100 && resultCode == RESULT_OK) {
			//Atualiza a lista de notas do usuario
			carregarNotas();
		}
	}
	
	
	@Override
	public final void onDestroy() {
		// Cancels the request so its callbacks do not reach an activity whose views are gone.
		if (carregamento != null) {
			carregamento.cancelRequest();
			carregamento = null;
		}
		
		super.onDestroy();
	}
	
	
	@Override
	public final void onResume() {
		super.onResume();
		Analytics.trackScreen(this,	getString(R.string.ga_minhas_notas_fidelidade));
	}

}
