/*
 * Lists the parking discounts for the ticket that the launching intent supplies under "ticket".
 * onCreate stores that ticket and calls carregarPromocoes, which shows a cancelable progress
 * dialog and starts a PromotionsRequest with this activity as its TokenListener. The request's
 * onSuccess or onFailure then shows a list fragment, the empty state, the no-internet layout or a
 * snackbar. The refresh menu item repeats the load. Picking a discount opens
 * PromocaoEstacionamentoWPSActivity for a result, and an OK from it is passed on to this screen's
 * caller.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.analytics.ParkingEvent;

import app.analytics.Analytics;

import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import app.parking.model.ParkingTicket;
import app.parking.net.BaseRequestTask;
import app.parking.net.PromotionsRequest;
import app.parking.net.TokenListener;
import app.api.request.PlanMappings;
import app.parking.ui.BaseActivity;
import app.parking.ui.ListarPromocoesCancelListener;

public class ListarPromocoesEstacionamentoWPSActivity extends BaseActivity implements TokenListener,
		PromocaoEstacionamentoListFragment.OnPromocaoSelecionadaListener {

    /**
     * Latest request started by carregarPromocoes; onDestroy cancels it and sets the field to
     * null.
     */
    public PromotionsRequest promocoesTask;
	/**
	 * Starts empty and is replaced by the request's result list in onSuccess.
	 */
	public ArrayList<PromocaoEstacionamentoWPS> promocoes;
    /**
     * Its ticketNumber is sent in the request and in analytics events, and the whole object is
     * passed on to the detail screen.
     */
    public ParkingTicket ticket;
	/**
	 * A new dialog is made on each load; the callbacks dismiss it only if it is still showing,
	 * because the user may have canceled it already.
	 */
	public ProgressDialog progressDialog;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mb_lista_promocoes_estacionamento);
        setupToolbar(R.string.mb_actionbar_descontos);

		promocoes = new ArrayList<>();

		final Intent intent = getIntent();
		if (intent != null) {
			ticket = intent.getParcelableExtra("ticket");
		}

		// Sets the empty-list message once; each load hides the empty state, and onSuccess shows
		// it again only for a zero-length result.
		showEmptyText(R.string.mb_nao_ha_descontos);

		carregarPromocoes();
	}

	/**
	 * Also called by the refresh item, so it first clears the no-internet and empty views; each
	 * call builds a new dialog and a new request and overwrites both fields.
	 */
	public final void carregarPromocoes() {
		hideNoInternet(R.id.promocoes_estacionamento_wrapper_layout);
		hideEmptyList();

		progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
		progressDialog.setMessage(getString(R.string.mb_carregando));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new ListarPromocoesCancelListener(this));
		progressDialog.show();

		String codigoTicket = ticket.ticketNumber;
		MBFrameworkEstacionamento.getInstance(this).getCodigoCliente();
		// The activity is passed both as the context and as the listener that receives onSuccess
		// or onFailure.
		promocoesTask = new PromotionsRequest(this,
                this, codigoTicket);
		promocoesTask.start();
	}

    @Override
    public final void onSuccess(final BaseRequestTask request) {
        promocoes = (ArrayList<PromocaoEstacionamentoWPS>) request.result;

        // With no results the empty state is shown inside the wrapper layout; otherwise the list
        // goes to a new fragment under the key "promocoesEstacionamento", replacing any earlier
        // one.
        if (promocoes.size() == 0) {
            hideNoInternet(null);
            showEmptyList(R.id.promocoes_estacionamento_wrapper_layout);
        } else {
            Fragment fragShowList = new PromocaoEstacionamentoListFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("promocoesEstacionamento", promocoes);
            fragShowList.setArguments(bundle);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.promocoes_estacionamento_lista_frag, fragShowList);
            // commitAllowingStateLoss lets the replace go through even when the result arrives
            // after the activity state was saved, where commit() would throw.
            ft.commitAllowingStateLoss();
        }

        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    public final void onFailure(final BaseRequestTask request) {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        // Connection errors show the no-internet layout instead of a snackbar
        if (request.exception.code == -1000 ||
                request.exception.code == -1002) {
            Integer wrapperId = R.id.promocoes_estacionamento_wrapper_layout;
            if (wrapperId != null && wrapperId != 0) {
                findViewById(wrapperId).setVisibility(View.GONE);
            }
            findViewById(R.id.sem_internet_layout).setVisibility(View.VISIBLE);
        } else {
            Snackbar.make(findViewById(R.id.lista_promocoes_estacionamento_layout),
                    request.exception.getMessageText(), Snackbar.LENGTH_LONG).show();
        }
    }

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 101 is the request code used in onPromocaoSelected; an OK result hands its data back to
		// this screen's caller and closes the list, while any other result leaves the list open.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	@Override
	public final void onBackPressed() {
		// Marks the result as canceled before the default back handling finishes the activity.
		setResult(Activity.RESULT_CANCELED);

		super.onBackPressed();
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.mb_menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onDestroy() {
		// Dismissing a dialog that is still showing before the activity is destroyed avoids a
		// leaked-window error.
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		if (promocoesTask != null) {
			promocoesTask.cancel(true);
			promocoesTask = null;
		}

		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.menu_bt_atualizar) {
			// The refresh logs an analytics event carrying the ticket number before reloading.
			ParkingEvent fb = new ParkingEvent(this, "recarregar_lista", R.string.mb_fb_cat_desconto_estacionamento);
			Analytics.trackEvent(this, getString(R.string.mb_ga_promocoes), getString(R.string.mb_ga_recarregar), null, "" + ticket.ticketNumber, fb);
			carregarPromocoes();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onResume() {
        Analytics.trackScreen(this, R.string.mb_ga_descontos_estacionamento, R.string.mb_fb_sw_descontos_estacionamento);

		super.onResume();
	}

	@Override
	public final void onPromocaoSelected(final PromocaoEstacionamentoWPS promocao) {
		// Records the chosen discount's id and the ticket in an analytics event, then opens the
		// detail screen with both as extras.
		String idPromocao = String.valueOf(promocao.getIdPromocao());
		String ticketNumber = ticket.ticketNumber;
		ParkingEvent fb = new ParkingEvent(this, "aplicar_desconto", R.string.mb_fb_cat_desconto_estacionamento);
		fb.itemType(R.string.mb_fb_item_tipo_desconto_simples);
		fb.promotion(idPromocao);
		fb.ticket(ticketNumber);
		Analytics.trackEvent(this, getString(R.string.mb_ga_promocoes), getString(R.string.mb_ga_selecionou_desconto_estacionamento), promocao.getTitulo(), ticket.ticketNumber, null,
                PlanMappings.appendPromocaoId(promocao, new StringBuilder()), fb);

		Intent intent = new Intent(this, PromocaoEstacionamentoWPSActivity.class);
		intent.putExtra("promocaoEstacionamento", promocao);
		intent.putExtra("ticket", ticket);
		startActivityForResult(intent, 101);
	}
}
