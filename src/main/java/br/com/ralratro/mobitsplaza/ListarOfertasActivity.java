/*
 * Shows the offers of one store. The store comes from the "loja" extra, or from the store of an
 * "oferta" extra when "loja" is missing. The title depends on the store's cardapio flag, and a
 * StoreOffersRequest is started with the store and the account cookie. Its RequestListener
 * callbacks either place a ListarOfertasFragment, show the empty view, or report an error. Up
 * returns to the store screen, and picking an offer opens its photo gallery.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import app.api.request.ApiTask;
import app.api.request.RequestListener;
import app.api.request.StoreOffersRequest;
import app.model2.Offer;
import app.model2.Store2;
import app.navigation.AccountPrefs;
import app.ui3.BaseActivity;
import app.ui3.OfertasCancelListener;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import app.analytics.Analytics;

public class ListarOfertasActivity extends BaseActivity implements RequestListener, ListarOfertasFragment.OfertaSelectionListener {
	
	public ProgressDialog progressDialog;
	
	public ArrayList<Offer> ofertas;
	public Store2 loja;
	public StoreOffersRequest carregamento;
	/**
	 * True when the caller passed "veioDaLoja"; it decides whether Up simply finishes or opens the
	 * store screen.
	 */
	public boolean veioDaLoja;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_ofertas);
		
		Intent i = getIntent();
		if (i != null) {
			loja = i.getParcelableExtra("loja");
			
			if (loja == null) {
				// Fallback for callers that pass only an offer; the store is then taken from that
				// offer.
				Offer oferta = i.getParcelableExtra("oferta");
				if (oferta != null) {
					loja = oferta.store;
				}
			}
			
			veioDaLoja = i.getBooleanExtra("veioDaLoja", false);
			
			// A store must have come from one of the two extras, because it is dereferenced here
			// without a check.
			if (loja.cardapio) {
				setMenuTitle(getString(R.string.actionbar_cardapio));
			} else {
				setMenuTitle(getString(R.string.actionbar_vitrine));
			}
			
			ofertas = new ArrayList<Offer>();
			carregarOfertas();
			
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == android.R.id.home) {
			if (veioDaLoja) {
				finish();
			} else {				
				// A local copy that shadows the field; it holds the same store.
				Store2 loja = this.loja;
				
				Class<?> c = RalratroPlazaApplication.screenFactory.createActivity(LojaActivity.class).getClass();
				Intent i = new Intent(getApplicationContext(), c);
				// With CLEAR_TOP plus SINGLE_TOP, an existing store screen on the back stack is
				// brought forward and receives the intent through onNewIntent, and the activities
				// above it are removed.
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("loja", loja);
				startActivity(i);
				
				// Finished after the store screen starts, so this list is not left behind on the
				// stack.
				finish();
			}
			
			return true;
			
		} else if (item.getItemId() == R.id.menu_bt_atualizar) {
			
			Bundle b = new Bundle();
			b.putString("categoria", truncateText(getString(R.string.ga_oferta)));
			analytics.logEvent("recarregar_lista", b);
			
			carregarOfertas();
			
			return true;
			
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	public final void carregarOfertas()
	{
		hideNoInternet(R.id.ofertas_wrapper_layout);
		hideEmptyList();
		carregamento = new StoreOffersRequest(this, loja, AccountPrefs.getCookie(this));
		carregamento.start();
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		
		// Cancelling the dialog is handled by OfertasCancelListener, which receives this activity.
		progressDialog.setOnCancelListener(new OfertasCancelListener(this));
	}
	
	@Override
	public final void conexaoRetornouComSucesso(ApiTask task) {
		
		// Every successful task is treated as the offers list; the cast is unchecked.
		ofertas = (ArrayList<Offer>) task.getResult();
		
		if (ofertas.size() == 0) {
			
			// An empty result hides any no-internet view and shows the empty placeholder in the
			// wrapper layout.
			hideNoInternet(null);
			showEmptyList(R.id.ofertas_wrapper_layout);
			
		} else {

			
			FragmentManager manager = getSupportFragmentManager();
			ListarOfertasFragment fragment = (ListarOfertasFragment) RalratroPlazaApplication.screenFactory.createFragment(ListarOfertasFragment.class);			
			Bundle b = new Bundle();
			b.putParcelableArrayList("ofertas", ofertas);
			fragment.setArguments(b);
			
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.ofertas_lista_frag, fragment);
			// commitAllowingStateLoss keeps a late callback from crashing after state was saved,
			// but the transaction is lost if the activity is restored.
			transaction.commitAllowingStateLoss();
			
		}
		
		// The dialog is dismissed only after the list or the placeholder has been placed.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
	}
	
	@Override
	public final void conexaoRetornouComErro(ApiTask task) {
		
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		if (task instanceof StoreOffersRequest) {
			// Logging happens only for the offers request, but the branches below apply to any
			// task.
			Log.e(getClass().getSimpleName(), getResources().getString(R.string.erro_conexao_ofertas) + task.error);
		}
		
		// Both -1000 and -1002 show the no-internet view; every other code shows the error's own
		// message.
		if (task.error.getCodigo() == -1000 || task.error.getCodigo() == -1002) {
			
			showNoInternet(R.id.ofertas_wrapper_layout);
			
		} else {
			
			Snackbar.make(
							findViewById(R.id.lista_ofertas_layout),
							task.error.getMensagem(),
							Snackbar.LENGTH_LONG).show();
			
		}
		
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		Analytics.trackScreen(this, getString(R.string.ga_ofertas));
	}
	
	@Override
	public final void onDestroy() {
		if (carregamento != null) {
			// Cancels the request so a late callback does not reach a destroyed activity.
			carregamento.cancelRequest();
			carregamento = null;
		}
		
		super.onDestroy();
	}

	@Override
	public final void onOfertaSelected(Offer oferta) {
		Bundle b = new Bundle();
		b.putString("categoria", truncateText(getString(R.string.ga_oferta)));
		b.putString("item_nome", truncateText(oferta.name));
		analytics.logEvent("selecionar_item_na_lista", b);
		
		Class<?> c = RalratroPlazaApplication.screenFactory.createActivity(GaleriaFotosOfertaActivity.class).getClass();
		Intent i = new Intent(getApplicationContext(), c);
		i.putExtra("oferta", oferta);
		// Tells the gallery that it was opened from this list.
		i.putExtra("veioDaListaOfertas", true);
		startActivity(i);
	}
	
	@Override
	public final void onBackPressed() {
		// Sets RESULT_OK before the activity finishes, so the caller sees OK on Back.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

}
