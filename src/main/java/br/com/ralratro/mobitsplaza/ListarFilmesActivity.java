/*
 * Loads the movie listing from the server and shows it in a ListarFilmesFragment, or shows the
 * empty or no-internet view. carregarFilmes runs from onCreate and from the refresh menu item: it
 * clears both placeholder views, starts a CatalogRequest and shows a cancelable progress dialog.
 * The request answers through conexaoRetornouComSucesso or conexaoRetornouComErro, and both
 * dismiss the dialog. Tapping a movie in the fragment logs an analytics event and opens the movie
 * screen.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.CatalogRequest;
import app.api.request.RequestListener;
import app.model2.Movie;
import app.navigation.AccountPrefs;
import app.ui3.BaseActivity;
import app.ui3.FilmesCancelListener;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import app.analytics.Analytics;

public class ListarFilmesActivity extends BaseActivity implements RequestListener, ListarFilmesFragment.OnFilmeSelecionadoListener {
	public ArrayList<Movie> filmes;
	public CatalogRequest loader;
	public ProgressDialog progressDialog;

	@Override
	public int getEmptyTextRes() {
		return R.string.nao_ha_programacao;
	}

	@Override
	public int getEmptyImageRes() {
		return R.drawable.movie_icon_teste;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_filmes);
		filmes = new ArrayList<Movie>();
		configureEmptyList();
		// Loading starts at creation, not on resume, so returning from a movie screen does not
		// refetch.
		carregarFilmes();
	}

	public void carregarFilmes(){
		// Clearing both placeholder views first means a refresh starts from a blank state before
		// the new result decides what to show.
		this.hideNoInternet(R.id.filmes_wrapper_layout);
		this.hideEmptyList();

		this.loader = new CatalogRequest(this, AccountPrefs.getCookie(this), 1);
		this.loader.start();

		// The dialog is replaced on every load and dismissed by whichever callback fires.
		this.progressDialog = ProgressDialog.show(this, null, this.getResources().getString(R.string.carregando), true);
		this.progressDialog.setCancelable(true);
		this.progressDialog.setOnCancelListener(new FilmesCancelListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_atualizar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The refresh button logs a "recarregar_lista" event with the truncated category name and
		// then runs the same load as onCreate.
		if (item.getItemId() == R.id.menu_bt_atualizar) {
			Bundle params = new Bundle();
			String nome = this.getString(R.string.ga_filme);
			nome = this.truncateText(nome);
			params.putString("categoria", nome);
			analytics.logEvent("recarregar_lista", params);

			this.carregarFilmes();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		/**
		 * Trackeamento de tela
		 */
		Analytics.trackScreen(this, this.getString(R.string.ga_filmes));
	}

	@Override
	public void onDestroy() {
		if (loader != null) {
			loader.cancelRequest();
			loader = null;
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void conexaoRetornouComSucesso(ApiTask task) {
		// An empty result hides the no-internet view and shows the empty-list view; otherwise a
		// new fragment replaces the old one with the movies under the "filmes" key.
		filmes = (ArrayList)task.getResult();
		if (filmes.size() == 0) {
			this.hideNoInternet(null);
			this.showEmptyList(R.id.filmes_wrapper_layout);
		} else {
			Fragment lista = (ListarFilmesFragment) RalratroPlazaApplication.screenFactory.createFragment(ListarFilmesFragment.class);
			Bundle args = new Bundle();
			args.putParcelableArrayList("filmes", filmes);
			lista.setArguments(args);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.filmes_lista_frag, lista);
			transaction.commitAllowingStateLoss();
		}

		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	@Override
	public void conexaoRetornouComErro(ApiTask task) {
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}

		Log.e(this.getClass().getSimpleName(), this.getResources().getString(R.string.erro_conexao_filmes));

		// Codes -1000 and -1002 show the no-internet view; any other error shows its message in a
		// Snackbar and leaves the current list as it is.
		if(task.error.getCode() == -1000 || task.error.getCode() == -1002){
			this.showNoInternet(R.id.filmes_wrapper_layout);
		}else{
			String msg = task.error.getMessage();
			Snackbar.make(this.findViewById(R.id.lista_filmes_layout), msg, Snackbar.LENGTH_LONG).show();
		}
	}

	@Override
	public void onFilmeSelecionado(Movie filme) {
		// Both the category and the movie name go through truncateText before being logged with
		// "selecionar_item_na_lista".
		Bundle params = new Bundle();
		String nome = this.getString(R.string.ga_filme);
		nome = this.truncateText(nome);
		params.putString("categoria", nome);
		String itemNome = filme.nome;
		itemNome = this.truncateText(itemNome);
		params.putString("item_nome", itemNome);
		analytics.logEvent("selecionar_item_na_lista", params);

		Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(FilmeActivity.class).getClass());
		it.putExtra("filme", (Parcelable) filme);
		startActivity(it);
	}
	
	@Override
	public void onBackPressed() {
		// Sets RESULT_OK so the activity that opened this screen gets an OK result when the user
		// goes back.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
