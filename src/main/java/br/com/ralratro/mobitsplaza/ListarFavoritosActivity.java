/*
 * Shows the user's favorite stores from the local database and opens a store's screen when one is
 * picked, first trying a server request and otherwise falling back to locally stored data. Each
 * onResume rebuilds the list with carregarFavoritos and either installs a ListarFavoritosFragment
 * with the stores grouped into sections or shows the empty-list view. A selection from the
 * fragment arrives in onFavoritoSelecionado, which records the store in lojaSelecionada and
 * lojaEscolhida, starts a LoyaltyRequest and shows a cancelable progress dialog. The request
 * reports back through conexaoRetornouComSucesso or conexaoRetornouComErro. Both call abrirLoja
 * when they have a store, and the error path may instead delete the favorite or show a message.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.LoyaltyRequest;
import app.api.request.RequestListener;
import app.model2.Store2;
import app.navigation.AccountPrefs;
import app.navigation.SectionGroup;
import app.ui3.BaseActivity;
import app.ui3.FavoritosCancelListener;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.appcompat.app.AlertDialog.Builder;
import br.com.ralratro.mobitsplaza.db.StoreDao;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoExcluirEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;

import com.google.android.material.snackbar.Snackbar;

import app.analytics.Analytics;

import br.com.ralratro.mobitsplaza.db.StoreDao;

import br.com.ralratro.mobitsplaza.db.FavoriteSpot;
import br.com.ralratro.mobitsplaza.db.StoreDao;
import br.com.ralratro.mobitsplaza.db.StoreDbHelper;

import java.util.ArrayList;
import java.util.List;

public class ListarFavoritosActivity extends BaseActivity implements RequestListener, ListarFavoritosFragment.OnFavoritoSelecionadoListener {
	/**
	 * Created in onFavoritoSelecionado and dismissed by both request callbacks and by onDestroy.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Request currently in flight; onDestroy cancels it and clears this reference.
	 */
	public LoyaltyRequest loader;
	public StoreDao favoritosDao;
	public ArrayList<Store2> favoritos;
	/**
	 * Read by the -404 branch of conexaoRetornouComErro to know which favorite row to delete.
	 */
	public Store2 lojaSelecionada; //É a loja que vem do click na lista
	/**
	 * Result of the local lookup in conexaoRetornouComErro; reset to null before each lookup so a
	 * failed query cannot reuse an older store.
	 */
	public Store2 lojaRecuperada;
	/**
	 * Id source for the offline lookup in conexaoRetornouComErro; set together with
	 * lojaSelecionada.
	 */
	public Store2 lojaEscolhida;


	@Override
	public int getEmptyTextRes() {
		return R.string.nao_ha_favoritos;
	}

	@Override
	public int getEmptySubTextRes() {
		return R.string.utilize_a_estrela_favoritos;
	}

	@Override
	public int getEmptyImageRes() {
		return R.drawable.favoritos_tarja_teste;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lista_favoritos);
		configureEmptyList();
	}

	@Override
	public void onDestroy() {
		// Cancels a pending request before the activity goes away, and dismisses a showing dialog
		// so its window is not leaked.
		if(this.loader != null){
			this.loader.cancelRequest();
			this.loader = null;
		}
		if(this.progressDialog != null && this.progressDialog.isShowing()){
			this.progressDialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the store screen rebuilds the list from the
		// database.
		this.carregarFavoritos();

		Analytics.trackScreen(this, this.getString(R.string.ga_favoritos));

	}

	/**
	 * If listFavorites throws, a Snackbar is shown and cursor stays null, so the code below falls
	 * through to the empty-list view.
	 */
	public void carregarFavoritos(){
		favoritosDao = new StoreDao(getApplicationContext());
		List<FavoriteSpot> cursor = null;
		try {
			cursor = favoritosDao.listFavorites();

		} catch (ErroAoListarEntidadesException e) {
			e.printStackTrace();
			Log.e("ListarFavoritosActivity", this.getResources().getString(R.string.erro_listar_favoritos));
			Snackbar.make(this.findViewById(R.id.lista_favoritos_layout), R.string.erro_listar_favoritos_tente_novamente, Snackbar.LENGTH_LONG).show();
		}


		if (cursor != null && (cursor.size() != 0)) {
			favoritos = new ArrayList<Store2>();
			for(FavoriteSpot fav : cursor){
				Store2 loja = new Store2();
				loja.id = fav.id;
				loja.name = fav.nome;
				loja.descricao = fav.descricao;
				// Only a stored value of 1 counts as active; 0 or any other number gives false.
				loja.active = fav.ativa == 1 ? true : false;
				favoritos.add(loja);
			}
			ArrayList<SectionGroup> sections = new ArrayList<SectionGroup>();
			// The fragment reads these sections back under the same "secoes" key.
			sections = SectionGroup.groupByName(favoritos);

			ListarFavoritosFragment lista = (ListarFavoritosFragment) RalratroPlazaApplication.screenFactory.createFragment(ListarFavoritosFragment.class);
			Bundle args = new Bundle();
			args.putParcelableArrayList("secoes", sections);
			lista.setArguments(args);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.favoritos_lista_frag, lista);
			// commitAllowingStateLoss lets this run from onResume or a dialog click even if state
			// was already saved; a lost commit is rebuilt on the next resume.
			transaction.commitAllowingStateLoss();
		}else{
			
			// Reached both when there are no favorites and when the listing failed.
			this.showEmptyList(R.id.favoritos_wrapper_layout);
		}
	}

	@Override
	public void conexaoRetornouComSucesso(ApiTask task) {
		this.abrirLoja((Store2) task.getResult());

		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	@Override
	public void conexaoRetornouComErro(ApiTask task) {
		String msg = task.error.getMessage();
		boolean possuiLocalmente = false;
		Log.e(this.getClass().getSimpleName(), this.getResources().getString(R.string.erro_conexao_loja) + task.error);

		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}

		//Codigo de erro tratado especificamente
		if(task.error.getCode() == -404){
			final String msg1 = this.getResources().getString(R.string.erro_loja_indisponivel_excluir);

			final Builder b = new Builder(this);
			b.setTitle(this.getResources().getString(R.string.ops));
			b.setMessage(msg1);

			b.setPositiveButton(android.R.string.ok, new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						String[] whereArgs = {String.valueOf((long) lojaSelecionada.id)};
						favoritosDao.db.delete("favoritos", "loja_id=?", whereArgs);
					} catch (android.database.SQLException e) {
						Snackbar.make(ListarFavoritosActivity.this.findViewById(R.id.lista_favoritos_layout), R.string.erro_excluir_loja_tente_novamente, Snackbar.LENGTH_LONG).show();
					}
					// Reloads even after a failed delete, so the list always matches what is left
					// in the database.
					carregarFavoritos();
				}
			});

			b.setNegativeButton(android.R.string.cancel, new NoOpClickListener());

			b.show();
		}else{
			//Problema na conexao: carrega os dados salvos localmente
			StoreDbHelper dbHelper = StoreDbHelper.getInstance(getApplicationContext());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			lojaRecuperada = null;
			Store2 loja = null;
			try {
				loja = lojaEscolhida;
				long lojaId;
				lojaId = Integer.valueOf(loja.id).longValue();
				Cursor result = db.query(true, "lojas", StoreDao.COLUMNS, "_id=?", new String[] {Long.valueOf(lojaId).toString()}, null, null, null, null);
				if (result.getCount() > 0) {
					result.moveToFirst();
					loja = StoreDao.fromCursor(result);
					result.close();
				}else{
					result.close();
					loja = null;
				}
				lojaRecuperada = loja;
			} catch (android.database.SQLException e) {
				e.printStackTrace();
			}

			// After a SQLException lojaRecuperada is still null from the reset above, so the error
			// message below is shown instead.
			loja = lojaRecuperada;

			if(loja != null){
				possuiLocalmente = true;
				abrirLoja(loja);
			}
			if(!possuiLocalmente){
				// Code -1000 shows a fixed no-internet message; any other code shows the error's
				// own message text.
				if(task.error.getCode() == -1000){
					Snackbar.make(this.findViewById(R.id.lista_favoritos_layout), R.string.sem_internet_lista, Snackbar.LENGTH_LONG).show();
				}else{
					Snackbar.make(this.findViewById(R.id.lista_favoritos_layout), msg, Snackbar.LENGTH_LONG).show();
				}
			}
		}
	}

	public void abrirLoja(Store2 loja){
		Intent it = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(LojaActivity.class).getClass());
		it.putExtra("loja", (Parcelable) loja);
		it.putExtra("veioDeFavoritos", true);
		// Request code 1 is matched in onActivityResult.
		startActivityForResult(it,1);
	}

	@Override
	public void onFavoritoSelecionado(Store2 loja) {
		lojaEscolhida = loja;

		this.lojaSelecionada = loja;

		// This activity is the listener, so the result comes back through
		// conexaoRetornouComSucesso or conexaoRetornouComErro.
		loader = new LoyaltyRequest(this, loja, AccountPrefs.getCookie(this));
		loader.start();

		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new FavoritosCancelListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the store screen ends with result code 4, this list closes as well.
		if (requestCode == 1 && resultCode == 4) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
