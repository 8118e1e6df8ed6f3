/*
 * Shows the coupon screen: a coupon list plus optional sections of campaigns in a pager, featured
 * coupons, categories and stores, filled from CouponListRequest2 responses. Every load, search and
 * page request is started by carregarCupons, buscarCupons or carregarPagina. The result comes back
 * to conexaoRetornouComSucesso or conexaoRetornouComErro, which pick a branch from the request's
 * page, search, store, category and campaign fields. The search term, the two page counters and
 * the two can-load-more flags are shared state: the search view and the scroll listener change
 * them, and the response handlers read them and roll them back. Nested adapters turn taps on
 * campaigns, categories and stores into analytics events and new screens.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import app.analytics.Analytics;

import app.api.request.ApiTask;
import app.api.request.CouponListRequest2;
import app.api.request.RequestListener;
import app.model2.Coupon;
import app.model2.ShopRef;
import app.model2.Store;
import app.model2.Store2;
import app.navigation.AccountPrefs;
import app.navigation2.AreaFilterAdapter;
import app.shopping.lists.CouponListAdapter;
import app.shopping.lists.FeaturedCouponAdapter;
import app.ui3.BaseActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.navigation.NameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ListarCuponsActivity extends BaseActivity implements RequestListener, FeaturedCouponAdapter.OnCouponClickListener {

	/**
	 * Read from the "veioDaLoja" intent extra. When true, the screen changes its title and
	 * analytics names and keeps the campaign, featured, category and store sections hidden.
	 */
	public boolean veioDaLoja;
	/**
	 * Passed to CouponListAdapter when the list is built. Set to true only when a non-search
	 * first-page response carries a store filter but no category or campaign.
	 */
	public boolean listaGeral = false;
	/**
	 * Browse paging and search paging each have their own flag. The success handler clears one
	 * when a later page comes back empty, and onCreate and the refresh action set both back to
	 * true.
	 */
	public boolean podeCarregarMais = true;
	public boolean podeCarregarMaisBusca = true;
	/**
	 * Gates the campaign-filtered branch of the success handler. Set back to true when the search
	 * collapses, and in onStop while the sections are shown.
	 */
	public boolean mostrarCampanhas = true;
	/**
	 * Category index to preselect. It is restored from the saved state and passed to each new
	 * CategoriaAdapter.
	 */
	public int categoriaClicada;

	/**
	 * Empty hooks that a subclass can override. They run after a campaign list with a category is
	 * shown, when the search icon is tapped, and when the category adapter reports a filter.
	 */
	public void onListaCarregada() {}
	public void onBuscaAberta() {}
	public void onCategoriaBuscada(String categoria) {}

	public LinearLayout buscaLayout;
	public RelativeLayout pesquisaLayout;
	public ProgressBar pesquisaSpinner;
	public ViewPager campanhasPager;
	public View footerView;
	public View categoriasRadio;
	public View lojasRadio;
	public RecyclerView lojasRecycler;
	public RecyclerView categoriasRecycler;
	public RecyclerView destaquesRecycler;
	public TextView tituloCampanha;
	public TextView tituloCategorias;
	public TextView tituloLojas;
	public TextView tituloDestaques;
	public TextView tituloTodos;
	public ListView cuponsList;
	/**
	 * Separate 1-based page counters for browsing and for searching. The scroll listener
	 * increments one, and failed or empty later pages decrement it again.
	 */
	public int paginaAtual = 1;
	public int paginaBusca = 1;
	/**
	 * True after esconderConteudo hid the sections for a search. mostrarSecoes restores them only
	 * when this is set.
	 */
	public boolean sectionsHidden;

	public ArrayList<Coupon> cupons;
	public ArrayList<Coupon> cuponsDestaque;
	public ArrayList<ShopRef> categorias;
	public ArrayList<Store> campanhas;
	public ArrayList<Store2> lojas;

	public Store2 loja;

	public ProgressDialog progressDialog;
	public CouponListRequest2 cuponsRequest;
	/**
	 * An empty string means no active search. Every choice between browse and search paging
	 * compares against "".
	 */
	public String termoBusca = "";
	public CampanhaPagerAdapter campanhaAdapter;
	public AppBarLayout appBarLayout;
	public CategoriaAdapter categoriaAdapter;
	/**
	 * Kept so the previous page listener can be removed before a new one is added on each reload,
	 * leaving one attached.
	 */
	private ViewPager.OnPageChangeListener campanhasPageListener;

	/**
	 * Cached by the list's onScroll so that onScrollStateChanged can tell whether the last row is
	 * visible.
	 */
	public int firstVisibleItem, visibleItemCount, totalItemCount;

	public CouponListAdapter cuponsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lista_cupons);

		pesquisaLayout = findViewById(R.id.pesquisa_layout);
		appBarLayout = findViewById(R.id.appBarLayout);
		buscaLayout = findViewById(R.id.layout_busca);
		tituloCampanha = findViewById(R.id.titulo_cupom_campanha);
		tituloCategorias = findViewById(R.id.titulo_cupom_categoria);
		tituloLojas = findViewById(R.id.titulo_cupom_lojas);
		tituloDestaques = findViewById(R.id.titulo_cupom_destaques);
		tituloTodos = findViewById(R.id.titulo_cupom_todos);
		pesquisaSpinner = findViewById(R.id.pesquisa_progress_spinner_cupom);
		// Inflated without a parent. It is attached as a list footer only while another page
		// loads, and the response handlers remove it.
		footerView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progress_bar_footer, null, false);
		categoriasRadio = findViewById(R.id.categorias_radio_button);
		campanhasPager = getCampanhasPager();
		lojasRadio = findViewById(R.id.lojas_radio_button);
		categoriasRecycler = findViewById(R.id.categorias_recycle_view);
		destaquesRecycler = findViewById(R.id.destaques_recycle_view);
		lojasRecycler = findViewById(R.id.lojas_recycle_view);

		// Each horizontal RecyclerView gets its own LinearLayoutManager, because a layout manager
		// can be attached to only one RecyclerView.
		LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		destaquesRecycler.setLayoutManager(manager);

		LinearLayoutManager manager2 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		categoriasRecycler.setLayoutManager(manager2);

		LinearLayoutManager manager3 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		lojasRecycler.setLayoutManager(manager3);

		// Restores the category selection that onSaveInstanceState stored under the same key.
		if(savedInstanceState != null) {
			categoriaClicada = savedInstanceState.getInt("CategoriasClicado");
		}

		// Starts empty. Browse responses later replace the field, while search and paging
		// responses clear or extend the current list.
		cupons = new ArrayList<>();

		configureEmptyList();

		Intent intent = getIntent();

		if(intent != null){
			loja = intent.getParcelableExtra("loja");
			veioDaLoja = intent.getBooleanExtra("veioDaLoja",false);
		}

		if(veioDaLoja){
			setMenuTitle(getString(R.string.actionbar_cupons_loja));
		}

		sectionsHidden = false;

		// Sizes the search area to half the screen height; for example, 1920 px high gives 960 px.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int h = displayMetrics.heightPixels;
		android.view.ViewGroup.LayoutParams layoutParams = pesquisaLayout.getLayoutParams();
		layoutParams.height = h/2;
		pesquisaLayout.setLayoutParams(layoutParams);

		hideNoInternet(android.R.id.list);
		hideEmptyList();
		// onCreate and the refresh action both reset the counters and flags in the same way before
		// a full load.
		paginaAtual = 1;
		paginaBusca = 1;
		podeCarregarMaisBusca = true;
		podeCarregarMais = true;
		carregarCupons();
	}

	@Override
	public final void onStop(){
		// While the sections are showing, this re-enables campaign handling and invalidates the
		// options menu so that onCreateOptionsMenu runs again.
		if(!sectionsHidden)
		{
			mostrarCampanhas = true;
			invalidateOptionsMenu();
		}

		super.onStop();
	}

	//Verifica qual é o tipo para saber o caminho dela
	@Override
	public final int getNavigationType() {
		// Reads the same extra as onCreate, directly from the intent. Returns the integer resource
		// config_sem_menu_com_up when the screen was opened from a store, and the base class
		// choice otherwise.
		Intent intent = getIntent();
		if(intent != null && intent.getBooleanExtra("veioDaLoja",false)) {
			return getResources().getInteger(R.integer.config_sem_menu_com_up);
		}
		return super.getNavigationType();
	}

	/**
	 * Starts a full load and shows a progress dialog. Cancelling the dialog cancels the request
	 * and clears the field, which the search listener and onDestroy check before cancelling.
	 */
	public void carregarCupons(){
		cuponsRequest = new CouponListRequest2(this, AccountPrefs.getCookie(this));

		cuponsRequest.start();

		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface paramDialogInterface) {
				if (cuponsRequest != null) {
					cuponsRequest.cancelRequest();
					cuponsRequest = null;
				}
			}
		});
	}

	/**
	 * Starts a request carrying the current term and no page. With an empty term it reloads the
	 * plain list, which happens when a query drops below three characters.
	 */
	public void buscarCupons(){
		cuponsRequest = new CouponListRequest2(this, AccountPrefs.getCookie(this));
		cuponsRequest.busca = termoBusca;
		cuponsRequest.start();
	}

	/**
	 * Requests one page and carries the current term, so the response handler can tell a search
	 * page from a browse page by its busca field.
	 */
	public void carregarPagina(int pagina) {
		cuponsRequest = new CouponListRequest2(this, AccountPrefs.getCookie(this));
		cuponsRequest.pagina = String.valueOf(pagina);
		cuponsRequest.busca = termoBusca;
		cuponsRequest.start();
	}

	/**
	 * Returns the pager found in the layout, which can be null, so callers check it first.
	 */
	public ViewPager getCampanhasPager() {
		return findViewById(R.id.campanha_corrossel);
	}

	/**
	 * Hides every section and the list itself while a search runs, and records this in
	 * sectionsHidden so mostrarSecoes can bring them back.
	 */
	public void esconderConteudo(){

		hideEmptyList();

		lojasRadio.setVisibility(View.GONE);
		tituloLojas.setVisibility(View.GONE);

		buscaLayout.setVisibility(View.GONE);

		tituloDestaques.setVisibility(View.GONE);
		destaquesRecycler.setVisibility(View.GONE);

		tituloCampanha.setVisibility(View.GONE);
		if(campanhasPager != null){
			campanhasPager.setVisibility(View.GONE);
		}

		esconderCategorias();

		tituloTodos.setVisibility(View.GONE);
		// The list stays hidden until a search response calls mostrarListaSemVazio or
		// mostrarLista.
		findViewById(android.R.id.list).setVisibility(View.GONE);

		sectionsHidden = true;
	}

	public final void esconderCategorias() {
		categoriasRadio.setVisibility(View.GONE);

		tituloCategorias.setVisibility(View.GONE);
	}

	/**
	 * Opens the typed list screen for the tapped category, building the target class through
	 * screenFactory, and logs "ver_lista_de_itens" with the category name. The position indexes
	 * categorias as it is at tap time.
	 */
	public void abrirCategoria(int position){
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarCuponsTipoActivity.class).getClass());
		intent.putExtra("categoria",categorias.get(position));

		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_categoria_de_cupom)));
		bundle.putString("item_nome", truncateText(categorias.get(position).name));
		analytics.logEvent("ver_lista_de_itens", bundle);

		startActivity(intent);
	}

	/**
	 * Opens the detail screen for one coupon, passing it as the "cupom" extra.
	 */
	public void abrirCupom(Coupon coupon){
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(VerCupomActivity.class).getClass());
		intent.putExtra("cupom",coupon);
		startActivity(intent);
	}

	@Override
	public final int getEmptyTextRes() {
		return R.string.nao_ha_cupons;
	}

	@Override
	public final int getEmptyImageRes() {
		return R.drawable.ic_no_discount;
	}

	/**
	 * Builds a new CouponListAdapter over the cupons list as it stands, then wires paging and
	 * taps. The handlers call this when the field was replaced or no adapter exists yet.
	 */
	public final void mostrarLista() {

		tituloTodos.setVisibility(View.VISIBLE);

		cuponsList = findViewById(android.R.id.list);
		cuponsList.setVisibility(View.VISIBLE);

		cuponsList.setScrollingCacheEnabled(false);

		cuponsAdapter = new CouponListAdapter(this, cupons, veioDaLoja, listaGeral);
		cuponsList.setAdapter(cuponsAdapter);

		cuponsAdapter.notifyDataSetChanged();

		cuponsList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				ListarCuponsActivity.this.firstVisibleItem = firstVisibleItem;
				ListarCuponsActivity.this.visibleItemCount = visibleItemCount;
				ListarCuponsActivity.this.totalItemCount = totalItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging triggers when a touch scroll starts with the last row visible and the
				// list not at its top; for example, first 10, visible 5 and total 15 give 10 + 5
				// == 15.
				if (((firstVisibleItem + visibleItemCount == totalItemCount) && scrollState == SCROLL_STATE_TOUCH_SCROLL) && firstVisibleItem != 0) {

					// A non-empty term advances paginaBusca, otherwise paginaAtual advances.
					// Either way, nothing happens once that mode's flag is false.
					if(!termoBusca.equals("")){
						if(!podeCarregarMaisBusca){
							return;
						}
						paginaBusca++;
						// The footer is added only when the list has no footer, so repeated
						// triggers while a page loads don't stack spinners.
						if(cuponsList.getFooterViewsCount() == 0){
							cuponsList.addFooterView(footerView);
						}

					} else if(podeCarregarMais){
						paginaAtual++;

						if(cuponsList.getFooterViewsCount() == 0){
							cuponsList.addFooterView(footerView);
						}
					} else {
						return;
					}

					// After 500 ms the term is read again, so the requested page follows the mode
					// at that moment.
					Handler handler = new Handler();
					handler.postDelayed(() -> {
						if (termoBusca.equals("")){
							carregarPagina(paginaAtual);
						} else {
							carregarPagina(paginaBusca);
						}
					}, 500);
				}

			}

		});

		cuponsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Logs the selection before opening the coupon.
				Coupon coupon = (Coupon) cuponsAdapter.getItem(position);
				enviarSelecaoItem(coupon);
				abrirCupom(coupon);
			}
		});
	}

	/**
	 * Shows the list view and hides the not-found view without touching the adapter.
	 */
	public final void mostrarListaSemVazio() {
		findViewById(android.R.id.list).setVisibility(View.VISIBLE);
		findViewById(R.id.nao_encontrado).setVisibility(View.GONE);
	}

	/**
	 * Resets paginaBusca on every call. When sectionsHidden is set, it shows campaigns only if
	 * some were loaded and categories only if there are more than two. Featured coupons, stores
	 * and the all-coupons title come back unconditionally.
	 */
	public void mostrarSecoes() {

		paginaBusca = 1;

		if(sectionsHidden)
		{
			if(campanhas != null && campanhas.size() > 0)
			{
				tituloCampanha.setVisibility(View.VISIBLE);
				if(campanhasPager != null) {
					campanhasPager.setVisibility(View.VISIBLE);
				}
			}

			if(categorias != null && categorias.size() > 2)
			{
				tituloCategorias.setVisibility(View.VISIBLE);

				categoriasRadio.setVisibility(View.VISIBLE);
			}

			tituloDestaques.setVisibility(View.VISIBLE);
			destaquesRecycler.setVisibility(View.VISIBLE);

			lojasRadio.setVisibility(View.VISIBLE);
			tituloLojas.setVisibility(View.VISIBLE);

			tituloTodos.setVisibility(View.VISIBLE);

			sectionsHidden = false;
		}

	}

	public String getCupomLabel() {
		return getString(R.string.ga_cupom);
	}

	@Override
	public final void onResume() {
		super.onResume();

		registrarTela();

	}

	/**
	 * Runs on each resume and tracks the screen under the store name or the general name.
	 */
	public void registrarTela() {
		if(veioDaLoja)
			Analytics.trackScreen(this, getString(R.string.ga_cupons_de_loja));
		else
			Analytics.trackScreen(this, getString(R.string.ga_cupons));
	}

	/**
	 * Maps the kinds "cupom", "loja", "campanha" and "categoria" to their analytics labels. Any
	 * other kind leaves "categoria" out of the bundle, and every value goes through truncateText.
	 */
	public final void enviarBuscaConcluida(String termo, String categoria, boolean sucesso) {
		Bundle bundle = new Bundle();
		switch (categoria) {
			case "cupom":
				bundle.putString("categoria", truncateText(getString(R.string.ga_cupom)));
				break;
			case "loja":
				bundle.putString("categoria", truncateText(getString(R.string.ga_cupom_de_loja)));
				break;
			case "campanha":
				bundle.putString("categoria", truncateText(getString(R.string.ga_cupom_de_campanha)));
				break;
			case "categoria":
				bundle.putString("categoria", truncateText(getString(R.string.ga_cupons_de_categorias)));
				break;
			default:
				break;
		}
		if(sucesso) {
			bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
		} else {
			bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
		}
		bundle.putString("termo", truncateText(termo));
		analytics.logEvent("buscar_conteudo_concluido", bundle);
	}

	/**
	 * Logs the list tap with the store label when the screen was opened from a store and with the
	 * coupon label otherwise. The rest of the bundle is the same.
	 */
	public void enviarSelecaoItem(Coupon cupom) {
		if (veioDaLoja){
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncateText(getString(R.string.ga_cupons_de_loja)));
			bundle.putString("item_id", truncateText(String.valueOf(cupom.id)));
			bundle.putString("item_nome", truncateText(cupom.name));
			analytics.logEvent("selecionar_item_na_lista", bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncateText(getString(R.string.ga_cupom)));
			bundle.putString("item_id", truncateText(String.valueOf(cupom.id)));
			bundle.putString("item_nome", truncateText(cupom.name));
			analytics.logEvent("selecionar_item_na_lista", bundle);
		}
	}

	/**
	 * Uses the same kind mapping as enviarBuscaConcluida but sends a page number instead of a term
	 * and a success flag, under the same event name.
	 */
	public final void enviarPaginaConcluida(String pagina, String categoria) {
		Bundle bundle = new Bundle();
		switch (categoria) {
			case "cupom":
				bundle.putString("categoria", truncateText(getString(R.string.ga_cupom)));
				break;
			case "loja":
				bundle.putString("categoria", truncateText(getString(R.string.ga_cupom_de_loja)));
				break;
			case "campanha":
				bundle.putString("categoria", truncateText(getString(R.string.ga_cupom_de_campanha)));
				break;
			case "categoria":
				bundle.putString("categoria", truncateText(getString(R.string.ga_cupons_de_categorias)));
				break;
			default:
				break;
		}
		bundle.putString("pagina", truncateText(pagina));
		analytics.logEvent("buscar_conteudo_concluido", bundle);
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bt_buscar, menu);

		inflater.inflate(R.menu.menu_bt_atualizar, menu);

		MenuItem searchViewItem = menu.findItem(R.id.menu_bt_busca);

		final SearchView searchView = (SearchView) searchViewItem.getActionView();

		searchView.setQueryHint(getString(R.string.busca_cupom_hint));

		searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		// Fires when the search icon is tapped, before any text is entered. Runs the onBuscaAberta
		// hook and logs "buscar_conteudo" with getCupomLabel, which a subclass can override.
		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBuscaAberta();

				Bundle bundle = new Bundle();
				bundle.putString("categoria", truncateText(getCupomLabel()));
				analytics.logEvent("buscar_conteudo", bundle);
			}
		});

		searchViewItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {

				menu.findItem(R.id.menu_bt_atualizar).setVisible(true);

				// Collapsing clears the term and rebuilds the menu; the list is not reloaded here.
				termoBusca = "";
				hideEmptyList();
				mostrarCampanhas = true;
				invalidateOptionsMenu();
				categoriasRadio.setVisibility(View.VISIBLE);
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				menu.findItem(R.id.menu_bt_atualizar).setVisible(false);
				return true;
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(final String query) {

				// Each text change first cancels the request still running, so an older query's
				// request is dropped before the new one starts.
				if(cuponsRequest != null) {
					cuponsRequest.cancelRequest();
					cuponsRequest = null;
				}

				// Below three characters the search is abandoned: the term clears, the sections
				// return and a plain reload starts at once. For example, "ab" reloads the list,
				// while "abc" hides the sections and searches after 500 ms.
				if (query.length() < 3) {
					termoBusca = "";
					mostrarSecoes();
					hideNoInternet(android.R.id.list);
					mostrarListaSemVazio();
					hideEmptyList();
					buscarCupons();
				} else {
					termoBusca = query;
					mostrarListaSemVazio();
					hideNoInternet(android.R.id.list);
					hideEmptyList();
					esconderConteudo();
					pesquisaSpinner.setVisibility(View.VISIBLE);
					//Busca com atraso de 500 ms
					Handler handler = new Handler();
					// The posted call reads termoBusca when it runs, so a later keystroke within
					// the delay changes what is searched.
					handler.postDelayed(() -> buscarCupons(), 500);
				}
				// Returning false lets the SearchView perform its default handling.
				return false;

			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		//Atualizar
		if(item.getItemId() == R.id.menu_bt_atualizar) {
			// Refresh logs "recarregar_lista", resets both page counters and paging flags, and
			// runs the same full load as onCreate.
			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncateText(getString(R.string.ga_cupom)));
			analytics.logEvent("recarregar_lista", bundle);
			hideNoInternet(android.R.id.list);
			hideEmptyList();
			paginaAtual = 1;
			paginaBusca = 1;
			podeCarregarMaisBusca = true;
			podeCarregarMais = true;
			carregarCupons();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public final void conexaoRetornouComErro(ApiTask request) {

		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		if(request instanceof CouponListRequest2) {
			pesquisaSpinner.setVisibility(View.GONE);
			// For example, if search page "3" fails, paginaBusca goes from 3 back to 2.
			if (!((CouponListRequest2) request).pagina.equals("1")) {
				cuponsList.removeFooterView(footerView);

				if (!((CouponListRequest2) request).busca.isEmpty()) {
					paginaBusca--;
				} else {
					paginaAtual--;
				}

			} else {
				// Error codes -1000 and -1002 get the no-internet view with every section hidden;
				// any other code only shows a short snackbar.
				if(request.error.getCode() == -1000 || request.error.getCode() == -1002) {
					showNoInternet(android.R.id.list);
					hideEmptyList();

					lojasRadio.setVisibility(View.GONE);
					tituloLojas.setVisibility(View.GONE);

					buscaLayout.setVisibility(View.GONE);

					tituloDestaques.setVisibility(View.GONE);
					destaquesRecycler.setVisibility(View.GONE);

					tituloCampanha.setVisibility(View.GONE);
					if(campanhasPager != null){
						campanhasPager.setVisibility(View.GONE);
					}

					esconderCategorias();

					tituloTodos.setVisibility(View.GONE);
					findViewById(android.R.id.list).setVisibility(View.GONE);
				} else {
					Snackbar.make(destaquesRecycler, R.string.erro_listar_cupons, BaseTransientBottomBar.LENGTH_SHORT).show();
				}
				// Both first-page paths collapse the app bar, hide categories and empty every
				// loaded list, then notify the adapters so no stale rows remain.
				appBarLayout.setExpanded(false);
				categoriasRadio.setVisibility(View.GONE);
				if(cupons != null){
					cupons.clear();
				}
				if(categorias != null){
					categorias.clear();
				}
				if(campanhas != null){
					campanhas.clear();
				}

				if(cuponsAdapter != null){
					cuponsAdapter.notifyDataSetChanged();
				}
				if(campanhaAdapter != null){
					campanhaAdapter.notifyDataSetChanged();
				}

				// The failure event's kind follows the request's filters in the success handler's
				// order. No filter logs "cupom". No campaign logs "loja" or "categoria", depending
				// on whether a store was passed in. A campaign with a term logs "campanha".
				if(((CouponListRequest2) request).pagina.equals("1") && ((CouponListRequest2) request).loja.isEmpty() && ((CouponListRequest2) request).categoria.isEmpty() && ((CouponListRequest2) request).campanha.isEmpty()){
					if(!((CouponListRequest2) request).busca.isEmpty()) {
						enviarBuscaConcluida(termoBusca, "cupom", false);
					}
				} else if(((CouponListRequest2) request).pagina.equals("1") && ((CouponListRequest2) request).campanha.isEmpty()){
					if(!((CouponListRequest2) request).busca.isEmpty()) {
						if(loja != null){
							enviarBuscaConcluida(termoBusca, "loja", false);
						} else{
							enviarBuscaConcluida(termoBusca, "categoria", false);
						}
					}
				} else if(((CouponListRequest2) request).pagina.equals("1") && !((CouponListRequest2) request).campanha.isEmpty() && !((CouponListRequest2) request).busca.isEmpty()){
					enviarBuscaConcluida(termoBusca, "campanha", false);
				}
			}

		}

	}

	@Override
	public final void conexaoRetornouComSucesso(ApiTask request) {
		if(request instanceof CouponListRequest2) {

			pesquisaSpinner.setVisibility(View.GONE);

			if(((CouponListRequest2) request).pagina.equals("1") && ((CouponListRequest2) request).loja.isEmpty() && ((CouponListRequest2) request).categoria.isEmpty() && ((CouponListRequest2) request).campanha.isEmpty()){
				ListarCuponsActivity atividade = ListarCuponsActivity.this;

				// The result is a map keyed by "cupons", "campanhas", "categorias",
				// "cuponsDestaque" and "lojas"; a search reads only "cupons".
				Map<String, Object> result = (Map<String, Object>) request.getResult();
				ArrayList<Coupon> resultCupons = (ArrayList<Coupon>) result.get("cupons");

				if(!((CouponListRequest2) request).busca.isEmpty()){
					if(resultCupons.size() == 0){
						hideNoInternet(null);
						showEmptyList(android.R.id.list);
						return;
					}

					hideEmptyList();
					mostrarListaSemVazio();
					enviarBuscaConcluida(termoBusca, "cupom", true);
					// A search refill clears and extends the current list object, which is the one
					// mostrarLista handed to the adapter, then notifies the adapter. If there is
					// no adapter, the list is built and the all-coupons title is hidden.
					cupons.clear();
					cupons.addAll(resultCupons);
					if(cuponsAdapter != null){
						cuponsAdapter.notifyDataSetChanged();
					} else {
						mostrarLista();
						tituloTodos.setVisibility(View.GONE);
					}

				} else {
					hideEmptyList();

					// A plain first page replaces every section's data from the response, and
					// stores are sorted by NameComparator before any adapter sees them.
					atividade.cupons = (ArrayList<Coupon>) result.get("cupons");
					atividade.campanhas = (ArrayList<Store>) result.get("campanhas");
					atividade.categorias = (ArrayList<ShopRef>) result.get("categorias");
					atividade.cuponsDestaque = (ArrayList<Coupon>) result.get("cuponsDestaque");

					atividade.lojas = (ArrayList<Store2>) result.get("lojas");

					//Ordenar lojas
					if(atividade.lojas != null){
						NameComparator comparatorLoja = new NameComparator();
						atividade.lojas.sort(comparatorLoja);
					}

					// Sections are built only when no search term is set at the moment the
					// response arrives.
					if(termoBusca.equals("")) {
						if (atividade.cupons.size() == 0) {
							hideNoInternet(null);
							showEmptyList(android.R.id.list);
						}
						else {
							mostrarLista();

							//Mostrar campanhas
							if (getCampanhasPager() != null && campanhas != null && campanhas.size() > 0 && !veioDaLoja) {

								appBarLayout.setExpanded(true);

								tituloCampanha.setVisibility(View.VISIBLE);
								campanhasPager.setVisibility(View.VISIBLE);
								DisplayMetrics displayMetrics = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
								int largura = displayMetrics.widthPixels;
								Log.i("Tamanho", String.valueOf(largura));
								// Keeps a 16:9 pager across the screen width minus 20 px; for
								// example, 1080 px wide gives (1080 - 20) * 9 / 16 = 596 px after
								// integer division.
								campanhasPager.getLayoutParams().height = (largura - 20) * 9/16;
								campanhasPager.setLayoutParams(campanhasPager.getLayoutParams());
								campanhaAdapter = new CampanhaPagerAdapter(this, campanhas);
								campanhaAdapter.notifyDataSetChanged();
								campanhasPager.setAdapter(campanhaAdapter);
								// The offscreen limit equals the campaign count, so each page
								// stays created once it has been built.
								if(campanhasPager != null)
									campanhasPager.setOffscreenPageLimit(campanhas.size());

								// With more than one campaign, neighbouring pages show through the
								// 30 px side padding and the 20 px page gap. A single campaign
								// gets only the padding.
								if (campanhas.size() > 1) {
									campanhasPager.setClipToPadding(false);
									campanhasPager.setPageMargin(20);
									campanhasPager.setPadding(30, 0, 30, 0);
								} else
									campanhasPager.setPadding(30, 0, 30, 0);

								if(campanhasPageListener != null)
									campanhasPager.removeOnPageChangeListener(campanhasPageListener);
								campanhasPageListener = new CuponsPageChangeListener(this);
								campanhasPager.addOnPageChangeListener(campanhasPageListener);
							}
							else {
								tituloCampanha.setVisibility(View.GONE);
								if(campanhasPager != null){
									campanhasPager.setVisibility(View.GONE);
								}
							}

							//Mostrar destaques
							if(cuponsDestaque != null) {
								// Featured coupons, categories and stores each need at least one
								// item, a screen not opened from a store, and an activity that is
								// not a ListarCuponsTipoActivity.
								if (cuponsDestaque.size() > 0 && destaquesRecycler != null && !veioDaLoja && !(this instanceof ListarCuponsTipoActivity)) {
									tituloDestaques.setVisibility(View.VISIBLE);
									destaquesRecycler.setVisibility(View.VISIBLE);

									RecyclerView.Adapter adapter = new FeaturedCouponAdapter(this, cuponsDestaque, getResources().getDisplayMetrics().density);
									destaquesRecycler.setAdapter(adapter);
								} else {
									tituloDestaques.setVisibility(View.GONE);
									destaquesRecycler.setVisibility(View.GONE);
								}
							}

							//Mostrar categorias
							if(categorias != null){
								if(categorias.size() >= 1 && !veioDaLoja && !(this instanceof ListarCuponsTipoActivity)){
									categoriasRadio.setVisibility(View.VISIBLE);
									tituloCategorias.setVisibility(View.VISIBLE);

									// CategoriaAdapter reads categorias when constructed, so it is
									// created only after the field was replaced above.
									CategoriaAdapter adapter = new CategoriaAdapter(categoriaClicada);
									categoriaAdapter = adapter;
									categoriasRecycler.setAdapter(categoriaAdapter);
								} else {
									esconderCategorias();
								}
							}

							//Mostrar lojas
							if(lojas != null) {
								if (lojas.size() >= 1 && !veioDaLoja && !(this instanceof ListarCuponsTipoActivity)) {
									lojasRadio.setVisibility(View.VISIBLE);
									tituloLojas.setVisibility(View.VISIBLE);

									RecyclerView.Adapter adapter = new LojaAdapter(lojas);
									lojasRecycler.setAdapter(adapter);
								} else {
									lojasRadio.setVisibility(View.GONE);
									tituloLojas.setVisibility(View.GONE);
								}
							}
						}
					}
				}

			} else if(((CouponListRequest2) request).pagina.equals("1") && ((CouponListRequest2) request).campanha.isEmpty()){
				// First page filtered by store or category. A search refills the list like the
				// unfiltered branch but logs the store or category kind. A plain load replaces
				// cupons and categorias.
				ListarCuponsActivity basicActivity = ListarCuponsActivity.this;

				Map<String, Object> result = (Map<String, Object>) request.getResult();
				ArrayList<Coupon> resultCupons = (ArrayList<Coupon>) result.get("cupons");

				if(!((CouponListRequest2) request).busca.isEmpty()){
					if(resultCupons.size() == 0){
						hideNoInternet(null);
						showEmptyList(android.R.id.list);
						return;
					}
					hideEmptyList();
					mostrarListaSemVazio();
					hideNoInternet(android.R.id.list);
					if(loja != null){
						enviarBuscaConcluida(termoBusca, "loja", true);
					} else{
						enviarBuscaConcluida(termoBusca, "categoria", true);
					}
					cupons.clear();
					cupons.addAll(resultCupons);
					if(cuponsAdapter != null){
						cuponsAdapter.notifyDataSetChanged();
					} else {
						mostrarLista();
						tituloTodos.setVisibility(View.GONE);
					}

				} else {
					basicActivity.cupons = (ArrayList<Coupon>) result.get("cupons");
					basicActivity.categorias = (ArrayList<ShopRef>) result.get("categorias");

					if (cupons.size() == 0) {
						hideNoInternet(null);
						showEmptyList(android.R.id.list);
						return;
					} else {
						hideEmptyList();

						// listaGeral is set before mostrarLista because that call passes it to the
						// new CouponListAdapter.
						if(((CouponListRequest2) request).categoria.isEmpty()){
							listaGeral = true;
						}

						mostrarLista();

						tituloTodos.setVisibility(View.GONE);
					}
				}

			} else if(((CouponListRequest2) request).pagina.equals("1") && !((CouponListRequest2) request).campanha.isEmpty()){
				// First page filtered by campaign. An empty result shows the empty view before
				// anything else. Otherwise the list is hidden and then shown again by whichever
				// path follows.
				ListarCuponsActivity basicActivity = ListarCuponsActivity.this;

				Map<String, Object> result = (Map<String, Object>) request.getResult();
				ArrayList<Coupon> resultCupons = (ArrayList<Coupon>) result.get("cupons");

				if(resultCupons.size() == 0){
					hideNoInternet(null);
					showEmptyList(android.R.id.list);
					return;
				} else {
					hideEmptyList();

					findViewById(android.R.id.list).setVisibility(View.GONE);

					// With no term and campaigns enabled, a category filter refills the list and
					// runs onListaCarregada. Without a category, the list is rebuilt with a
					// non-selectable category strip.
					if (((CouponListRequest2) request).busca.isEmpty() && mostrarCampanhas) {

						if (!((CouponListRequest2) request).categoria.isEmpty()) {
							cupons.clear();
							cupons.addAll(resultCupons);
							cuponsAdapter.notifyDataSetChanged();

							mostrarLista();

							tituloTodos.setVisibility(View.GONE);

							onListaCarregada();

						} else {

							basicActivity.cupons = (ArrayList<Coupon>) result.get("cupons");
							basicActivity.categorias = (ArrayList<ShopRef>) result.get("categorias");

							if (basicActivity.cupons.size() == 0) {
								hideNoInternet(null);
								showEmptyList(android.R.id.list);
								return;
							} else {

								mostrarLista();

								// The "all" entry is added only when there is more than one
								// category and the screen wasn't opened from a store.
								if (basicActivity.categorias.size() > 1 && !veioDaLoja) {

									ShopRef categoriaTodos = new ShopRef();
									categoriaTodos.name = getResources().getString(R.string.cupons_categoria_todos);


									// Reverse, append and reverse again puts the new entry first:
									// [A, B, C] becomes [C, B, A], then [C, B, A, all], then [all,
									// A, B, C].
									Collections.reverse(basicActivity.categorias);

									basicActivity.categorias.add(categoriaTodos);

									Collections.reverse(basicActivity.categorias);

									categoriasRadio.setVisibility(View.VISIBLE);
									categoriasRadio.setBackgroundColor(getResources().getColor(R.color.fundo_tela));

									tituloCategorias.setVisibility(View.GONE);

									CategoriaAdapter adapter = new CategoriaAdapter(categoriaClicada);
									categoriaAdapter = adapter;
									adapter.selectable = false;
									categoriasRecycler.setAdapter(adapter);

									tituloTodos.setVisibility(View.GONE);

								} else {
									esconderCategorias();

									tituloTodos.setVisibility(View.GONE);
								}

							}

						}
					} else {
						hideEmptyList();
						findViewById(android.R.id.list).setVisibility(View.VISIBLE);

						// When campaigns are disabled, the search result is still shown but not
						// logged.
						if(mostrarCampanhas) {
							enviarBuscaConcluida(termoBusca, "campanha", true);
						}

						cupons.clear();
						cupons.addAll(resultCupons);
						if(cuponsAdapter != null){
							cuponsAdapter.notifyDataSetChanged();
						} else {
							mostrarLista();
							tituloTodos.setVisibility(View.GONE);
						}
					}

				}

			} else {
				// A later page that comes back empty undoes the counter step and turns that mode's
				// paging off until a reload. For example, a browse scroll to page 4 that returns
				// nothing puts paginaAtual back to 3 and sets podeCarregarMais to false.
				Map<String, Object> result = (Map<String, Object>) request.getResult();
				ArrayList<Coupon> resultCupons = (ArrayList<Coupon>) result.get("cupons");

				if (resultCupons.isEmpty()) {
					if(!((CouponListRequest2) request).busca.isEmpty()){
						paginaBusca--;
						podeCarregarMaisBusca = false;
					} else {
						paginaAtual--;
						podeCarregarMais = false;
					}
				} else {
					// A non-empty page is appended to the current list, and the page event is
					// logged by the request's filters, always with paginaAtual.
					cupons.addAll(resultCupons);
					cuponsAdapter.notifyDataSetChanged();

					if(((CouponListRequest2) request).loja.isEmpty() && ((CouponListRequest2) request).categoria.isEmpty() && ((CouponListRequest2) request).campanha.isEmpty()){
						enviarPaginaConcluida(String.valueOf(paginaAtual), "cupom");
					} else if(((CouponListRequest2) request).campanha.isEmpty()){
						if(loja != null){
							enviarPaginaConcluida(String.valueOf(paginaAtual), "loja");
						} else{
							enviarPaginaConcluida(String.valueOf(paginaAtual), "categoria");
						}
					} else if(!((CouponListRequest2) request).campanha.isEmpty()){
						enviarPaginaConcluida(String.valueOf(paginaAtual), "campanha");
					}
				}

				// The footer comes off whether or not the page had coupons.
				cuponsList.removeFooterView(footerView);
			}


		}

		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Pages over the campaign list given at construction. Each page shows the campaign image and
	 * opens that campaign's coupon list when tapped.
	 */
	public final class CampanhaPagerAdapter extends PagerAdapter {
		public ArrayList<Store> campanhas;
		public LayoutInflater inflater;

		public CampanhaPagerAdapter(Context context, ArrayList<Store> items) {
			this.campanhas = items;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public final int getCount() {
			// The count reads this adapter's own list, the same one instantiateItem reads.
			return campanhas.size();
		}

		@Override
		public final Object instantiateItem(ViewGroup container, final int position) {
			// The view is inflated without attaching it; it is added to the container explicitly
			// below, as PagerAdapter requires.
			View view = this.inflater.inflate(R.layout.campanha_pager_item, container, false);

			RelativeLayout layout = view.findViewById(R.id.campanha_pager_item_id);
			ImageView image = view.findViewById(R.id.campanha_imageview);
			LinearLayout placeholder =  view.findViewById(R.id.campanha_placeholder);
			layout.setClipToOutline(true);

			Picasso loader = Picasso.get();
			// The image URL is the application's base URL followed by the campaign's image path.
			// CampanhaImageCallback shows the image or its placeholder depending on the outcome.
			Uri uri = Uri.parse(RalratroPlazaApplication.getBaseUrl() + campanhas.get(position).image);
			loader.load(uri).into(image, new CampanhaImageCallback(image, placeholder));

			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the typed list screen with the campaign as the "campanha_cupom" extra
					// and logs "ver_lista_de_itens" with its name.
					Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarCuponsTipoActivity.class).getClass());
					intent.putExtra("campanha_cupom",campanhas.get(position));

					Bundle bundle = new Bundle();
					bundle.putString("categoria", truncateText(getString(R.string.ga_campanha_de_cupom)));
					bundle.putString("item_nome", truncateText(campanhas.get(position).name));
					analytics.logEvent("ver_lista_de_itens", bundle);

					startActivity(intent);
				}
			});

			container.addView(view);

			return view;
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so a page matches its key
			// by identity.
			return view == object;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object key) {
			// Removes the same view that instantiateItem added.
			container.removeView((View) key);
		}
	}

	/**
	 * Category strip over the outer categorias list as it is at construction, starting from the
	 * given selection index. A filter goes to the onCategoriaBuscada hook, and a tapped index goes
	 * to abrirCategoria.
	 */
	public final class CategoriaAdapter extends AreaFilterAdapter{

		public CategoriaAdapter(int posicaoSelecionada) {
			super(categorias, getResources().getDisplayMetrics().density, posicaoSelecionada);
		}

		@Override
		public final void onFilterSelected(String filter) {
			onCategoriaBuscada(filter);
		}

		@Override
		public final void onIndexSelected(int index) {
			abrirCategoria(index);
		}
	}

	/**
	 * Store strip; filter selections are ignored here.
	 */
	public final class LojaAdapter extends AreaFilterAdapter{

		public LojaAdapter(ArrayList<Store2> items) {
			super(items, getResources().getDisplayMetrics().density);
		}

		@Override
		public final void onFilterSelected(String filter) {

		}

		@Override
		public final void onIndexSelected(int index) {
			// The index points into filteredItems from the base class, not necessarily into the
			// list passed in. The tapped store is sent as the "loja" extra.
			Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarCuponsTipoActivity.class).getClass());
			intent.putExtra("loja",filteredItems.get(index));

			Bundle bundle = new Bundle();
			bundle.putString("categoria", truncateText(getString(R.string.ga_cupons_de_loja)));
			bundle.putString("item_nome", truncateText(filteredItems.get(index).name));
			analytics.logEvent("ver_lista_de_itens", bundle);

			startActivity(intent);
		}
	}

	@Override
	public final void onCouponClick(Coupon coupon) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_cupom)));
		bundle.putString("item_id", truncateText(String.valueOf(coupon.id)));
		bundle.putString("item_nome", truncateText(coupon.name));
		analytics.logEvent("selecionar_item_destaque", bundle);

		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(VerCupomActivity.class).getClass());
		intent.putExtra("cupom",coupon);
		startActivity(intent);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		if(categoriaAdapter != null) {
			outState.putInt("CategoriasClicado", categoriaAdapter.selectedIndex);
		} else {
			outState.putInt("CategoriasClicado", categoriaClicada);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onBackPressed() {
		// Marks the result as OK before the default back handling finishes the screen.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public final void onDestroy() {
		// Closes the dialog so it isn't left attached to a destroyed window, and cancels any
		// request still running before the activity goes.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if(cuponsRequest != null) {
			cuponsRequest.cancelRequest();
			cuponsRequest = null;
		}
		super.onDestroy();
	}

	/**
	 * Keeps this screen for callbacks that reload its coupons later (see ListarCuponsRunnable).
	 */
	public static final class CuponsCallback {
		public final ListarCuponsActivity this$0;

		/**
		 * Stores the given activity in the final field this$0; the class is static, so this field
		 * is its only link to a screen.
		 */
		public CuponsCallback(ListarCuponsActivity activity) {
			this.this$0 = activity;
		}
	}
}
