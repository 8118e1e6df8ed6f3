/*
 * Routes taps on the drawer menu to in-app screens, external apps or web pages. onMenuItemSelected
 * takes the listener held by the NavigationView, closes the drawer through the helper reached from
 * it, and passes the item to handleNavigation. handleNavigation compares the item's id with ids
 * looked up by resource name at runtime. Most branches only build an Intent and fall through to
 * one shared start-and-finish step at the end. The Onyo, social, site and unmatched branches act
 * on their own and return early; the boolean result tells the menu whether the tap was handled.
 */
package com.google.android.material.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.GuardarVagaActivity;
import br.com.ralratro.mobitsplaza.IntervencaoOnyoActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarEspetaculosActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarFavoritosActivity;
import br.com.ralratro.mobitsplaza.ListarFilmesActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarMeusCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarNoticiasActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.ListarServicosDoShoppingActivity;
import br.com.ralratro.mobitsplaza.LoginFidelidadeActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.PlantaActivity;
import br.com.ralratro.mobitsplaza.ProgramaDeFidelidadeActivity;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.ShoppingActivity;
import br.com.ralratro.mobitsplaza.SobreActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import androidx.core.app.NavUtils;

import app.navigation2.DrawerNavigationHelper;
import app.navigation2.DrawerNavigationHelper.NavigationHandlerListener;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui3.BaseActivity;
import br.com.ralratro.mobitsplaza.PrepaidCardConsultActivity;

import app.navigation.AccountPrefs;

/**
 * Serves as the MenuBuilder callback for the drawer menu; only item selection has behaviour, mode
 * changes are ignored.
 */
public final class NavigationItemSelectionListener
implements MenuBuilder.Callback {
 /**
  * The view whose listener field is read on every selection, so the listener can be set or
  * replaced after this object is built.
  */
 public final NavigationView navigationView;

 public NavigationItemSelectionListener(NavigationView view) {
 this.navigationView = view;
 }

 /**
  * Left empty because nothing here depends on the menu's mode.
  */
 @Override
	public final void onMenuModeChange(MenuBuilder menu) {
	}

	@Override
	public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
		// If the view has no listener, nothing is handled and false is returned, and the drawer
		// stays open.
		NavigationView.OnNavigationItemSelectedListener listener = navigationView.listener;
		boolean selected = false;
		if (listener != null) {
			// The listener must be a NavigationHandlerListener, since its helper supplies the
			// drawer and the activity; any other listener type makes this cast throw
			// ClassCastException.
			NavigationHandlerListener handler = (NavigationHandlerListener) listener;
			// The drawer is closed before routing, so it closes even when the item is the one
			// already checked and nothing else happens.
			handler.helper.drawerLayout.closeDrawers();
			boolean done = this.handleNavigation(handler.helper, item);
			if (done) selected = true;
		}
		return selected;
	}

	/**
	 * Returns true once the item has been acted on, and false only when it is the helper's checked
	 * item. Ids are matched by resource name through getIdentifier, so a name missing from the
	 * package resolves to 0 and never matches a real item.
	 */
	private boolean handleNavigation(DrawerNavigationHelper helper, MenuItem item) {
		Intent mIntent=null;
		BaseActivity activity = helper.activity;

		// This is a reference comparison, so tapping the item that is already checked does nothing
		// and leads to the false return at the end.
		if (helper.checkedItem != item) {
			mIntent = new Intent();


			//Lojas
			if (item.getItemId() == activity.getResources().getIdentifier("menu_lojas", "id", activity.getPackageName())) {

				// The intent targets the runtime class of the object the screen factory returns,
				// not the class literal passed in. The same pattern is used in every screen branch
				// below.
				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(ListarLojasActivity.class).getClass());

			} else if (item.getItemId() == activity.getResources().getIdentifier("menu_lojas_expansao", "id", activity.getPackageName())) {

				// Uses the same list screen as the plain stores item, but adds an "area" extra so
				// the target can tell which area to show.
				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(ListarLojasActivity.class).getClass());

				//Adicionado no intent a área "Lojas Expansão" no extra
				mIntent.putExtra("area", activity.getString(R.string.area_loja_expansao));

			} else if (item.getItemId() == activity.getResources().getIdentifier("menu_onyo", "id", activity.getPackageName())) {

				// The integer resource is turned into text and appended to each Onyo URL below. A
				// value of 0 is only logged, and the flow goes on using "0".
				int shoppingId = activity.getResources().getInteger(R.integer.id_shopping_integracao_onyo);

				if (shoppingId == 0)
					Log.e(helper.getClass().getSimpleName(), "OnyoId não pode ser 0. Verifique as configurações");

				String onyoId = String.valueOf(shoppingId);
				String packageOnyoApp = activity.getString(R.string.onyo_package);
				boolean onyoInstalled = false;
				try {
					// getPackageInfo throws when the package is absent, and any exception here is
					// read as the app not being installed.
					activity.intentHelper.activity.getPackageManager().getPackageInfo(packageOnyoApp, PackageManager.GET_ACTIVITIES);
					onyoInstalled = true;
				} catch (Exception e) {
					// app não instalado
				}
				if (onyoInstalled) {
					// Each of the three URLs is its base string resource followed by the id, for
					// example base "x/" and id 12 gives "x/12".
					String onyoAppUrl = activity.getString(R.string.url_onyo_app).concat(onyoId);
					String onyoMarketUrl = activity.getString(R.string.url_onyo_market).concat(onyoId);
					String onyoPlayStoreUrl = activity.getString(R.string.url_onyo_google_play).concat(onyoId);
					try {
						// Opens the app's own URL first. If no activity can handle it, the market
						// URL is tried, with the Play Store URL passed as the next option.
						activity.intentHelper.openUrl(onyoAppUrl);
					} catch (ActivityNotFoundException e) {
						activity.intentHelper.openUriWithFallback(onyoMarketUrl, onyoPlayStoreUrl);
					}
				}
				else {

					// When the app is missing, an in-app screen about it is started directly,
					// because this branch returns before the shared start step.
					mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(IntervencaoOnyoActivity.class).getClass());
					activity.startActivity(mIntent);
				}
				// Returning here skips the shared start step, so the current activity is not
				// finished on this path.
				return true;

			}


			//Alimentacao
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_alimentacao", "id", activity.getPackageName())) {
				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(ListarLojasAlimentacaoActivity.class).getClass());
			}

			//Alimentacao expansao
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_alimentacao_expansao", "id", activity.getPackageName())) {

				// Like the stores expansion branch, this adds an "area" extra to the same food
				// list screen.
				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(ListarLojasAlimentacaoActivity.class).getClass());

				//Adicionado no intent a área "Alimentação Expansão"
				mIntent.putExtra("area", activity.getString(R.string.area_alimentacao_expansao));

			}

			//Fidelidade
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_fidelidade", "id", activity.getPackageName())) {

				//Verificando se o usuário está logado e possui código de modalidade

				JSONObject objCliente = null;
				// Reads the stored client record from the private "cliente" preferences file.
				SharedPreferences siRootTelaConsultarServicoInicial_sharedPreferenceSoLeitura = activity.getSharedPreferences("cliente", Context.MODE_PRIVATE);
				try {
					// With the "" default, an absent record fails to parse, and the catch swaps in
					// an empty object, so a missing record behaves as having no modality code.
					objCliente = new JSONObject(siRootTelaConsultarServicoInicial_sharedPreferenceSoLeitura.getString("cliente_objeto", ""));
				} catch (JSONException e) {
					objCliente = new JSONObject();
				}

				// The user counts as logged in only when the stored cookie is non-empty, compared
				// ignoring case.
				boolean verificarUsuarioLogado = (!AccountPrefs.getCookie(activity).equalsIgnoreCase(""));

				String codigoModalidade = "";

				try {

					// isNull is true both for an absent key and for a JSON null, so either case
					// keeps the code empty.
					if (!objCliente.isNull("codigo_modalidade"))
						codigoModalidade = objCliente.getString("codigo_modalidade");

				} catch (JSONException e) {
					codigoModalidade = "";
				}

				// Both conditions must hold: for example, a non-empty cookie with
				// codigo_modalidade "A" opens the program screen, while a non-empty cookie with no
				// code opens the login screen.
				if (verificarUsuarioLogado && !codigoModalidade.equalsIgnoreCase(""))
					mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(ProgramaDeFidelidadeActivity.class).getClass());
				else
					mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(LoginFidelidadeActivity.class).getClass());

			}

			else if (item.getItemId() == activity.getResources().getIdentifier("menu_filmes", "id", activity.getPackageName())) {

				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(ListarFilmesActivity.class).getClass());

			} else if (item.getItemId() == activity.getResources().getIdentifier("menu_espetaculos", "id", activity.getPackageName())) {

				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(ListarEspetaculosActivity.class).getClass());

			}
			//Estacionamento
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_estacionamento", "id", activity.getPackageName())) {

				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(EstacionamentoActivity.class).getClass());

			}
			//Guardar vaga
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_guardar_vaga", "id", activity.getPackageName())) {

				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(GuardarVagaActivity.class).getClass());

			}
			//Cartão estacionamento
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_cartao_estacionamento", "id", activity.getPackageName())) {

				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(PrepaidCardConsultActivity.class).getClass());

			}

			else if (item.getItemId() == activity.getResources().getIdentifier("menu_shopping", "id", activity.getPackageName())) {

				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(ShoppingActivity.class).getClass());

			}
			//Servico
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_servicos_shopping", "id", activity.getPackageName())) {

				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(ListarServicosDoShoppingActivity.class).getClass());

			} else if (item.getItemId() == activity.getResources().getIdentifier("menu_planta", "id", activity.getPackageName())) {

				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(PlantaActivity.class).getClass());
				// CLEAR_TOP means that if the floor plan screen is already in the task, the
				// activities above it are removed rather than a second copy being stacked.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			} else if (item.getItemId() == activity.getResources().getIdentifier("menu_eventos", "id", activity.getPackageName())) {

				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(ListarEventosActivity.class).getClass());

			} else if (item.getItemId() == activity.getResources().getIdentifier("menu_promocoes", "id", activity.getPackageName())) {

				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(ListarPromocoesActivity.class).getClass());

			} else if (item.getItemId() == activity.getResources().getIdentifier("menu_noticias", "id", activity.getPackageName())) {

				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(ListarNoticiasActivity.class).getClass());

			}
			//Favoritos
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_favoritos", "id", activity.getPackageName())) {

				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(ListarFavoritosActivity.class).getClass());

			}
			//Meus cupons
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_meus_cupons", "id", activity.getPackageName())) {

				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(ListarMeusCuponsActivity.class).getClass());

			}
			//Cupons
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_cupons", "id", activity.getPackageName())) {

				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(ListarCuponsActivity.class).getClass());

			}
			//Facebook
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_facebook", "id", activity.getPackageName())) {

				//Analytics
				Bundle bundleFacebook = new Bundle();
				// Each social branch logs an "abrir_aplicativo" event with a category and an app
				// label before opening, so the event is recorded whether or not the open succeeds.
				bundleFacebook.putString("categoria", activity.getString(R.string.ga_tela_inicial));
				bundleFacebook.putString("aplicativo", activity.getString(R.string.ga_facebook));
				activity.analytics.logEvent("abrir_aplicativo", bundleFacebook);
				//Abrir aplicativo
				activity.intentHelper.openFacebook();
				// Social and site branches return early, so the current activity stays open
				// beneath the external app.
				return true;

			}

			//Instagram
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_instagram", "id", activity.getPackageName())) {

				//Analytics
				Bundle bundleInstagram = new Bundle();
				// Same analytics pattern as the Facebook branch, with the Instagram label.
				bundleInstagram.putString("categoria", activity.getString(R.string.ga_tela_inicial));
				bundleInstagram.putString("aplicativo", activity.getString(R.string.ga_instagram));
				activity.analytics.logEvent("abrir_aplicativo", bundleInstagram);

				//Abrir aplicativo
				activity.intentHelper.openInstagram();
				return true;

			}

			//Twitter
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_twitter", "id", activity.getPackageName())) {

				//Analytics
				Bundle bundleTwitter = new Bundle();
				// Same analytics pattern, with the Twitter label.
				bundleTwitter.putString("categoria", activity.getString(R.string.ga_tela_inicial));
				bundleTwitter.putString("aplicativo", activity.getString(R.string.ga_twitter));
				activity.analytics.logEvent("abrir_aplicativo", bundleTwitter);

				//Abrir aplicativo
				activity.intentHelper.openTwitter();
				return true;

			}


			//Youtube
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_youtube", "id", activity.getPackageName())) {

				//Analytics
				Bundle bundleYoutube = new Bundle();
				// Same analytics pattern, with the YouTube label.
				bundleYoutube.putString("categoria", activity.getString(R.string.ga_tela_inicial));
				bundleYoutube.putString("aplicativo", activity.getString(R.string.ga_youtube));
				activity.analytics.logEvent("abrir_aplicativo", bundleYoutube);

				//Abrir aplicativo
				activity.intentHelper.openYoutube();
				return true;

			}



			//TikTok
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_tiktok", "id", activity.getPackageName())) {

				//Analytics
				Bundle bundleTikTok = new Bundle();
				// Same analytics pattern, but the target is a URL from string resources opened
				// through the intent helper rather than a dedicated app method.
				bundleTikTok.putString("categoria", activity.getString(R.string.ga_tela_inicial));
				bundleTikTok.putString("aplicativo", activity.getString(R.string.ga_tiktok));
				activity.analytics.logEvent("abrir_aplicativo", bundleTikTok);

				//Abrindo página
				activity.intentHelper.openUrl(activity.intentHelper.activity.getResources().getString(R.string.tiktok_url));
				return true;
			}

			//Whatsapp
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_whatsapp", "id", activity.getPackageName())) {

				//Analytics
				Bundle bundleWhatsApp = new Bundle();
				// Same analytics pattern; the number string from resources is handed to the
				// WhatsApp opener.
				bundleWhatsApp.putString("categoria", activity.getString(R.string.ga_tela_inicial));
				bundleWhatsApp.putString("aplicativo", activity.getString(R.string.ga_whatsapp));
				activity.analytics.logEvent("abrir_aplicativo", bundleWhatsApp);

				//Abrindo o app
				activity.intentHelper.openWhatsApp(activity.getString(R.string.whatsapp_shopping));
				return true;


			}


			//Linkedin
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_linkedin", "id", activity.getPackageName())) {

				//Analytics
				Bundle bundleLinkedin = new Bundle();
				// Labels this event with the ga_tiktok string resource, so in analytics it carries
				// the same app label as the TikTok branch.
				bundleLinkedin.putString("categoria", activity.getString(R.string.ga_tela_inicial));
				bundleLinkedin.putString("aplicativo", activity.getString(R.string.ga_tiktok));
				activity.analytics.logEvent("abrir_aplicativo", bundleLinkedin);

				//Abrindo página
				activity.intentHelper.openUrl(activity.intentHelper.activity.getResources().getString(R.string.linkedin_url));
				return true;
			}


			//Site 1
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_site", "id", activity.getPackageName())) {

				//Analytics
				Bundle bundleSite1 = new Bundle();
				// Site events use "item_nome" instead of "aplicativo" and are logged under
				// "abrir_navegador" after the page is opened.
				bundleSite1.putString("categoria", activity.getString(R.string.ga_tela_inicial));
				bundleSite1.putString("item_nome", activity.getString(R.string.ga_site));

				//Verifica se o site está habilitado a carregar internamente ou a sair para o app externo.
				if (RalratroPlazaApplication.appContext.getResources().getBoolean(R.bool.site_url_externo) == true) {
					activity.openUrl(activity.getString(R.string.site_url));
					bundleSite1.putString("mini_browser", activity.getString(R.string.ga_sucesso_nao));
				} else {
					bundleSite1.putString("mini_browser", activity.getString(R.string.ga_sucesso_sim));
					activity.openInternalSite(activity.getString(R.string.site_url), activity.getString(R.string.menu_site));
				}
				activity.analytics.logEvent("abrir_navegador", bundleSite1);
				return true;
			}

			//Site 2
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_site_2", "id", activity.getPackageName())) {

				//Analytics
				Bundle bundleSite2 = new Bundle();
				// Mirrors the first site branch, with its own URL, label and external-or-internal
				// flag.
				bundleSite2.putString("categoria", activity.getString(R.string.ga_tela_inicial));
				bundleSite2.putString("item_nome", activity.getString(R.string.ga_site2));

				if (RalratroPlazaApplication.appContext.getResources().getBoolean(R.bool.site_url_2_externo) == true) {
					// Here the analytics value is set before opening, while the first site branch
					// sets it after; the logged bundle ends up the same either way.
					bundleSite2.putString("mini_browser", activity.getString(R.string.ga_sucesso_nao));
					activity.openUrl(activity.getString(R.string.site_url_2));
				} else {
					bundleSite2.putString("mini_browser", activity.getString(R.string.ga_sucesso_sim));
					activity.openInternalSite(activity.getString(R.string.site_url_2), activity.getString(R.string.menu_site_2));
				}
				activity.analytics.logEvent("abrir_navegador", bundleSite2);
				return true;
			}

			//QR code
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_qrcode", "id", activity.getPackageName())) {
				// QR code and about screens follow the shared start-and-finish path like the other
				// screen branches.
				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(QRCodeActivity.class).getClass());

			}
			//Sobre
			else if (item.getItemId() == activity.getResources().getIdentifier("menu_sobre", "id", activity.getPackageName())) {
				mIntent = new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(SobreActivity.class).getClass());
			}

			//Qualquer outro item volta para a tela pai
			else {

				// Any unmatched id navigates up to the parent screen declared for this activity.
				// If none is declared, nothing opens, but true is still returned.
				mIntent = NavUtils.getParentActivityIntent(activity);
				if (mIntent != null) {
					// CLEAR_TOP together with SINGLE_TOP brings back an existing parent instance
					// and removes the screens above it, instead of creating a new one.
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					NavUtils.navigateUpTo(activity, mIntent);
				}
				return true;
			}

			// Shared end step for every branch that only set mIntent.
			activity.startActivity(mIntent);
			// The current screen is finished after launching, except when it is DestaquesActivity
			// or when the target activity's theme is the dialog style. In those cases the current
			// screen stays beneath the new one.
			if (!(activity instanceof DestaquesActivity) && mIntent.resolveActivityInfo(activity.getPackageManager(), 129).theme != R.style.Theme_Mobitsplaza_Dialog_ActionBar) {
				activity.finish();
			}
			return true;

		}
		// Reached only when the tapped item is the helper's checked item.
		return false;
	}
}
