package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.MultiEndpointRequest;
import app.api.request.RequestListener;
import app.model2.StoreInfo;
import app.navigation.AccountPrefs;
import app.ui3.BaseActivity;
import app.ui3.ServicosCancelListener;

import android.app.ProgressDialog;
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

import java.util.ArrayList;

import app.analytics.Analytics;

/**
 * Activity que lista os serviços do shopping.
 * 
 */
public class ListarServicosDoShoppingActivity extends BaseActivity implements RequestListener {

	/**
	 * The dialog and loader are replaced on every reload; onDestroy cancels the current
	 * loader and dismisses the current dialog.
	 */
	public ProgressDialog progressDialog;
	public ArrayList<StoreInfo> servicos;
	public MultiEndpointRequest servicosLoader;

	/**
	 * Carrega a lista de serviços do shopping a partir do servidor.
	 */
	public final void carregarServicos() {
		// Esconder a mensagem de falha de conexão.
		hideNoInternet(R.id.servicos_shopping_wrapper_layout);

		// Exibir a janela modal.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new ServicosCancelListener(this));

		// Iniciar a leitura das informações do servidor.
		servicosLoader = new MultiEndpointRequest(this, AccountPrefs.getCookie(this), 2);
		// Unlike the promotions screen, the dialog is shown before the request starts, so
		// progressDialog is set before any callback runs.
		servicosLoader.start();
	}

	@Override
	public final int getNavigationType() {
		// Opened with the extra veioDaBuscaInteligente, the screen uses the no-menu navigation
		// with up. Otherwise the default navigation applies.
		if (getIntent() != null && getIntent().getBooleanExtra("veioDaBuscaInteligente", false)) {
			return getResources().getInteger(R.integer.config_sem_menu_com_up);
		}
		return super.getNavigationType();
	}

	@Override
	public final int getEmptyTextRes() { return R.string.nao_ha_servicos_do_shopping; }

	@Override
	public final int getEmptyImageRes() { return R.drawable.ic_empty_service_shopping; }

	@Override
	public final void conexaoRetornouComErro(ApiTask loader) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Registra a falha ao trazer a lista de serviços e avisa o usuário.
		Log.e(this.getClass().getSimpleName(), loader.error.getMessage());
		// Codes -1000 and -1002 show the no-internet view. Any other code shows the server message
		// in a Snackbar over the list layout.
		if (loader.error.getCode() == -1000 || loader.error.getCode() == -1002) {
			showNoInternet(R.id.servicos_shopping_wrapper_layout);
		} else {
			View layoutServicos = findViewById(R.id.lista_servicos_shopping_layout);
			Snackbar.make(layoutServicos, loader.error.getMessage(), Snackbar.LENGTH_LONG).show();
		}
	}

	@Override
	public final void conexaoRetornouComSucesso(ApiTask loader) {
		servicos = (ArrayList<StoreInfo>) loader.getResult();

		// A null or empty result shows the empty-list view instead of a fragment. The dialog is
		// dismissed either way.
		if (servicos != null && !servicos.isEmpty()) {
			// Parâmetros do Fragment.
			ArrayList<StoreInfo> servicos = this.servicos;

            // Resgata o builder.
			ListarServicosDoShoppingFragment shoppingFragment = (ListarServicosDoShoppingFragment) RalratroPlazaApplication.screenFactory
					.createFragment(ListarServicosDoShoppingFragment.class);
			Bundle arguments = new Bundle();
			// The fragment reads this list under "servicosShopping"; the keys must match.
			arguments.putParcelableArrayList("servicosShopping", servicos);
			shoppingFragment.setArguments(arguments);

			// Definição do Fragment como fundo.
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.shopping_servicos_frag, shoppingFragment);
			fragmentTransaction.commitAllowingStateLoss();
						
		} else {
            showEmptyList(R.id.servicos_shopping_wrapper_layout);

		}
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public final void onBackPressed() {
		// Back always reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Definido o layout.
		setContentView(R.layout.servicos_shopping);

		// Non-null until the first response replaces it.
		servicos = new ArrayList();
		configureEmptyList();


		// Iniciar a carga dos serviços do shopping.
		carregarServicos();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onDestroy() {
		// Parando o carregamento dos dados.
		if (servicosLoader != null) {
			servicosLoader.cancelRequest();
			// Nulled after cancelling so the cancelled request is no longer referenced.
			servicosLoader = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.menu_bt_atualizar) {
			// Reload shows a new dialog and replaces servicosLoader with a new request.
			carregarServicos();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		Analytics.trackScreen(this,getString(R.string.ga_servicos_do_shopping));
	}

}
