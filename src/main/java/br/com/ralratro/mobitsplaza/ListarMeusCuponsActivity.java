/*
 * Shows the logged-in user's issued coupons. onCreate sends a logged-out user to the account
 * screen with request code 4000; on return, RESULT_OK loads the coupons and RESULT_CANCELED closes
 * this screen. carregarCupons starts a VouchersListRequest with the stored cookie, and its two
 * callbacks either show the empty view, put a ListarMeusCuponsFragment on screen, or react to the
 * error code. A selected coupon opens CupomActivity with request code 1, and a result of 2 reloads
 * the list. The refresh menu item and a new intent flagged "veioDeFramework" also reload it.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.RequestListener;
import app.api.request.VouchersListRequest;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import app.model2.Coupon2;

import app.navigation.AccountPrefs;
import app.navigation.TicketGroup;

import java.util.ArrayList;

import app.ui3.BaseActivity;
import app.ui3.CuponsCancelListener;

import app.analytics.Analytics;

public class ListarMeusCuponsActivity extends BaseActivity implements RequestListener, ListarMeusCuponsFragment.CupomSelectedListener {

	public ArrayList<TicketGroup> cupons;
	public VouchersListRequest request;
	public ProgressDialog progressDialog;

	@Override
	public int getEmptyImageRes() {
		return R.drawable.affix_cupons;
	}

	@Override
	public int getEmptyTextRes() {
		return R.string.nao_ha_cupons;
	}

	/**
	 * Hides the no-internet and empty views first, so a reload starts with neither one shown. Any
	 * earlier request is cancelled and its dialog dismissed before the new one starts, so
	 * progressDialog refers to the dialog of the current request.
	 */
	public void carregarCupons() {
		hideNoInternet(R.id.meus_cupons_wrapper_layout);
		hideEmptyList();
		if (request != null) {
			request.cancelRequest();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		request = new VouchersListRequest(this, this, AccountPrefs.getCookie(this));
		request.start();
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		// If the user cancels the dialog, CuponsCancelListener is called with this activity.
		progressDialog.setOnCancelListener(new CuponsCancelListener(this));
	}

	@Override
	public void conexaoRetornouComErro(ApiTask task) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (task.error.getCode() == -1000
				|| task.error.getCode() == -1002) {
			showNoInternet(R.id.meus_cupons_wrapper_layout);
		}
		else if (task.error.getCode() == -401) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_sessao_expirada);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tratarSessaoExpirada(ListarMeusCuponsActivity.this);
				}
			});
			builder.setCancelable(false);
			builder.show();
			// Logout runs as soon as the dialog is built and shown, not when OK is pressed. OK
			// only calls tratarSessaoExpirada.
			AccountPrefs.logout(this);
		}
		else {
			Snackbar.make(findViewById(R.id.lista_meus_cupons_layout),
					R.string.erro_listar_cupons, Snackbar.LENGTH_LONG).show();
		}
	}

	@Override
	public void conexaoRetornouComSucesso(ApiTask task) {
		// The result is cast to a list of TicketGroup. An empty list shows the empty view.
		// Otherwise a new ListarMeusCuponsFragment receives the list under "secoesCupons" and
		// replaces whatever is in the list container.
		cupons = (ArrayList<TicketGroup>) task.getResult();
		int totalCupons = cupons.size();
		if (totalCupons == 0) {
			hideNoInternet(null);
			showEmptyList(R.id.meus_cupons_wrapper_layout);
		}
		else {
			RalratroPlazaListFragment lista = (ListarMeusCuponsFragment) RalratroPlazaApplication
					.screenFactory.createFragment(ListarMeusCuponsFragment.class);
			Bundle args = new Bundle();
			args.putParcelableArrayList("secoesCupons", cupons);
			lista.setArguments(args);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.meus_cupons_lista_frag, lista);
			// The response can arrive after the activity has saved its state. This commit then
			// avoids the IllegalStateException of commit(), but the change may be lost if the
			// state is later restored.
			ft.commitAllowingStateLoss();
		}
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request code 1 comes from onCupomSelected; a result code of 2 reloads the list.
			case 1:
				if (resultCode == 2) {
					carregarCupons();
				}
				break;
			case 4000:
				if (resultCode == RESULT_OK) {
					carregarCupons();
				}
				else if (resultCode == RESULT_CANCELED) {
					finish();
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_meus_cupons);

		configureEmptyList();

		// The account screen gets "index_tela" 109, and coupons are loaded only after it returns
		// RESULT_OK in onActivityResult.
		if (!AccountPrefs.isLoggedIn(this)) {
			Class activity = RalratroPlazaApplication.screenFactory.createActivity(CadastrarContaActivity.class).getClass();
			Intent intent = new Intent(getApplicationContext(), activity);
			intent.putExtra("index_tela", 109);
			startActivityForResult(intent, 4000);
		}
		else {
			carregarCupons();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// Cancels the pending request and dismisses the dialog so that neither outlives the
		// activity.
		if (request != null) {
			request.cancelRequest();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// A new intent reloads the list only when it carries "veioDeFramework" set to true.
		if (intent.getBooleanExtra("veioDeFramework", false)) {
			carregarCupons();
		}
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_bt_atualizar) {
			Bundle gaParams = new Bundle();
			gaParams.putString("categoria", truncateText(getString(R.string.ga_meus_cupons)));
			analytics.logEvent("recarregar_lista", gaParams);

			carregarCupons();

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.trackScreen(this, getString(R.string.ga_meus_cupons));
	}

	@Override
	public void onCupomSelected(Coupon2 cupom) {

		Bundle gaParams = new Bundle();
		gaParams.putString("categoria", truncateText(getString(R.string.ga_meus_cupons)));
		gaParams.putString("item_id", truncateText(String.valueOf(cupom.coupon.store.id)));
		gaParams.putString("item_nome", truncateText(cupom.coupon.store.name));
		analytics.logEvent("selecionar_item_na_lista", gaParams);

		Context context = getApplicationContext();
		Class c = RalratroPlazaApplication.screenFactory.createActivity(CupomActivity.class).getClass();
		Intent intent = new Intent(context, c);
		intent.putExtra("cupomEmitido", cupom);
		startActivityForResult(intent, 1);
	}

}
