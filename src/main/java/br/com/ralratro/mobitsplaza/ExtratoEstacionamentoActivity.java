/*
 * Shows the logged-in customer's parking transaction receipts. onCreate and the refresh menu item
 * call carregarExtrato, which starts a profile request and a transactions request under one
 * cancelable progress dialog, and both report back through the RequestListener callbacks, told
 * apart by type. A profile whose term is inactive cancels both requests behind a blocking dialog,
 * and a non-empty receipt list is handed to an ExtratoNEPOSFragment. Selecting a receipt there
 * opens the receipt screen. onDestroy cancels whichever requests are still held.
 */
package br.com.ralratro.mobitsplaza;

import app.analytics.Analytics;
import app.api.request.ApiTask;
import app.api.request.ParkingTransactionsRequest;
import app.api.request.ProfileRequest;
import app.api.request.RequestListener;
import app.parking.ui.DialogActionListener2;
import app.model2.Customer;
import app.model2.FiscalReceipt;
import app.ui3.BaseActivity;
import br.com.ralratro.mobitsplaza.ReciboNeposActivity2;
import app.ui3.TaskCancelListener;
import app.navigation.AccountPrefs;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public final class ExtratoEstacionamentoActivity extends BaseActivity
		implements RequestListener, ExtratoNEPOSFragment.ExtratoNeposItemListener {

	/**
	 * Kept in fields so that onDestroy and the callbacks can cancel the requests that
	 * carregarExtrato started.
	 */
	public ParkingTransactionsRequest extratoRequest;
	public ProfileRequest compartilhamentoRequest;
	public Customer usuario;
	public ProgressDialog progressDialog;
	public ArrayList<FiscalReceipt> extratos;
	/**
	 * Result code set together with the sessaoExpirada extra when the server reports an expired
	 * session.
	 */
	public static final int CODIGO_SEM_RESULTADO = 0;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.extrato_estacionamento);
		// The customer's getId() decides in carregarExtrato whether anything is loaded at all.
		this.usuario = new Customer(this);
		this.extratos = new ArrayList<>();

		this.configureEmptyList();
		this.carregarExtrato();
	}

	@Override
	public int getEmptyImageRes() {
		return 2131231578;
	}

	@Override
	public int getEmptyTextRes() {
		return R.string.nao_ha_pagamento_extrato;
	}

	@Override
	public void onDestroy() {
		// Pending requests are cancelled and dropped, and a visible dialog is dismissed, before
		// super.onDestroy so that the dialog's window does not outlive the activity.
		if (this.extratoRequest != null) {
			this.extratoRequest.cancelRequest();
			this.extratoRequest = null;
		}

		if (this.compartilhamentoRequest != null) {
			this.compartilhamentoRequest.cancelRequest();
			this.compartilhamentoRequest = null;
		}

		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}

		super.onDestroy();
	}

	public void carregarExtrato() {
		// Both placeholder views are cleared first, so a refresh starts from a blank state.
		this.hideNoInternet(R.id.extrato_wrapper_layout);
		this.hideEmptyList();

		// An id of 0 means no customer: no request starts and no dialog appears, so the screen
		// stays blank.
		if (this.usuario.getId() != 0) {
			String cookie = AccountPrefs.getCookie(this);
			this.compartilhamentoRequest = new ProfileRequest(this, cookie);
			this.compartilhamentoRequest.start();

			this.extratoRequest = new ParkingTransactionsRequest(this, this.usuario);
			this.extratoRequest.start();

			// The dialog is shown only after both requests have started; if the user cancels it,
			// TaskCancelListener handles the cancellation.
			this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.carregando), true);
			this.progressDialog.setCancelable(true);
			this.progressDialog.setOnCancelListener(new TaskCancelListener(this));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void conexaoRetornouComSucesso(final ApiTask apiTask) {
		// Any task that is not a ProfileRequest is treated as the transactions result.
		if(apiTask instanceof ProfileRequest) {
				Customer customer = (Customer) apiTask.getResult();
				// The fresh profile is saved before its term is checked. With an active term the
				// progress dialog stays up until the transactions result arrives.
				customer.save(this);
				// A revoked term shows a non-cancelable error dialog whose OK button goes to
				// DialogActionListener2 with 1. Then both requests are cancelled and loading ends.
				if(!customer.isTermActive()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.erro);
					builder.setMessage(R.string.erro_compartilhamento_revogado);
					builder.setPositiveButton(android.R.string.ok, new DialogActionListener2(1, this));
					builder.setCancelable(false);
					builder.show();

					compartilhamentoRequest.cancelRequest();
					extratoRequest.cancelRequest();
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
		} else {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// The unchecked cast relies on the transactions request returning an ArrayList of
			// FiscalReceipt, and the result replaces the current list.
			this.extratos = (ArrayList<FiscalReceipt>) apiTask.getResult();
			// With no receipts, the no-internet view is hidden and the empty view is shown inside
			// extrato_wrapper_layout.
			if (this.extratos.size() == 0) {
				this.hideNoInternet(null);
				this.showEmptyList(R.id.extrato_wrapper_layout);
			} else {
				Fragment extratoNneposFragment;
				// The fragment comes from screenFactory and receives the receipts as a parcelable
				// list under the key "extrato".
				extratoNneposFragment = (ExtratoNEPOSFragment) RalratroPlazaApplication.screenFactory
						.createFragment(ExtratoNEPOSFragment.class);
				Bundle b = new Bundle();
				b.putParcelableArrayList("extrato", this.extratos);
				extratoNneposFragment.setArguments(b);

				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.replace(R.id.extrato_lista_frag, extratoNneposFragment);
				// The callback can arrive after the activity state was saved, where a plain
				// commit() would throw IllegalStateException.
				ft.commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void conexaoRetornouComErro(final ApiTask apiTask) {
		// progressDialog is created in carregarExtrato together with the requests, so it exists
		// whenever a callback arrives.
		// A profile error leaves the loading state to the transactions request, unless the session
		// expired.
		if (!(apiTask instanceof ProfileRequest) || apiTask.error.getCode() == -401) {
			if (this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}

			// The empty view is shown before any handling by error code.
			this.showEmptyList(R.id.extrato_wrapper_layout);
		}

		// For code -422, the server's message appears in a snackbar, or a generic connection
		// message if that text is blank.
		if (apiTask.error.getCode() == -422) {
			if (apiTask.error.getMessage().equalsIgnoreCase("")) {
				Snackbar.make(findViewById(R.id.extrato_estacionamento_layout),
						R.string.erro_conexao_generico,
						Snackbar.LENGTH_SHORT).show();
			} else {
				Snackbar.make(findViewById(R.id.extrato_estacionamento_layout),
						apiTask.error.getMessage(),
						Snackbar.LENGTH_SHORT).show();
			}
		}

		// On session expiry the logout, the analytics event and the activity result all happen at
		// once, without waiting for the user to press OK. Pressing OK then calls
		// tratarSessaoExpirada.
		if(apiTask.error.getCode() == -401) {
			extratoRequest.cancelRequest();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_sessao_expirada);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tratarSessaoExpirada(null);
				}
			});
			builder.setCancelable(false);
			builder.show();

			Bundle b = new Bundle();
			b.putString("categoria", truncateText(getString(R.string.ga_recibos_estacionamento)));
			b.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
			b.putString("mensagem", truncateText(getString(R.string.ga_sessao_expirada)));
			analytics.logEvent("recarregar_lista", b);

			AccountPrefs.logout(this);

			Intent intent = new Intent();
			intent.putExtra("sessaoExpirada", true);
			// The caller receives CODIGO_SEM_RESULTADO (0) with sessaoExpirada set to true.
			this.setResult(CODIGO_SEM_RESULTADO, intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// A refresh logs the event and then reruns the whole load, including the profile check.
		if (item.getItemId() == R.id.menu_bt_atualizar) {
			Bundle b = new Bundle();
			b.putString("categoria", truncateText(getString(R.string.ga_recibos_estacionamento)));
			analytics.logEvent("recarregar_lista", b);

			this.carregarExtrato();

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onExtratoSelecionado(final FiscalReceipt recibo) {
		Bundle b = new Bundle();
		b.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
		analytics.logEvent("selecionar_item_na_lista", b);

		// The target class is taken from the instance that screenFactory creates, so the intent
		// opens whatever class the factory returns.
		Intent intent = new Intent(this.getApplicationContext(),
				RalratroPlazaApplication.screenFactory.createActivity(ReciboNeposActivity2.class).getClass());
		intent.putExtra("recibo", recibo);
		this.startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.trackScreen(this, getString(R.string.ga_lista_extrato));
	}
}
