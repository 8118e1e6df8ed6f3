/*
 * Lists parking receipts stored on the device. ReceiptStore reads them using the client code, plus
 * the parking id and day limit of the Nepos garage, all from the MBFrameworkEstacionamento
 * instance. The list fills an ExtratoNeposListFragment, or the empty-list view shows when nothing
 * is found. Selecting a receipt shows a cancelable "consulting" dialog and starts a
 * PedidoSimplesRequest for its order number, with ExtratoNeposCallback handling the outcome;
 * onDestroy cancels that request and closes the dialog.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.parking.ui.BaseActivity;
import app.parking.ui.ExtratoNeposCallback;
import app.parking.ui.ExtratoNeposCancelListener;

import app.parking.model.ExtratoNeposItem;

import app.parking.net.PedidoSimplesRequest;

import app.parking.session.ReceiptStore;

import java.util.ArrayList;

import app.analytics.Analytics;

public class ExtratoNeposActivity
		extends BaseActivity
		implements ExtratoNeposListFragment.OnReciboSelecionadoListener
{

	public ArrayList<ExtratoNeposItem> extratos;
	public ProgressDialog loadingDialog;
	public PedidoSimplesRequest loadTask;


	@Override
	public final void onNeposItemSelected(ExtratoNeposItem extrato)
	{
		// The dialog is shown before the request starts, and each selection replaces both field
		// references, so onDestroy reaches only the latest request.
		loadingDialog = new ProgressDialog(this, R.style.MBAlertDialog);
		loadingDialog.setMessage(getString(R.string.mb_consultando));
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new ExtratoNeposCancelListener(this));
		loadingDialog.show();

		loadTask = new PedidoSimplesRequest(
				this,
				new ExtratoNeposCallback(this),
				extrato.numeroPedido
		);

		loadTask.start();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mb_extrato_estacionamento);
		setupToolbar(R.string.mb_actionbar_comprovantes);

		extratos = new ArrayList<ExtratoNeposItem>();
		showEmptyText(R.string.mb_nao_ha_pagamento_extrato);
		// Both views are reset before the local read decides which one to show.
		hideNoInternet(R.id.extrato_wrapper_layout);
		hideEmptyList();

		String codigoCliente = MBFrameworkEstacionamento.getInstance(this.getApplicationContext()).getCodigoCliente();

		String idMLPark = MBFrameworkEstacionamento.getInstance(this.getApplicationContext()).getMBGaragemNepos().getIdEstacionamento();

		int dias = MBFrameworkEstacionamento.getInstance(this.getApplicationContext()).getMBGaragemNepos().getLimiteDiasComprovantes();

		// The stored receipts replace the empty list created above.
		extratos = ReceiptStore.loadReceipts(dias, this, codigoCliente, idMLPark);

		if (extratos.size() == 0) {
			hideNoInternet(null);
			showEmptyList(R.id.extrato_wrapper_layout);
		} else {
			Fragment fragment = new ExtratoNeposListFragment();

			Bundle args = new Bundle();
			args.putParcelableArrayList("extrato_nepos", extratos);
			fragment.setArguments(args);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			fragmentTransaction.replace(R.id.extrato_lista_frag, fragment);
			// A plain commit is enough here because this runs inside onCreate, before any state
			// has been saved.
			fragmentTransaction.commit();
		}
	}

	@Override
	public final void onDestroy()
	{
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		super.onDestroy();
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
