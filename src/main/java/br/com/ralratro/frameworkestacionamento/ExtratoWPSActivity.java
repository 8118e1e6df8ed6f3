/*
 * Shows completed parking payments that PagamentosEfetuadosRequest fetches for the client code of
 * the MBFrameworkEstacionamento instance, with this activity acting as the request's
 * TokenListener. Each call to loadExtrato, from onCreate or the refresh menu item, starts a
 * request and a cancelable progress dialog. onSuccess and onFailure close the dialog and show
 * either the empty-list view or an ExtratoListFragment holding the payments. A selected payment is
 * logged and opened in ReciboWPSActivity; onDestroy cancels a request that is still running.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.analytics.ParkingEvent;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.parking.ui.BaseActivity;
import app.parking.ui.ExtratoWPSCancelListener;

import app.parking.model.ExtratoItem;

import app.parking.net.BaseRequestTask;
import app.parking.net.PagamentosEfetuadosRequest;
import app.parking.net.TokenListener;

import java.util.ArrayList;

import app.analytics.Analytics;

public class ExtratoWPSActivity
		extends BaseActivity
		implements TokenListener,
			       ExtratoListFragment.OnReciboSelecionadoListener
{

	/**
	 * Starts empty and is replaced by the request result on success.
	 */
	public ArrayList<ExtratoItem> extratos;
	public ProgressDialog loadingDialog;
	public PagamentosEfetuadosRequest loadTask;

	public final void loadExtrato()
	{
		// Hides views left from an earlier attempt so a reload starts from a neutral screen.
		hideNoInternet(R.id.extrato_wrapper_layout);
		hideEmptyList();

		this.loadTask = new PagamentosEfetuadosRequest(
				this,
				this,
				MBFrameworkEstacionamento.getInstance(this).getCodigoCliente()
		);

		this.loadTask.start();

		this.loadingDialog = new ProgressDialog(this, R.style.MBAlertDialog);
		this.loadingDialog.setMessage(getString(R.string.mb_carregando));
		this.loadingDialog.setIndeterminate(true);
		this.loadingDialog.setCancelable(true);
		// If the user cancels the dialog, ExtratoWPSCancelListener handles it; the callbacks below
		// dismiss it when the request ends.
		this.loadingDialog.setOnCancelListener(new ExtratoWPSCancelListener(this));
		this.loadingDialog.show();
	}

	@Override
	public final void onFailure(BaseRequestTask task)
	{
		if (this.loadingDialog.isShowing()) {
			this.loadingDialog.dismiss();
		}

		// A failure leads to the empty-list view, the same as a result with no items.
		showEmptyList(R.id.extrato_wrapper_layout);
	}

	@Override
	public final void onSuccess(BaseRequestTask task)
	{
		if (this.loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		// The task result is cast unchecked to the payment list; an empty list shows the
		// empty-list view instead of a fragment.
		this.extratos = (ArrayList<ExtratoItem>) task.result;

		if (this.extratos.size() == 0) {
			hideNoInternet(null);
			showEmptyList(R.id.extrato_wrapper_layout);
		} else {
			Fragment fragment = new ExtratoListFragment();

			Bundle args = new Bundle();
			args.putParcelableArrayList("extrato", this.extratos);

			fragment.setArguments(args);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			fragmentTransaction.replace(R.id.extrato_lista_frag, fragment);
			// State loss is allowed because the response may arrive after the activity has saved
			// its state, where a plain commit would throw.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public final void onExtratoItemSelected(ExtratoItem item)
	{
		ParkingEvent analDialog = new ParkingEvent(
				this,
				"selecionar_item_na_lista",
				R.string.mb_fb_cat_recibos_estacionamento);
		analDialog.success(true);
		Analytics.trackEvent(
				this,
				getString(R.string.mb_ga_lista_extrato),
				getString(R.string.mb_ga_selecionar_recibo),
				analDialog);

		Intent i = new Intent(this, ReciboWPSActivity.class);
		// ReciboWPSActivity receives the payment under the "recibo" key.
		i.putExtra("recibo", item);
		startActivity(i);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mb_extrato_estacionamento);
		setupToolbar(R.string.mb_actionbar_comprovantes);

		this.extratos = new ArrayList<ExtratoItem>();
		// Prepares the empty-list message before the first load can need it.
		showEmptyText(R.string.mb_nao_ha_pagamento_extrato);

		loadExtrato();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.mb_menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onDestroy()
	{
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}

		if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
			this.loadingDialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_bt_atualizar) {
			ParkingEvent analDialog = new ParkingEvent(
					this,
					"recarregar_lista",
					R.string.mb_fb_cat_recibos_estacionamento);
			Analytics.trackEvent(
					this,
					getString(R.string.mb_ga_lista_extrato),
					getString(R.string.mb_ga_recarregar),
					analDialog);

			// Refresh repeats the full load, replacing the request and dialog references.
			loadExtrato();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		Analytics.trackScreen(
				this,
				R.string.mb_ga_lista_extrato,
				R.string.mb_fb_sw_recibos_pagamentos_estacionamento
		);
	}
}
