/*
 * Runs the entry screen of the loyalty program. Entering without a stored cookie opens account
 * registration and waits for request code 101. With a cookie, or after registration returns
 * RESULT_OK with no "codigo_modalidade" stored, iniciarParticipacao sends a participation request
 * chosen by this activity's manifest meta-data. A successful request saves the Customer, opens the
 * program screen and finishes this activity. Error -401 logs out and alerts the user; any other
 * error shows its message.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.CookieRequest;
import app.api.request.LoyaltyRequest;
import app.api.request.MultiEndpointRequest;
import app.api.request.RequestListener;
import app.model2.Customer;
import app.navigation.AccountPrefs;
import app.ui3.BaseActivity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;

public class LoginFidelidadeActivity extends BaseActivity implements RequestListener {
	
	public ProgressDialog progressDialog;
	public CookieRequest loader;
	/**
	 * Lets the anonymous click listener below pass this activity, since inside it "this" is the
	 * listener.
	 */
	public LoginFidelidadeActivity loginActivity = this;
	
	public final void iniciarParticipacao() {
		progressDialog = ProgressDialog.show(this, null, getString(R.string.por_favor_aguarde), true);
		// The dialog is not cancelable, so only the request callbacks close it.
		progressDialog.setCancelable(false);
		
		// Defaults to 0. Reading meta-data from this activity's manifest entry can fail, for
		// example when no meta-data is present; the exception is logged and tipo stays 0.
		int tipo = 0;
		try {
			ComponentName cn = this.getComponentName();
			ActivityInfo info = getPackageManager().getActivityInfo(cn, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);		
			tipo =  info.metaData.getInt("TIPO_PARTICIPACAO_FIDELIDADE");
		} catch (Exception e) {
			Log.e("LoginFidelidadeActivity", e.getMessage());
		}
		
		// Only the guest-participation value selects LoyaltyRequest; every other value, including
		// the default 0, uses MultiEndpointRequest.
		if (tipo==getResources().getInteger(R.integer.fidelidade_participar_convidado)) {
			loader = new LoyaltyRequest(this, AccountPrefs.getCookie(this));
		} else {
			loader = new MultiEndpointRequest(this, AccountPrefs.getCookie(this), 1);
		}
		
		
		loader.start();
	}
	
	public final void abrirProgramaFidelidade() {
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ProgramaDeFidelidadeActivity.class).getClass());
		intent.putExtra(MeusDadosFidelidadeFragment.ATUALIZAR_CLIENTE, true);
		startActivity(intent);
	}

	@Override
	public final void conexaoRetornouComErro(ApiTask loader) {
		
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		// Sessão expirada.
		if (loader.error.getCode()==-401) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setTitle(R.string.aviso);
			alertbox.setMessage(R.string.erro_sessao_expirada); 

			alertbox.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// Session handling runs only when the user taps OK, while logout below runs
					// immediately after the alert is shown.
					tratarSessaoExpirada(loginActivity);
					return;
				}

			});

			// Not cancelable, so the user must tap OK to reach tratarSessaoExpirada.
			alertbox.setCancelable(false);
			alertbox.show();
			AccountPrefs.logout(this);
		} else {		
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(loader.error.getMessage());
			alert.setPositiveButton(getString(R.string.ok), null);
			alert.show();
		}
	}

	@Override
	public final void conexaoRetornouComSucesso(ApiTask loader) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		Customer cliente = (Customer)loader.getResult();
		// The customer is saved before the program screen opens, and finish removes this screen
		// from the back stack.
		cliente.save(this);
		abrirProgramaFidelidade();
		finish();
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 101 is the request code from onClickEntrar, and -1 equals Activity.RESULT_OK.
		if ((requestCode==101) && (resultCode==-1)) {
			SharedPreferences clientePrefs = (SharedPreferences)getSharedPreferences("cliente", Context.MODE_PRIVATE);
			
			JSONObject cliente = null;
			try {
				// Missing or invalid stored JSON becomes an empty object, which leaves
				// codigo_modalidade as "".
				cliente = new JSONObject(clientePrefs.getString("cliente_objeto", ""));
			} catch (JSONException e) {
				cliente = new JSONObject();
			}
			String codigo_modalidade = "";
			
			try {
				if (!cliente.isNull("codigo_modalidade")) {
					codigo_modalidade = cliente.getString("codigo_modalidade");
				} 
			} catch (JSONException e) {
				codigo_modalidade = "";
			}
			
			// An empty or missing "codigo_modalidade" starts participation; any other value opens
			// the program directly.
			if (codigo_modalidade.equalsIgnoreCase("")) {
				iniciarParticipacao();
			} else {
				abrirProgramaFidelidade();
				finish();
			}
		}
	}
	
    public void onClickConheca(View v) {
    	Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ConhecaFidelidadeActivity.class).getClass()); 
    	startActivity(i);
    }
    
    public void onClickEntrar(View v) {
    	// An empty cookie sends the user to registration with "index_tela" 102 before
    	// participation can start.
    	if (AccountPrefs.getCookie(this).equalsIgnoreCase("")) {
    		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(CadastrarContaActivity.class).getClass());
    		intent.putExtra("index_tela", 102);
        	startActivityForResult(intent, 101);
    	}
	    else {
	    	iniciarParticipacao();
	    }
    }
    
    public void onClickRegulamento(View v) {
    	Analytics.trackScreen(this, getApplication().getString(R.string.ga_regulamento_fidelidade));
    	// Opens the rules page from the server's base URL, with plataforma=android, in the
    	// internal browser under the rules title.
    	openInternalSite(RalratroPlazaApplication.getBaseUrl() + "/api/v1/fidelidade/regulamento?plataforma=android", getString(R.string.actionbar_fidelidade_regulamento));
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_fidelidade);
	}
	
	@Override
	public final void onDestroy() {
		//Parando o carregamento dos dados.
		if (loader != null) {
			// Cancels a pending participation request so its callback does not arrive after the
			// activity is destroyed.
			loader.cancelRequest();
			loader = null;
		}
		super.onDestroy();
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		Analytics.trackScreen(this,getString(R.string.ga_introducao_fidelidade));
	}
	

}
