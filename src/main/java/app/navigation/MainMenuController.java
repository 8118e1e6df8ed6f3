/*
 * Builds the list of areas shown in the action bar's drop-down navigation and opens the one the
 * user picks. buildMenuItems must run first: it fills menuItems with one TypedKey per area (title,
 * two icons, activity class) and moves the entry for the current areaClass to index 0.
 * getSelectedItemPosition then reports that entry's index. onNavigationItemSelected launches the
 * class of the picked entry, reusing an existing instance of it. Activity classes come from the
 * app-wide screen factory, which can swap in a same-named screen from a more specific package.
 */
package app.navigation;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ListarEspetaculosActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarFavoritosActivity;
import br.com.ralratro.mobitsplaza.ListarFilmesActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarMidiasSociaisActivity;
import br.com.ralratro.mobitsplaza.ListarNoticiasActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.PlantaActivity;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.ShoppingActivity;
import br.com.ralratro.mobitsplaza.SobreActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.exceptions.AreaAtualNaoEscolhidaException;

import java.util.ArrayList;

import app.ui3.BaseActivity;

/**
 * Classe que controla o menu do aplicativo.
 * 
 * Ela eh usada para definir o itens atuais do menu
 * apartir da um array de opcoes pre-definidas
 *
 */
public final class MainMenuController implements androidx.appcompat.app.ActionBar.OnNavigationListener {

	/**
	 * Hosting activity; its resources give the titles and it starts the chosen area.
	 */
	public BaseActivity activity;
	
	/**
	 * Activity class of the screen now shown; buildMenuItems refuses a null value, and every
	 * search key is built from it.
	 */
	public Class<?> areaClass;
	
	public MenuAdapter menuCallbacks;

	public androidx.appcompat.app.ActionBar actionBar;
	
	public ScreenFactory screenFactory;
	
	/**
	 * Null until buildMenuItems runs; getSelectedItemPosition and onNavigationItemSelected both
	 * index into it, so they need that call first.
	 */
	public ArrayList<TypedKey> menuItems;

	public MainMenuController(BaseActivity activity, Class<?> areaClass) {
		this.activity = activity;
		this.areaClass = areaClass;
		actionBar = activity.getSupportActionBar();
		// The ScreenFactory constructor resolves DestaquesActivity at once, so building this
		// controller throws at getClass() if that class cannot be found.
		screenFactory = new ScreenFactory(activity.getApplicationContext(), areaClass, RalratroPlazaApplication.packageName);
	}
	
	
	public void buildMenuItems() throws AreaAtualNaoEscolhidaException {
		
		// Without a current area there is nothing to put at the top, so the build stops with the
		// checked exception.
		if (areaClass == null) {
			throw new AreaAtualNaoEscolhidaException();
		}
			
		// Every entry resolves its activity through the app-wide
		// RalratroPlazaApplication.screenFactory, not this controller's own. A null from
		// createActivity would throw at getClass(), so each listed activity must be resolvable.
		ArrayList<TypedKey> menuItens = new ArrayList<>();
		
		Resources res = activity.getResources();
		
		// Insere os itens do menu
		
		menuItens.add(new TypedKey(res.getString(R.string.mainmenu_destaques), 
				R.drawable.ico_destaques_actionbar, 
				R.drawable.ico_destaques, 
				RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class).getClass()));
		
		menuItens.add(new TypedKey(res.getString(R.string.mainmenu_lojas), 
				R.drawable.ico_lojas_actionbar, 
				R.drawable.ico_lojas, 
				RalratroPlazaApplication.screenFactory.createActivity(ListarLojasActivity.class).getClass()));

		// The expansion entry reuses ListarLojasActivity, so two menu items lead to the same
		// class; the two food entries below share ListarLojasAlimentacaoActivity in the same way.
		menuItens.add(new TypedKey(res.getString(R.string.mainmenu_lojas_expansao),
				R.drawable.ico_lojas_actionbar,
				R.drawable.ico_lojas,
				RalratroPlazaApplication.screenFactory.createActivity(ListarLojasActivity.class).getClass()));
		
		menuItens.add(new TypedKey(res.getString(R.string.mainmenu_alimentacao), 
				R.drawable.ico_alimentacao_actionbar, 
				R.drawable.ico_alimentacao, 
				RalratroPlazaApplication.screenFactory.createActivity(ListarLojasAlimentacaoActivity.class).getClass()));

		menuItens.add(new TypedKey(res.getString(R.string.mainmenu_alimentacao_expansao),
				R.drawable.ico_alimentacao_actionbar,
				R.drawable.ico_alimentacao,
				RalratroPlazaApplication.screenFactory.createActivity(ListarLojasAlimentacaoActivity.class).getClass()));

		menuItens.add(new TypedKey(res.getString(R.string.mainmenu_teatro), 
				R.drawable.ico_teatro_actionbar, 
				R.drawable.ico_teatro, 
				RalratroPlazaApplication.screenFactory.createActivity(ListarEspetaculosActivity.class).getClass()));
		
		menuItens.add(new TypedKey(res.getString(R.string.mainmenu_cinema), 
				R.drawable.ico_cinema_actionbar, 
				R.drawable.ico_cinema, 
				RalratroPlazaApplication.screenFactory.createActivity(ListarFilmesActivity.class).getClass()));
		
		menuItens.add(new TypedKey(res.getString(R.string.mainmenu_shopping), 
				R.drawable.ico_shopping_actionbar, 
				R.drawable.ico_shopping, 
				RalratroPlazaApplication.screenFactory.createActivity(ShoppingActivity.class).getClass()));

		menuItens.add(new TypedKey(res.getString(R.string.mainmenu_estacionamento),
				R.drawable.ico_estacionamento_actionbar,
				R.drawable.ico_estacionamento,
				RalratroPlazaApplication.screenFactory.createActivity(EstacionamentoActivity.class).getClass()));

		menuItens.add(new TypedKey(res.getString(R.string.mainmenu_favoritos),
				R.drawable.ico_favorito_actionbar,
				R.drawable.ico_favorito,
				RalratroPlazaApplication.screenFactory.createActivity(ListarFavoritosActivity.class).getClass()));

		menuItens.add(new TypedKey(res.getString(R.string.mainmenu_eventos), 
				R.drawable.ico_evento_actionbar, 
				R.drawable.ico_evento, 
				RalratroPlazaApplication.screenFactory.createActivity(ListarEventosActivity.class).getClass()));

		menuItens.add(new TypedKey(res.getString(R.string.mainmenu_qrcode),
				R.drawable.ico_qrcode_actionbar,
				R.drawable.ico_qrcode,
				RalratroPlazaApplication.screenFactory.createActivity(QRCodeActivity.class).getClass()));

		menuItens.add(new TypedKey(res.getString(R.string.mainmenu_planta), 
				R.drawable.ico_planta_actionbar, 
				R.drawable.ico_planta, 
				RalratroPlazaApplication.screenFactory.createActivity(PlantaActivity.class).getClass()));

		menuItens.add(new TypedKey(res.getString(R.string.mainmenu_noticias), 
				R.drawable.ico_noticias_actionbar, 
				R.drawable.ico_noticias, 
				RalratroPlazaApplication.screenFactory.createActivity(ListarNoticiasActivity.class).getClass()));
		
		menuItens.add(new TypedKey(res.getString(R.string.mainmenu_promocoes), 
				R.drawable.ico_promocao_actionbar, 
				R.drawable.ico_promocao, 
				RalratroPlazaApplication.screenFactory.createActivity(ListarPromocoesActivity.class).getClass()));
		
		menuItens.add(new TypedKey(res.getString(R.string.mainmenu_social), 
				R.drawable.ico_social_actionbar, 
				R.drawable.ico_social, 
				RalratroPlazaApplication.screenFactory.createActivity(ListarMidiasSociaisActivity.class).getClass()));

		menuItens.add(new TypedKey(res.getString(R.string.mainmenu_sobre),
				R.drawable.ico_sobre_actionbar,
				R.drawable.ico_sobre,
				RalratroPlazaApplication.screenFactory.createActivity(SobreActivity.class).getClass()));
		
		// Remove os itens desabilitados
		
		menuItens.removeAll(new ArrayList<>());
		
		// From here on the list is published in the field, and the reordering below changes it in
		// place.
		menuItems = menuItens;
		
		// Coloca a área atual no topo da lista
		
		TypedKey placeHolderSearchKey = new TypedKey("", 0, 0, areaClass);
		TypedKey selectedTab = null;
		for (TypedKey key : menuItems) {
			if (key.equals(placeHolderSearchKey)) {
				selectedTab = key;
				break;
			}
		}
		// Remove then insert at 0 moves the current area to the head and keeps the others in their
		// built order; with no match the order stays as built.
		if (selectedTab != null) {
			menuItems.remove(selectedTab);
			menuItems.add(0, selectedTab);
		}
	}
	
	
	/**
	 * Retorna a posicao do item selecionado no menu
	 */
	public int getSelectedItemPosition() {
		
		TypedKey placeHolderSearchKey = new TypedKey("", 0, 0, areaClass);
		
		// Uses the same key equality as buildMenuItems, so after a successful build this is 0; -1
		// means areaClass has no entry, which is only logged and still returned.
		int posicao = menuItems.indexOf(placeHolderSearchKey);
		
		if (posicao == -1) {
			Log.e(MainMenuController.class.getSimpleName(), 
					"A area (classe) atualmente selecionada para o menu nao foi colocada no metodo getItensInclusosNoMenu()!!!");
		}
		
		return posicao;
	}
	
	/**
	 * Opens the area picked in the action bar drop-down. Index 0 holds the current area
	 * (buildMenuItems moves it there) and is the drop-down's first selection, so it opens nothing.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		if (itemPosition == 0) {
			return false;
		}
		// The position indexes the reordered menuItems, whose head is the current area.
		Intent intent = new Intent(activity, menuItems.get(itemPosition).type);
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and finishes the
		// screens above it instead of stacking another copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		return true;
	}
	
}
