/*
 * Shows one promotion's details. It reads the "promocao" extra and origin flags from the intent.
 * It shows the promotion at once when its description is loaded, or else fetches it, behind a
 * progress dialog, with PromoByKeyRequest for deep links or PromoDetailRequest otherwise. The
 * results arrive through the RequestListener callbacks. A successful key lookup either hands off
 * to checkout, for easyPromo promotions when checkout is available, or shows PromocaoFragment.
 * Fragment callbacks open the store or start early registration (IntegradorCadastroAntecipado mode
 * 1). onDestroy releases request, progressDialog and integrador.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.CookieRequest;
import app.api.request.ApiTask;
import app.api.request.PromoByKeyRequest;
import app.api.request.PromoDetailRequest;
import app.api.request.RequestListener;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.antecipado.IntegradorCadastroAntecipado;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.parking.ui.ClickDispatcher;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import app.model2.Promotion;
import app.model2.Store2;

import app.ui3.PromocaoCancelListener;
import app.ui3.BaseActivity;

import app.navigation.AccountPrefs;

import app.checkout.CheckoutHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PromocaoActivity extends BaseActivity implements RequestListener, PromocaoFragment.PromocaoListener {

	public ProgressDialog progressDialog;
	public CookieRequest request;
	public Promotion promocao;
	/**
	 * Read from the veioDaLoja, veioDePush and veioDeDeep extras, each defaulting to false;
	 * cameFromStore decides store navigation.
	 */
	public boolean cameFromStore;
	public boolean cameFromPush;
	public boolean cameFromDeepLink;
	/**
	 * Used inside the anonymous dialog listener, where this refers to the listener and not the
	 * activity.
	 */
	public PromocaoActivity self = this;
	public IntegradorCadastroAntecipado integrador;
	
	@Override
	public final void onBackPressed() {
		// The back button always reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	
	/*
	 * Integração
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 4000 with RESULT_OK starts early registration; other codes are forwarded to the
		// integrador if one was created.
		if (requestCode == 4000) {
			if (resultCode == RESULT_OK) {
				abrirAntecipado();
			}
		}
		else {
			if (integrador != null) {
				integrador.onActivityResult(requestCode, resultCode);
			}
		}
	}
	
	@Override
	public final void abrirAntecipado() {
		// Creates a new integrador in mode 1 on every call and replaces the field.
		integrador = IntegradorCadastroAntecipado.getIntegradorCadastroAntecipado(this, 1);
		integrador.iniciar();
	}
	
	@Override
	public final void finalizarPromocao() {}
	
	@Override
	public final void retomarDoBackground() {}
	/*
	 * Fim integração
	 */
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.promocao);
		
		Intent intent = getIntent();
		if (intent != null) {
			// When the extra is missing, nothing is shown or requested; only the push analytics
			// below can run.
			promocao = (Promotion) intent.getParcelableExtra("promocao");
			cameFromStore = intent.getBooleanExtra("veioDaLoja", false);
			cameFromPush = intent.getBooleanExtra("veioDePush", false);
			cameFromDeepLink = intent.getBooleanExtra("veioDeDeep", false);
			
			if (promocao != null) {
				// A non-null description marks the promotion as fully loaded, so no request is
				// needed.
				if (promocao.description != null) {
					showPromocao();
				}
				else {
					this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.carregando), true);
					this.progressDialog.setCancelable(true);
					// Cancelling the dialog hands control to PromocaoCancelListener with this
					// activity.
					this.progressDialog.setOnCancelListener(new PromocaoCancelListener(this));
					
					if (cameFromDeepLink) {
						// A deep link carries only the key, so the promotion is looked up by key;
						// otherwise the partial object is sent for its details.
						request = new PromoByKeyRequest(this, AccountPrefs.getCookie(this), promocao.key);
					}
					else {
						request = new PromoDetailRequest(this, promocao, AccountPrefs.getCookie(this));
					}
					request.start();
				}
			}
			
			// Read in every case but logged only for pushes, truncated along with the category.
			String stringNotificacao = intent.getStringExtra("textoNotificacao");
        	if (cameFromPush) {
            	Bundle params = new Bundle();
            	params.putString("categoria", truncateText(getString(R.string.ga_notificacao)));
            	params.putString("mensagem", truncateText(stringNotificacao));
            	
            	analytics.logEvent("abrir_notificacao", params);		
        	}			
		}		
	}
	
	public final void showPromocao() {
		
		PromocaoFragment fragment = (PromocaoFragment) RalratroPlazaApplication.screenFactory.createFragment(PromocaoFragment.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("promocao", promocao);
		fragment.setArguments(bundle);
		
		androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.promocoes_detalhes_frag, fragment);
		// Allows the commit after the instance state is saved, as when a network callback arrives
		// while the activity is in the background.
		ft.commitAllowingStateLoss();
	}

	@Override
	public final void onDestroy() {
		if (request != null) {
			// Cancels any pending request and clears the field.
			request.cancelRequest();
			request = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (integrador != null) {
			integrador.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public final void conexaoRetornouComErro(ApiTask request) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		int code = request.error.getCode();
		// Error code -401 shows a non-cancelable dialog and logs out at once; tratarSessaoExpirada
		// runs on OK. The type checks below still run afterwards.
		if (code == -401) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					tratarSessaoExpirada(self);
				}
            	
            };
			
            AlertDialog.Builder sessionExpiredDialog = new AlertDialog.Builder(this);
            sessionExpiredDialog.setTitle(R.string.aviso).setMessage(R.string.erro_sessao_expirada).setPositiveButton(android.R.string.ok, onClickListener);
            
            sessionExpiredDialog.setCancelable(false);
            sessionExpiredDialog.show();
            
            AccountPrefs.logout(this);
		}
		
		if (request instanceof PromoDetailRequest) {
			Snackbar snackbar = Snackbar.make(this.findViewById(R.id.promocao_layout), R.string.erro_ao_buscar_promocao, Snackbar.LENGTH_LONG);
			// The activity finishes when the snackbar is dismissed, whatever the reason.
			snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
				@Override
				public void onDismissed(Snackbar snackbar, int event) {
					finish();
				}
			});
			snackbar.show();
		}
		
		if (request instanceof PromoByKeyRequest) {
			showErrorDialog();
		}
	}
	
	public final void showErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
		builder.setTitle(getString(R.string.aviso));
		builder.setMessage(getString(R.string.erro_ao_buscar_promocao));
		builder.setCancelable(false);
		
		builder.setPositiveButton(android.R.string.yes, new ClickDispatcher(4, this));
        
        builder.create().show();
	}	

	@Override
	public final void conexaoRetornouComSucesso(ApiTask request) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		if (request instanceof PromoDetailRequest) {
			// Replaces the partial promotion with the fetched one before showing it.
			promocao = (Promotion) request.getResult();
			showPromocao();
		}
		if (request instanceof PromoByKeyRequest) {
			promocao = (Promotion) request.getResult();
			
			if (cameFromDeepLink) {
				Bundle params = new Bundle();
				params.putString("categoria", truncateText(getString(R.string.ga_categoria_deeplink_analytics)));
				params.putString("item_tipo", truncateText(getString(R.string.ga_promocao)));
				params.putString("item_id", truncateText(String.valueOf(promocao.id)));					
				analytics.logEvent("ver_item", params);
			}
		
			// Checkout path: cpf comes from the stored client JSON and stays empty when that JSON
			// is unparsable or cpf is absent or null.
			if (promocao.easyPromo && CheckoutHelper.isAvailable()) {
				SharedPreferences prefs = getSharedPreferences("cliente", MODE_PRIVATE);
				
				JSONObject json;
				
				try {
					json = new JSONObject(prefs.getString("cliente_objeto", ""));
				}
				catch (JSONException e) {
					json = new JSONObject();
				}
				
				JSONObject promoJson = promocao.source;
				String token = AccountPrefs.getCookie(this);
				String cpf = "";
				try {
					if (!json.isNull("cpf")) {
						cpf = json.getString("cpf");
					}				
				}
				catch(JSONException e) {}
				
				Intent intent = CheckoutHelper.buildIntent(this, promoJson, token, cpf);
				if (intent != null) {
					// The activity finishes right after launching checkout, so it does not stay to
					// receive that result.
					startActivityForResult(intent, 1);
					
					finish();
				}
				else {
					showErrorDialog();
				}
			}
			else {
				showPromocao();
			}	
		}
	}
	
	@Override
	public final boolean possuiAcessoLoja() {
		return cameFromStore;
	}
	
	@Override
	public final void abrirLoja(Store2 loja) {
		// Coming from a store, finishing returns there instead of opening another LojaActivity,
		// which is flagged with veioDaPromo.
		if (cameFromStore) {
			finish();
		}
		else {
			Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(LojaActivity.class).getClass());
			intent.putExtra("loja", loja);
			intent.putExtra("veioDaPromo", true);
			startActivity(intent);
		}
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home finishes only for store arrivals; every other case falls through to the base
			// handling.
			if (cameFromStore) {
				finish();
			
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
		else {
			return super.onOptionsItemSelected(item);
		}
	}
	
}
