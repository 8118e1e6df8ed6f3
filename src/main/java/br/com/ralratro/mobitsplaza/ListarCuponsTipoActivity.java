/*
 * Lists coupons narrowed by a campaign, a category or a store, which onCreate reads from the
 * launching intent. carregarCupons, buscarCupons and carregarPagina each build a new
 * CouponListRequest2 with the session cookie, copy the active filters into it, store it in loader
 * and start it. Analytics events and screen tracking pick their label in the same order of
 * precedence: campaign, then category, then store. The launching intent is kept in a field so that
 * abrirCategoria can read the campaign extra again later.
 */
package br.com.ralratro.mobitsplaza;

import app.analytics.Analytics;
import app.api.request.CouponListRequest2;
import app.model2.Coupon;
import app.model2.ShopRef;
import app.model2.Store;
import app.model2.Store2;
import app.navigation.AccountPrefs;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public class ListarCuponsTipoActivity extends ListarCuponsActivity{
	public Store campanha = null;
	public ShopRef categoria = null;
	public Store2 loja2 = null;
	public CouponListRequest2 loader = null;
	/**
	 * Kept from onCreate so that abrirCategoria can read "campanha_cupom" again after the activity
	 * has started.
	 */
	public Intent intent = null;
	/**
	 * Set from the "veioDaLoja" extra, with a default of false. When true, it overrides the title
	 * that onCreate chose from the filters.
	 */
	public boolean veioDaLoja2;
    /**
     * Last category term passed to onCategoriaBuscada. It stays null until that method runs, and
     * onListaCarregada logs it.
     */
    public String filtro;

	@Override
	public ViewPager getCampanhasPager() {
		return null;
	}

	@Override
	public void carregarCupons() {
		// Every call replaces loader. The cancel listener below reads the field rather than a
		// local, so cancelling the dialog stops whichever request is current at that moment.
		loader = new CouponListRequest2(this, AccountPrefs.getCookie(this));
		
		// Here campaign and store are checked independently, so both filters are sent if both are
		// set. buscarCupons and carregarPagina send only the first one present.
		if (campanha != null) {
			loader.campanha = campanha.id;
		}
		if (loja2 != null) {
			loader.loja = String.valueOf(loja2.id);
		}
		
		// A category swaps the list view for the search spinner. If the category name matches the
		// cupons_categoria_todos string, ignoring case, an empty categoria is sent instead of
		// shopId.
		if(categoria != null){
			findViewById(android.R.id.list).setVisibility(View.GONE);
			pesquisaSpinner.setVisibility(View.VISIBLE);
			if (categoria.name.equalsIgnoreCase(getString(R.string.cupons_categoria_todos)))
				loader.categoria = "";
			else
				loader.categoria = String.valueOf(categoria.shopId);
		}
		
		loader.start();
		
		// The blocking progress dialog appears only when no category is set; category loads rely
		// on the spinner shown above. Cancelling the dialog cancels the request and clears loader.
		if(categoria == null){
			progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (loader != null) {
						loader.cancelRequest();
						loader = null;
					}
				}
			});
		}
	}

	@Override
	public void buscarCupons() {
		loader = new CouponListRequest2(this, AccountPrefs.getCookie(this));
		
		loader.busca = termoBusca;
		tituloCategorias.setVisibility(View.GONE);
		
		// Only one filter is sent, chosen by precedence. For example, with both campanha and loja2
		// set, only campanha.id reaches the request.
		if (campanha != null) {
			loader.campanha = campanha.id;
		} else if (loja2 != null) {
			loader.loja = String.valueOf(loja2.id);
		} else if (categoria != null) {
			loader.categoria = String.valueOf(categoria.shopId);
		}
		
		loader.start();
	}

	@Override
	public void carregarPagina(int paginaAtual) {
		loader = new CouponListRequest2(this, AccountPrefs.getCookie(this));
		// The page number goes out as a string, and the current search term is sent as well, so
		// later pages continue the same search.
		loader.pagina = String.valueOf(paginaAtual);
		loader.busca = termoBusca;
		
		if (campanha != null) {
			loader.campanha = campanha.id;
		} else if (loja2 != null) {
			loader.loja = String.valueOf(loja2.id);
		} else if (categoria != null) {
			loader.categoria = String.valueOf(categoria.shopId);
		}
		
		loader.start();
	}

	@Override
	public void esconderConteudo() {
		super.esconderConteudo();
	}

	@Override
	public void mostrarSecoes() {
		// Without a category adapter the categories are hidden. Otherwise the screen runs a search
		// with the current term and hides the category title.
		if (categoriaAdapter == null) {
			esconderCategorias();
		} else {
			buscarCupons();
			tituloCategorias.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBuscaAberta() {
		// Opening the search turns off campaigns and hides the categories.
		mostrarCampanhas = false;
		esconderCategorias();
	}
	
	@Override
	public String getCupomLabel() {
		return getString(R.string.ga_campanha_de_cupom);
	}
	
	@Override
    public void enviarSelecaoItem(Coupon cupom) {
        Bundle bundle = new Bundle();

        // The label follows the campaign, category, store precedence. If none of the three is set,
        // the bundle is logged without a "categoria" key.
        if(campanha != null){
            bundle.putString("categoria", truncateText(getString(R.string.ga_campanha_de_cupom)));
        } else if (categoria != null) {
            bundle.putString("categoria", truncateText(getString(R.string.ga_categoria_de_cupom)));
        } else if (loja2 != null) {
            bundle.putString("categoria", truncateText(getString(R.string.ga_cupom_de_loja)));
        }

        bundle.putString("item_id", truncateText(String.valueOf(cupom.id)));
        bundle.putString("item_nome", truncateText(cupom.name));
        analytics.logEvent("selecionar_item_na_lista", bundle);
    }

    @Override
    public void onListaCarregada() {
        Bundle bundle = new Bundle();

        // Logs the campaign label whatever filter is active. item_nome carries filtro, which is
        // null until onCategoriaBuscada has run.
        bundle.putString("categoria",
                truncateText(getString(R.string.ga_campanha_de_cupom)));
        bundle.putString("item_nome", truncateText(filtro));
        analytics.logEvent("filtrar_lista", bundle);
    }

	@Override
	public void registrarTela() {
		if(campanha != null)
			Analytics.trackScreen(this, getString(R.string.ga_cupons_de_campanha));
		else if (categoria != null)
			Analytics.trackScreen(this, getString(R.string.ga_cupons_de_categoria));
		else if (loja2 != null)
			Analytics.trackScreen(this, getString(R.string.ga_cupons_de_loja));
	}
	
	@Override
	public void onCategoriaBuscada(String categoria) {
        Bundle bundle = new Bundle();

        bundle.putString("categoria",
                truncateText(getString(R.string.ga_campanha_de_cupom)));
        bundle.putString("item_nome", truncateText(categoria));
        analytics.logEvent("filtrar_lista", bundle);

        // Stored after logging so that onListaCarregada can report the same term later.
        filtro = categoria;
    }
	
	@Override
	public void abrirCategoria(int position) {	
		// position indexes the inherited categorias list. The campaign is read again from the
		// intent, so the reload sends both the chosen category and the launch campaign.
		ShopRef categoria = categorias.get(position);
		this.categoria = categoria;
		this.campanha = (Store)intent.getParcelableExtra("campanha_cupom");
		carregarCupons();
	}

	@Override
	public void abrirCupom(Coupon cupom) {
		Intent i = new Intent(getApplicationContext(),
				RalratroPlazaApplication.screenFactory.createActivity(VerCupomActivity.class).getClass());
		i.putExtra("cupom", cupom);
		// Every coupon opened from this screen is flagged as coming from a campaign, whatever
		// filter is active.
		i.putExtra("veioDeCampanha", true);
		startActivity(i);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so the filter fields are already set while
		// the superclass initializes.
		intent = getIntent();
		if (intent != null) {
			campanha = intent.getParcelableExtra("campanha_cupom");
			categoria = intent.getParcelableExtra("categoria");
			loja2 = intent.getParcelableExtra("loja");
			
			veioDaLoja2 = intent.getBooleanExtra("veioDaLoja", false);
		}
		
		super.onCreate(savedInstanceState);
		
		// The title follows the same precedence as the filters. If none of the three is set, no
		// title is set here.
		if(campanha != null) {
			setMenuTitle(campanha.name);
		} else if (categoria != null) {
			setMenuTitle(categoria.name);
		} else if (loja2 != null) {
			setMenuTitle(loja2.name);
		}
		
		// Runs after the title chain above, so it replaces any title chosen there.
		if (veioDaLoja2) {
			setMenuTitle(getString(R.string.actionbar_cupons_loja));
		}
	}

}
