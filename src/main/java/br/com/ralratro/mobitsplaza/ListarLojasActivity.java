package br.com.ralratro.mobitsplaza;

import app.analytics.Analytics;
import app.api.request.ApiTask;
import app.api.request.CookieRequest;
import app.api.request.RequestListener;
import app.api.request.StoreListRequest;
import app.model2.Store2;
import app.navigation.AccountPrefs;
import app.navigation2.CustomFontSpan;
import app.ui3.BaseActivity;
import app.ui3.StoreSelectClickListener;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import br.com.ralratro.mobitsplaza.db.StoreDao;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Activity para listagem de todas as lojas do shopping.
 */
public class ListarLojasActivity extends BaseActivity implements RequestListener, ListarLojasFragment.LojaSelectedListener {
	/**
	 * Registra a exibição da tela no analytics.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		
		// Runs on every resume, including the return from a store's page. getAreaAnalytics is
		// overridden by the tag subclass, which reports the tag instead.
		Analytics.trackScreen(this, getAreaAnalytics());
	}
	
	/**
	 * Trata a seleção de uma loja pelo usuário.
	 */
	@Override
	public final void onLojaSelected(Store2 loja) {
		Bundle bundle = new Bundle();
		// Every value goes through truncateText before it is put in the bundle; the numeric id is
		// converted to a string first.
		bundle.putString("categoria", truncateText(getString(R.string.ga_loja)));
		bundle.putString("item_id", truncateText(String.valueOf(loja.id)));
		bundle.putString("item_nome", truncateText(loja.name));
		bundle.putString("area", truncateText(getAreaAnalytics()));
		
		analytics.logEvent("selecionar_item_na_lista", bundle);
		
		// The target class is taken from the object that screenFactory returns for LojaActivity, so
		// whatever class it returns is the one opened.
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(LojaActivity.class).getClass());
		// Store2 travels as a Parcelable extra under the key "loja".
		intent.putExtra("loja", loja);		
		startActivity(intent);
	}
	
	/**
	 * Tarefa de chamada à API para carregar as lojas.
	 */
	public CookieRequest tarefaAtual;
	
	/**
	 * Diálogo de progresso enquanto a lista é carregada.
	 */
	public ProgressDialog progressDialog;
	
	/**
	 * Acesso ao banco de dados.
	 */
	public StoreDao lojaDb;
	
	/**
	 * View de busca de texto das lojas.
	 */
	public SearchView searchView;
	
	/**
	 * Item de menu de busca de texto das lojas na barra de ações.
	 */
	public MenuItem menuBusca;
	
	/**
	 * Área onde as lojas estão localizadas.
	 */
	public String area;
	
	/**
	 * Ordenação aplicada à lista de lojas.
	 */
	public int ordenacao;
	
	/**
	 * Faz a chamada à API para carregar as lojas. Exibe o diálogo de progresso.
	 */
	public void carregarLojas() {
		// Cria e inicia a tarefa de atualização na API.
		tarefaAtual = new StoreListRequest(this, this instanceof ListarLojasAlimentacaoActivity, getAreaLojas(), AccountPrefs.getCookie(this));
		tarefaAtual.start();
		
		// The dialog can be cancelled with back. Cancelling aborts the request and nulls
		// tarefaAtual, so onDestroy has nothing left to cancel.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// tarefaAtual may already be null if the request was cancelled earlier.
				if (tarefaAtual != null) {
					tarefaAtual.cancelRequest();
					tarefaAtual = null;
				}
			}
			
		});
	}
	
	/**
	 * Cria o fragmento com as informações de ordenação.
	 * @param ordenacao ordenação na qual a lista será exibida.
	 * @param busca texto a ser buscado.
	 */
	public void criarFragmentLista(int ordenacao, String busca) {
		Log.e("dev", "criarFragmentsDeLista");
		// These argument keys are what the list fragment reads. busca is null whenever the list is
		// rebuilt after a load rather than a search.
		ListarLojasFragment list = (ListarLojasFragment) RalratroPlazaApplication.screenFactory.createFragment(ListarLojasFragment.class);
		Bundle args = new Bundle();
		args.putString("area", getAreaLojas());
		args.putBoolean("alimentacao", this instanceof ListarLojasAlimentacaoActivity);
		args.putInt("ordenacao", ordenacao);
		args.putString("busca", busca);
		list.setArguments(args);
		
		FragmentManager fm = getSupportFragmentManager();
		// A new fragment and a new transaction are built on every call, so each sort or search
		// change creates a new list instance.
		FragmentTransaction ft = fm.beginTransaction();
		
		ft.replace(R.id.lojas_lista_frag, list);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * Verifica se a lista de lojas é vazia. Cada activity de listagem de lojas deve decidir o que fazer com a lista de lojas vazia.
	 * @param alimentacao indica se lojas de alimentação são buscadas (ou as de entretenimento).
	 */
	public void verificarListaVazia(boolean alimentacao) {
		// qtdLojas stays 0 if the lookup throws, so a database error is handled like an empty
		// cache and shows the no-internet view.
		int qtdLojas = 0;
		try {
			Cursor cur = lojaDb.query(getAreaLojas(), alimentacao);
			qtdLojas = cur.getCount();
			cur.close();
		} catch (ErroAoListarEntidadesException e) {
			e.printStackTrace();
		}
		
		// Se houver loja no banco de dados, atualiza a lista a partir do mesmo (que será utilizado como cache).
		if (qtdLojas > 0) {			
			aplicarOrdenacao(ordenacao, null);
		} else {
			showNoInternet(R.id.lojas_wrapper_layout);
		}
	}
	
	/**
	 * Retorna a área da loja, de acordo com o que foi informado na Activity.
	 */
	public String getAreaLojas() {
		// Only the expansion area is kept as given; any other value, null included, falls back to
		// the default area. Calling equals on the constant keeps a null area safe.
		if (this.getString(R.string.area_loja_expansao).equals(area)) {
			return area;
		}
		else {
			return this.getString(R.string.area_loja_padrao);
		}
	}
	
	/**
	 * The analytics area defaults to the store area; subclasses may report something else.
	 */
	public String getAreaAnalytics() {
		return getAreaLojas();
	}
	
	/**
	 * Aplica a ordenação informada.
	 * @param ordenacao ordenação a ser aplicada.
	 * @param busca texto a ser buscado.
	 */
	public final void aplicarOrdenacao(int ordenacao, String busca) {
		// The list is rebuilt before the event is logged and before the subtitle is changed.
		criarFragmentLista(ordenacao, busca);
		// registra no analytics esta ordenação.
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_loja)));
		bundle.putString("area", truncateText(getAreaAnalytics()));
		String textoOrdenacao;
		// Any value other than alphabetical or floor, including the category sort, is treated as
		// "segmento". The analytics labels are fixed literals, while the displayed text comes from
		// localized strings.
		if(ordenacao == getResources().getInteger(R.integer.tipo_ordenacao_alfabetica)){
			textoOrdenacao = getString(R.string.alfabetica);
			bundle.putString("ordenacao", truncateText("A-Z"));
		}else if(ordenacao == getResources().getInteger(R.integer.tipo_ordenacao_piso)){
			textoOrdenacao = getString(R.string.piso);	
			bundle.putString("ordenacao", truncateText("piso"));
		}else{
			textoOrdenacao = getString(R.string.categorias);
			bundle.putString("ordenacao", truncateText("segmento"));
		}
		
		analytics.logEvent("ordenar_lista", bundle);
		
		// The "sorted by" subtitle is skipped when the navigation type is the drop-down menu.
		if (this.getNavigationType() != getResources().getInteger(R.integer.config_menu_drop_down)) {
			String fonteSubtitulo = getString(R.string.fonte_subtitulo_actionbar);
			SpannableString strOrdenacao = new SpannableString(getString(R.string.ordernado_por, textoOrdenacao));
			// Se o caminho vier vazio a fonte será a default do sistema
			if (!fonteSubtitulo.isEmpty()) {
				// The span covers the whole subtitle text.
				strOrdenacao.setSpan(new CustomFontSpan(this, fonteSubtitulo), 0, strOrdenacao.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			getSupportActionBar().setSubtitle(strOrdenacao);
		}
	}
	
	/**
	 * Salva as lojas retornadas na API no banco de dados.
	 * @param lojas a lista de lojas retornada na API.
	 */
	public void salvarLojas(ArrayList<Store2> lojas) {
		// Apaga as lojas gravadas da mesma categoria e área.
		String[] argsExclusao = new String[2];
		// is_alimentacao is stored as "1" or "0". Only rows with this food flag and this area are
		// deleted, so the caches of the other lists stay intact.
		argsExclusao[0] = Integer.valueOf(this instanceof ListarLojasAlimentacaoActivity ? 1 : 0).toString();
		argsExclusao[1] = getAreaLojas();
		((SQLiteDatabase) lojaDb.db).delete("lojas", "is_alimentacao=? AND area=?", argsExclusao);
		
		// Salva as lojas em banco de dados.
		((SQLiteDatabase) lojaDb.db).beginTransaction();
		try {
			for (Store2 l : lojas) {
				try {
					// If one store's lookup fails, only that store is skipped; the transaction
					// still commits the others.
					if (lojaDb.find(l.id) != null) {
						lojaDb.update(l);
					} else {
						lojaDb.insert(l);
					}
				} catch (ErroAoBuscarEntidadeException e) {
					e.printStackTrace();
				}
			}
			
			((SQLiteDatabase) lojaDb.db).setTransactionSuccessful();
		} finally {
			((SQLiteDatabase) lojaDb.db).endTransaction();
		}
		
		// The cache has already been cleared by this point, so an empty reply leaves no stores for
		// this area and shows the empty view.
		if (!lojas.isEmpty()) {
			aplicarOrdenacao(ordenacao, null);
		} else {
			configureEmptyList();
			showEmptyList(R.id.lojas_wrapper_layout);
		}
	}
	
	/**
	 * Atualiza o título a depender da área 
	 */
	public void atualizarTituloArea() {
		// The title changes only for the expansion area; in any other case the current title is
		// kept.
		if (area != null && area.length() > 0 && this.getString(R.string.area_loja_expansao).equals(area)) {
			setMenuTitle(this.getString(R.string.actionbar_lojas_expansao));
		}
	}
	
	/**
	 * Mostra mensagem em caso de erro na conexão com a API.
	 */
	@Override
	public void conexaoRetornouComErro(ApiTask task) {
		// Fecha a view de busca.
		if (searchView != null && !searchView.isIconified()) {
			// menuBusca is assigned together with searchView in onCreateOptionsMenu, so a non-null
			// searchView means menuBusca is set.
			menuBusca.collapseActionView();
		}
		
		// Fecha o diálogo de progresso.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		
		String msg = task.error.getMensagem();
		
		if (task instanceof StoreListRequest) {
			// For these two codes the cached database list is shown if it has rows. Every other
			// error shows the server message. false checks the non-food cache; the food subclass
			// passes true.
			if (task.error.getCodigo() == -1000 || task.error.getCodigo() == -1002) {
				verificarListaVazia(false);
			} else {
				// Exibe msg de erro de conexão.
				Log.e(this.getClass().getSimpleName(), this.getResources().getString(R.string.erro_conexao_lojas) + task.error);
		        Snackbar.make(findViewById(R.id.lista_lojas_layout), msg, Snackbar.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Exibe a lista de lojas após a conexão ter retornado com sucesso.
	 */
	@Override
	public final void conexaoRetornouComSucesso(ApiTask task) {
		// Fecha a view de busca.
		if (searchView != null && !searchView.isIconified()) {
			menuBusca.collapseActionView();
		}
		
		if (task instanceof StoreListRequest) {
			// The result is assumed to be an ArrayList of Store2.
			ArrayList<Store2> lojas = (ArrayList<Store2>) task.getResult();
			// The database write and the list rebuild happen while the progress dialog is still
			// showing.
			salvarLojas(lojas);
		}
		
		// Fecha o diálogo de progresso.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onDestroy() {
		// Cancela a tarefa de API em andamento.
		if (tarefaAtual != null) {
			// A pending request is cancelled when the activity is destroyed.
			tarefaAtual.cancelRequest();
			tarefaAtual = null;
		}
				
		super.onDestroy();
	}
	
	/**
	 * Retorna o recurso da imagem a ser exibida no feedback de lista vazia.
	 */
	@Override
	public int getEmptyImageRes() {
		return 2131231576;
	}
	
	/**
	 * Retorna o recurso do texto a ser exibido no feedback de lista vazia.
	 */
	@Override
	public final int getEmptyTextRes() {
		return R.string.sem_loja;
	}

	@Override
	public void onBackPressed() {
		// Define o resultado como OK antes de fechar.
		this.setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_lojas);
		
		if (getIntent() != null) {
			String areaIntent = getIntent().getStringExtra("area");
			// An empty or missing "area" extra leaves area null, which resolves to the default
			// area.
			if(areaIntent != null && !areaIntent.isEmpty()) area = getIntent().getStringExtra("area");
		}
		this.atualizarTituloArea();
				
		lojaDb = new StoreDao(this.getApplicationContext());
		
		// Lê o tipo de ordenação padrão dos recursos.
		int tipoOrdenacaoPadrao = getResources().getInteger(R.integer.tipo_ordenacao_categoria);
		try {
			// Lê o tipo de ordenação a partir dos metadados (XML) da activity.
			PackageManager pm = getPackageManager();
			ActivityInfo info = pm.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			tipoOrdenacaoPadrao = info.metaData.getInt("TIPO_ORDENACAO");
			//Verifica se o valor contido em XML está na lista de valores disponíveis fornecido na configuração atual do projeto
			int[] listaValoresEnviados = getResources().getIntArray(R.array.lojas_opcoes_ordenacao_visiveis_ids);
			boolean valorVisivel = false;
			for (int valor : listaValoresEnviados) {
				if (valor == tipoOrdenacaoPadrao) {
					valorVisivel = true;
				}
			}
			if (!valorVisivel) {
				// If the configured sort is not among the visible options, the first visible
				// option is used instead.
				tipoOrdenacaoPadrao = listaValoresEnviados[0];
				// The exception is thrown only so that it is logged by the catch below; the
				// replacement value is already set.
				throw new Exception("A ordenação inicial escolhida não está na lista de opções visíveis.");
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		ordenacao = tipoOrdenacaoPadrao;
		
		// The no-internet view is hidden before every load, so a view left over from an earlier
		// failure does not stay visible.
		this.hideNoInternet(R.id.lojas_wrapper_layout);
		carregarLojas();
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		
		//Inclui o menu de buscar e seu ouvinte
		inflater.inflate(R.menu.menu_bt_buscar, menu);
		// Until this runs, searchView is null and the callbacks skip collapsing the search view.
		menuBusca = menu.findItem(R.id.menu_bt_busca);		
		searchView = (SearchView) menuBusca.getActionView();
		searchView.setQueryHint(getString(R.string.buscar));
		searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		searchView.setIconifiedByDefault(true);
		searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String query) {
				// Rebuilds the fragment with the current sort and the query text as the
				// filter.
				criarFragmentLista(ordenacao, query);
				return false;
			}
		});
		
		searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncateText(getString(R.string.ga_loja)));
                bundle.putString("area", truncateText(getAreaAnalytics()));
                analytics.logEvent("buscar_conteudo", bundle);
            }
        });
		
		//Inclui o menu de atualizar e o de filtrar
		inflater.inflate(R.menu.menu_bt_atualizar, menu);
		inflater.inflate(R.menu.menu_bt_filtrar, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_bt_atualizar) {
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncateText(getString(R.string.ga_loja)));
			bundle.putString("area", truncateText(getAreaAnalytics()));
			analytics.logEvent("recarregar_lista", bundle);
			
			hideNoInternet(R.id.lojas_wrapper_layout);
			carregarLojas();
			return true;
		}else if(item.getItemId() == R.id.menu_bt_filtrar) {
			// The two arrays must keep the same length and order: the name at a position labels
			// the id at that position given to the listener.
			int[] opcoesOrdenacaoVisiveisIds = getResources().getIntArray(R.array.lojas_opcoes_ordenacao_visiveis_ids);
			String[] opcoesOrdenacaoVisiveisNames = getResources().getStringArray(R.array.lojas_opcoes_ordenacao_visiveis_nomes);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.escolha_ordenacao));
			StoreSelectClickListener listener = new StoreSelectClickListener(this, opcoesOrdenacaoVisiveisIds);
			builder.setItems(opcoesOrdenacaoVisiveisNames, listener);
			builder.create().show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
