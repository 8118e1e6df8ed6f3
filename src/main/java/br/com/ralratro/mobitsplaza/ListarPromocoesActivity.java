/*
 * Loads the mall's promotion list from the server and shows it in a ListarPromocoesFragment, or
 * shows the empty or no-internet state instead. carregarPromocoes starts a PromoListRequest with
 * the stored cookie and opens a cancelable progress dialog. The result arrives in
 * conexaoRetornouComSucesso or conexaoRetornouComErro. The fragment reports taps back through
 * onPromocaoSelecionada. That method either opens checkout for easyPromo items or opens the
 * details screen. A checkout launched with request code 1 reloads the list when it returns, and so
 * does the refresh menu item.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.CookieRequest;
import app.api.request.PromoListRequest;
import app.api.request.RequestListener;
import app.model2.Promotion;
import app.navigation.AccountPrefs;
import app.ui3.BaseActivity;
import app.ui3.PromocoesCancelListener;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import app.checkout.CheckoutHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;

/**
 * Activity que lista as promoções do shopping.
 * 
 * @see DestaquesActivity
 * 
 */
public class ListarPromocoesActivity extends BaseActivity implements
		RequestListener, ListarPromocoesFragment.PromocaoSelecionadaListener {
	/**
	 * A new dialog is created on every carregarPromocoes call, replacing this one. Both callbacks
	 * dismiss it, and so does onDestroy.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Starts as an empty list in onCreate and is replaced by the request's result on success.
	 */
	public ArrayList<Promotion> promocoes;
	/**
	 * Holds the most recent request, which onDestroy cancels.
	 */
	public CookieRequest promocoesLoader;

	/**
	 * Carrega a lista de promoções do shopping a partir do servidor.
	 */
	public final void carregarPromocoes() {
		// Esconder a mensagem de falha de conexão.
		hideNoInternet(R.id.promocoes_wrapper_layout);
		// Clears any empty state left by a previous load, so a reload that returns items does not
		// keep showing it.
		hideEmptyList();

		// Iniciar a leitura das informações do servidor.
		promocoesLoader = new PromoListRequest(this, this, AccountPrefs
				.getCookie(this));
		// The request is started before the dialog is created.
		promocoesLoader.start();

		// Exibir a janela modal.
		progressDialog = ProgressDialog.show(this, null,
				getString(R.string.carregando), true);
		// The user may dismiss the dialog, which runs PromocoesCancelListener with this activity;
		// the callbacks therefore check isShowing before dismissing.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new PromocoesCancelListener(this));
	}

	/**
	 * Exibe os detalhes de uma promoção selecionada.
	 */
	@Override
	public final void onPromocaoSelecionada(Promotion promocao) {
		// Logs the selection with the promotion category and the promotion id, both passed through
		// truncateText.
		Bundle bundle_pos = new Bundle();
		bundle_pos.putString("categoria", truncateText(getString(R.string.ga_promocao)));
		bundle_pos.putString("item_nome", truncateText(String.valueOf(promocao.id)));
		analytics.logEvent("selecionar_item_na_lista", bundle_pos);
		
		// Only easyPromo items try checkout. If buildIntent returns null, or the item is not
		// easyPromo, control falls through to the details screen.
		if (promocao.easyPromo) {			
			SharedPreferences clientePrefs = getSharedPreferences("cliente", Context.MODE_PRIVATE);
			
			// The client is stored as JSON under "cliente_objeto" in the "cliente" preferences. A
			// missing value parses "" and throws, which yields an empty object, so cpf stays "".
			JSONObject cliente = null;
			try {
				cliente = new JSONObject(clientePrefs.getString("cliente_objeto", ""));
			} catch (JSONException e) {
				cliente = new JSONObject();
			}
			JSONObject item = promocao.source;
			String cookie = AccountPrefs.getCookie(this);
			String cpf = "";
			try {
				// A missing or JSON-null "cpf" leaves cpf as the empty string.
				if (!cliente.isNull("cpf")) {
					cpf = cliente.getString("cpf");
				}
			} catch (JSONException e) {}
			
			Intent i = CheckoutHelper.buildIntent(this, item, cookie, cpf);
			if (i!=null) {
				// Request code 1 is matched in onActivityResult to reload the list after checkout.
				startActivityForResult(i, 1);
				return;
			}
		}
		
		// screenFactory supplies the class of the details activity, which receives the promotion
		// in the "promocao" extra.
		Intent intent = new Intent(getApplicationContext(),
				RalratroPlazaApplication.screenFactory.createActivity(PromocaoActivity.class)
						.getClass());
		intent.putExtra("promocao", promocao);
		startActivity(intent);
	}
	
	@Override
	public final int getEmptyTextRes() { return R.string.nao_ha_promocoes; }

	@Override
	public final int getEmptyImageRes() { return R.drawable.ic_empty_promocao; }

	@Override
	public final void conexaoRetornouComErro(ApiTask loader) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Registra a falha ao trazer a lista de promoções e avisa o usuário.
		Log.e(this.getClass().getSimpleName(),
				getResources().getString(R.string.erro_conexao_promocoes));
		// Error codes -1000 and -1002 replace the wrapper layout with the no-internet view. Any
		// other code keeps the screen and shows the error message in a long Snackbar anchored on
		// lista_promocoes_layout.
		if (loader.error.getCode() == -1000
				|| loader.error.getCode() == -1002) {
			showNoInternet(R.id.promocoes_wrapper_layout);
		} else {
			View layoutPromocoes = findViewById(R.id.lista_promocoes_layout);
			Snackbar.make(layoutPromocoes, loader.error.getMessage(),
					Snackbar.LENGTH_LONG).show();
		}
	}

	@Override
	public final void conexaoRetornouComSucesso(ApiTask loader) {
		// Unchecked cast: the request's result is expected to be an ArrayList of Promotion.
		promocoes = (ArrayList<Promotion>) loader.getResult();

		// An empty result hides the no-internet view and shows the empty-list state instead of
		// building a fragment.
		if (promocoes.size() == 0) {
			hideNoInternet(null);
			showEmptyList(R.id.promocoes_wrapper_layout);
		} else {
			// Construindo o Fragment.
			ArrayList<Promotion> promocoes = this.promocoes;
			// Resgata o builder.
			ListarPromocoesFragment fragment = (ListarPromocoesFragment) RalratroPlazaApplication.screenFactory
					.createFragment(ListarPromocoesFragment.class);

			// Parâmetros do Fragment.
			Bundle arguments = new Bundle();
			// The key "promocoes" must match the one ListarPromocoesFragment reads in onCreate.
			arguments.putParcelableArrayList("promocoes", promocoes);
			fragment.setArguments(arguments);

			// Definição do Fragment como fundo.
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// replace, rather than add, makes a reload swap out the previous list fragment.
			fragmentTransaction.replace(R.id.promocoes_lista_frag, fragment);
			// commitAllowingStateLoss lets the commit go through even when the response arrives
			// after the activity has saved its state. In that case the change can be lost on
			// restore.
			fragmentTransaction.commitAllowingStateLoss();
		}
		// Runs on both branches, so the dialog is closed whether the list is empty or not.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded for every result from checkout. Result code 13 additionally
		// triggers the logout and navigation below.
		if (requestCode==1) {
			carregarPromocoes();
			
			if (resultCode==13) {
				// Encerra a sessão e retorna aos destaques.
				AccountPrefs.logout(this);
				Intent intent = new Intent(this, RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class).getClass());
				// CLEAR_TOP with SINGLE_TOP reuses an existing DestaquesActivity in the task and
				// removes the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
	}
	
	@Override
	public final void onBackPressed() {
		// Sets RESULT_OK so an activity that started this screen for a result receives it on back.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Definido o layout.
		setContentView(R.layout.lista_promocoes);

		promocoes = new ArrayList<Promotion>();
		configureEmptyList();
		// Iniciar a carga das promoções do shopping.
		carregarPromocoes();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onDestroy() {
		// Parando a janela modal.
		if (progressDialog != null) {
			// Dismisses the dialog so it is not left attached to a destroyed window.
			progressDialog.dismiss();
		}

		// Parando o carregamento dos dados.
		if (promocoesLoader != null) {
			promocoesLoader.cancelRequest();
		}
		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.menu_bt_atualizar) {
			// A refresh logs "recarregar_lista" and then reloads, which opens a new progress
			// dialog.
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncateText(getString(R.string.ga_promocao)));
			analytics.logEvent("recarregar_lista", bundle);
			carregarPromocoes();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		Analytics.trackScreen(this,getString(R.string.ga_promocoes));
	}

}
