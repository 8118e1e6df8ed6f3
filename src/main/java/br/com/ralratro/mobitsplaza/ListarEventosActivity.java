/*
 * Fetches the event list with CatalogRequest (type argument 0) and receives the outcome through
 * RequestListener. An empty result shows the empty-list view, and a non-empty one is placed in a
 * new ListarEventosFragment that replaces the contents of eventos_lista_frag. As the fragment's
 * selection callback, the activity logs the chosen event to analytics and opens EventoActivity.
 * Loading starts in onCreate and again from the refresh menu item, and onDestroy cancels a pending
 * request.
 */
package br.com.ralratro.mobitsplaza;

import app.analytics.Analytics;
import app.api.request.ApiTask;
import app.api.request.CatalogRequest;
import app.api.request.RequestListener;
import app.model2.Event;
import app.navigation.AccountPrefs;
import app.ui3.BaseActivity;
import app.ui3.EventosCancelListener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class ListarEventosActivity extends BaseActivity implements RequestListener, ListarEventosFragment.OnEventoSelecionadoListener {

	/**
	 * Created by carregarEventos and dismissed by both request callbacks. The callbacks dismiss it
	 * only if it is still showing.
	 */
	public ProgressDialog progressDialog;
	public ArrayList<Event> eventos;

	public CatalogRequest loader;


	/**
	 * Método responsavel por carregar os eventos
	 */
	public void carregarEventos() {
		// Clears the no-internet and empty states from an earlier attempt before the new request
		// starts.
		hideNoInternet(R.id.eventos_wrapper_layout);
		hideEmptyList();
		loader = new CatalogRequest(this, AccountPrefs.getCookie(this), 0);
		loader.start();
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		// The cancel listener receives this activity, so it can act on loader and the dialog.
		progressDialog.setOnCancelListener(new EventosCancelListener(this));
	}

	@Override
	public void conexaoRetornouComErro(ApiTask task) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The log line joins the string resource with the error object's string form.
		Log.e(getClass().getSimpleName(), getResources().getString(R.string.erro_conexao_eventos) + task.error);
		// Error codes -1000 and -1002 show the no-internet view. Any other code shows the error
		// message in a long snackbar.
		if (task.error.getCode() == -1000 || task.error.getCode() == -1002) {
			showNoInternet(R.id.eventos_wrapper_layout);
		} else {
			Snackbar.make(findViewById(R.id.lista_eventos_layout), task.error.getMessage(), Snackbar.LENGTH_LONG).show();
		}
	}

	@Override
	public void conexaoRetornouComSucesso(ApiTask task) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Unchecked cast: the request result is assumed to be an ArrayList<Event>.
		eventos = (ArrayList<Event>) task.getResult();

		if (eventos.size() == 0) {
			// Clears the no-internet state before the empty-list view takes the wrapper.
			hideNoInternet(null);
			showEmptyList(R.id.eventos_wrapper_layout);
		} else {
			// Create fragment and give it the list as argument
			ListarEventosFragment newFragment = (ListarEventosFragment) RalratroPlazaApplication.screenFactory.createFragment(ListarEventosFragment.class);
			Bundle args = new Bundle();
			args.putParcelableArrayList("eventos", eventos);
			newFragment.setArguments(args);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			// Replace whatever is in the fragment_container view with this fragment
			fragmentTransaction.replace(R.id.eventos_lista_frag, newFragment);

			// Commit the transaction
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public int getEmptyImageRes() {
		return 2131231573;
	}

	@Override
	public int getEmptyTextRes() {
		return R.string.nao_ha_eventos;
	}

	@Override
	public void onBackPressed() {
		// Sets RESULT_OK for the caller before the usual back navigation.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_eventos);

		// Starts with an empty list so the field is not null before the first result arrives.
		eventos = new ArrayList<Event>();
		configureEmptyList();
		carregarEventos();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(
				R.menu.menu_bt_atualizar, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// Cancels any request still running and drops the reference before teardown.
		if (loader != null) {
			loader.cancelRequest();
			loader = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.menu_bt_atualizar) {
            Bundle bundle = new Bundle();
            // The reload event is logged before the request is restarted.
            bundle.putString("categoria", truncateText(getString(R.string.ga_evento)));
            analytics.logEvent("recarregar_lista", bundle);

			carregarEventos();
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

    @Override
	public void onResume() {
		super.onResume();
		// Analytics
		Analytics.trackScreen(this, getString(R.string.ga_eventos));
	}

	@Override
	public void onEventoSelecionado(Event evento) {
        // The selection is logged here, not in ListarEventosFragment.onListItemClick, before
        // EventoActivity is started.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_evento)));
        bundle.putString("item_nome", truncateText(evento.name));
        analytics.logEvent("selecionar_item_na_lista", bundle);

		Intent i = new Intent(getApplicationContext(),
				RalratroPlazaApplication.screenFactory.createActivity(EventoActivity.class).getClass());
		i.putExtra("evento", evento);
		startActivity(i);
	}

}
