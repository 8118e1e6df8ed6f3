/*
 * Shows the parking payment receipts that PermanenciaPagamentosRequest returns for the client code
 * of the MBFrameworkEstacionamento instance. loadExtrato runs from onCreate and from the refresh
 * menu item, and starts the request along with a cancelable progress dialog. The request reports
 * back through onSuccess or onFailure, which close the dialog and then either show the empty-list
 * view or place an ExtratoLinkcListFragment with the items in R.id.extrato_lista_frag. Picking an
 * item logs an analytics event and opens ReciboLinkcActivity; onDestroy cancels any pending
 * request.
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
import app.parking.ui.ExtratoLinkcCancelListener;

import app.parking.model.ExtratoLinkcItem;

import app.parking.net.BaseRequestTask;
import app.parking.net.PermanenciaPagamentosRequest;
import app.parking.net.TokenListener;

import java.util.ArrayList;

import app.analytics.Analytics;

public class ExtratoLinkcActivity
		extends BaseActivity
		implements TokenListener,
			       ExtratoLinkcListFragment.OnReciboSelecionadoListener
{

	/**
	 * Starts empty and is replaced by the request result on success.
	 */
	public ArrayList<ExtratoLinkcItem> extratos;
	public ProgressDialog loadingDialog;
	public PermanenciaPagamentosRequest loadTask;


	public final void loadExtrato()
	{
		// Clears any no-internet or empty-list view left by a previous load.
		hideNoInternet(R.id.extrato_wrapper_layout);
		hideEmptyList();

		this.loadTask = new PermanenciaPagamentosRequest(
				this.getApplication(),
				this,
				MBFrameworkEstacionamento.getInstance(this).getCodigoCliente()
		);

		this.loadTask.start();

		// onSuccess and onFailure dismiss this dialog; if the user cancels it,
		// ExtratoLinkcCancelListener handles that.
		this.loadingDialog = new ProgressDialog(this, R.style.MBAlertDialog);
		this.loadingDialog.setMessage(getString(R.string.mb_carregando));
		this.loadingDialog.setIndeterminate(true);
		this.loadingDialog.setCancelable(true);
		this.loadingDialog.setOnCancelListener(new ExtratoLinkcCancelListener(this));
		this.loadingDialog.show();
	}

	@Override
	public final void onFailure(BaseRequestTask task)
	{
		if (this.loadingDialog.isShowing()) {
			this.loadingDialog.dismiss();
		}

		// A failed request shows the same empty-list view as an empty result.
		showEmptyList(R.id.extrato_wrapper_layout);
	}

	@Override
	public final void onSuccess(BaseRequestTask task)
	{
		if (this.loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		// The result is cast unchecked to the item list, and a size of 0 takes the empty branch.
		this.extratos = (ArrayList<ExtratoLinkcItem>) task.result;

		if (this.extratos.size() == 0) {
			hideNoInternet(null);
			showEmptyList(R.id.extrato_wrapper_layout);
		} else {
			Fragment fragment = new ExtratoLinkcListFragment();

			Bundle args = new Bundle();
			args.putParcelableArrayList("extrato_linkc", this.extratos);

			fragment.setArguments(args);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			fragmentTransaction.replace(R.id.extrato_lista_frag, fragment);
			// Allowing state loss lets a response that arrives after the activity saved its state
			// still replace the fragment without an IllegalStateException.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public final void onReciboSelected(ExtratoLinkcItem item)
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

		Intent i = new Intent(this, ReciboLinkcActivity.class);
		// ReciboLinkcActivity receives the selected item under the "recibo_linkc" key.
		i.putExtra("recibo_linkc", item);
		startActivity(i);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mb_extrato_estacionamento);
		setupToolbar(R.string.mb_actionbar_comprovantes);

		this.extratos = new ArrayList<ExtratoLinkcItem>();
		// Set before loading, so the empty-list view carries this message on failure or on zero
		// items.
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

			// A reload creates a new request and a new dialog, and replaces the references held in
			// the fields.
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
				R.string.mb_fb_sw_recibos_pagamentos_estacionamento);
	}
}
