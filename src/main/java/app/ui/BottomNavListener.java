/*
 * Routes taps on the bottom navigation bar's menu to the app's screens and to external actions.
 * The menu builder calls onMenuItemSelected with the tapped item. That method does anything only
 * when an item-selected listener is set, and it reads the helper's activity and current selection
 * from that listener. Each menu entry is matched by its resource name. Most entries build an
 * Intent for a screen, which is started at the end, usually finishing the current activity. The
 * rest run their own action, such as opening a URL, a map, a social app or the parent activity.
 * Tapping the entry that is already selected opens nothing.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import app.navigation.AccountPrefs;
import app.navigation.IntentHelper;
import app.navigation2.BottomNavigationHelper;
import app.navigation2.NavigationBase;
import app.ui3.BaseActivity;
import br.com.ralratro.mobitsplaza.PrepaidCardConsultActivity;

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
import br.com.ralratro.mobitsplaza.MenuActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.PlantaActivity;
import br.com.ralratro.mobitsplaza.ProgramaDeFidelidadeActivity;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.ShoppingActivity;
import br.com.ralratro.mobitsplaza.SobreActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.google.android.material.navigation.NavigationBarView;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.app.NavUtils;

/**
 * Receives the menu callbacks of the bar. Until selectedListener is assigned, every tap returns
 * false without navigating, because the constructor only stores the view.
 */
public final class BottomNavListener implements MenuBuilder.Callback {
    /**
     * Holds the bar given to the constructor. The selection check below reads the bar through the
     * helper, not through this field.
     */
    public final NavigationBarView bottomNavigation;
    // The item-selected listener of the bar (NavigationBarView keeps its own copy private); null means no listener.
    public NavigationBarView.OnItemSelectedListener selectedListener;

    public BottomNavListener(BottomNavigationView bottomNavigationView) {
        this.bottomNavigation = bottomNavigationView;
    }

    /**
     * Returns true only when the tapped entry is the one already selected. It returns false both
     * when no listener is set and after a navigation was dispatched, so the result does not tell
     * whether something was opened.
     */
    @Override
    public final boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        boolean consumed = true;
        NavigationBarView.OnItemSelectedListener itemSelectedListener = this.selectedListener;
        if (itemSelectedListener != null) {
            // The listener must be a BottomNavigationHelper.NavigationTarget; any other listener
            // type set on selectedListener makes this cast throw ClassCastException.
            BottomNavigationHelper.NavigationTarget navigationTarget = (BottomNavigationHelper.NavigationTarget) itemSelectedListener;
            boolean handled = false;
            // selectedMenuId is a position in the menu, not an item id. A negative value means
            // nothing is selected yet, so any tap navigates. Example: with selectedMenuId 2,
            // tapping the third item compares equal ids and skips the whole dispatch, while
            // tapping the first item proceeds.
            if (navigationTarget.helper.selectedMenuId < 0 || navigationTarget.helper.bottomNavigation.getMenu().getItem(navigationTarget.helper.selectedMenuId).getItemId() != menuItem.getItemId()) {
                NavigationBase navigationBase = navigationTarget.helper;
                // Branches that open a screen replace this empty Intent; it is started only if
                // startsActivity is still true after the branch runs.
                Intent intent = new Intent();
                // Cleared by the entries that open something themselves instead of a screen of the app
                boolean startsActivity = true;
                // Each branch resolves a menu id from its resource name at tap time, and the first
                // match wins. getIdentifier returns 0 for a name with no resource, so such a
                // branch matches only an item whose id is 0. The target class comes from the
                // object screenFactory returns, through getClass, not from the class literal
                // passed in.
                if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_lojas", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(ListarLojasActivity.class).getClass());
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_lojas_expansao", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(ListarLojasActivity.class).getClass());
                    // Opens the same list screen as the plain stores entry. The only difference is
                    // the "area" extra, which is taken from a string resource.
                    intent.putExtra("area", navigationBase.activity.getString(R.string.area_loja_expansao));
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_onyo", "id", navigationBase.activity.getPackageName())) {
                    int onyoId = navigationBase.activity.getResources().getInteger(R.integer.id_shopping_integracao_onyo);
                    // A configured id of 0 is only logged. The flow continues and appends "0" to
                    // the URLs below.
                    if (onyoId == 0) {
                        Log.e(BottomNavigationHelper.class.getSimpleName(), "OnyoId não pode ser 0. Verifique as configurações");
                    }
                    String shoppingId = String.valueOf(onyoId);
                    BaseActivity baseActivity = navigationBase.activity;
                    String onyoPackage = baseActivity.getString(R.string.onyo_package);
                    IntentHelper intentHelper = baseActivity.intentHelper;
                    boolean onyoInstalled = true;
                    // Any exception from the package lookup, not only a missing package, is taken
                    // to mean the companion app is absent.
                    try {
                        intentHelper.activity.getPackageManager().getPackageInfo(onyoPackage, 1);
                    } catch (Exception e) {
                        onyoInstalled = false;
                    }
                    if (onyoInstalled) {
                        BaseActivity onyoActivity = navigationBase.activity;
                        // All three URLs end with the configured id as text; for example, an id of
                        // 15 turns each base URL into that URL followed by "15".
                        String appUrl = onyoActivity.getString(R.string.url_onyo_app).concat(shoppingId);
                        String marketUrl = navigationBase.activity.getString(R.string.url_onyo_market).concat(shoppingId);
                        String googlePlayUrl = navigationBase.activity.getString(R.string.url_onyo_google_play).concat(shoppingId);
                        IntentHelper onyoIntentHelper = onyoActivity.intentHelper;
                        // If no activity handles the app URL, the ActivityNotFoundException leads
                        // to the market and Play URLs being passed to openUriWithFallback.
                        try {
                            onyoIntentHelper.openUrl(appUrl);
                        } catch (ActivityNotFoundException e) {
                            onyoIntentHelper.openUriWithFallback(marketUrl, googlePlayUrl);
                        }
                    } else {
                        // Without the app installed, the intervention screen is started here
                        // directly. It bypasses the finish step at the end, so the current
                        // activity stays open.
                        intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(IntervencaoOnyoActivity.class).getClass());
                        navigationBase.activity.startActivity(intent);
                    }
                    startsActivity = false;
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_alimentacao", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(ListarLojasAlimentacaoActivity.class).getClass());
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_alimentacao_expansao", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(ListarLojasAlimentacaoActivity.class).getClass());
                    intent.putExtra("area", navigationBase.activity.getString(R.string.area_alimentacao_expansao));
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_fidelidade", "id", navigationBase.activity.getPackageName())) {
                    // Mode 0 is Context.MODE_PRIVATE.
                    SharedPreferences sharedPreferences = navigationBase.activity.getSharedPreferences("cliente", 0);
                    JSONObject cliente;
                    // With no stored client, the default empty string fails to parse, and the
                    // JSONException leaves an empty object, so the checks below see no modalidade.
                    try {
                        cliente = new JSONObject(sharedPreferences.getString("cliente_objeto", ""));
                    } catch (JSONException e) {
                        cliente = new JSONObject();
                    }
                    String cookie = AccountPrefs.getCookie(navigationBase.activity);
                    // An empty cookie means no logged-in account, and codigo_modalidade is then
                    // not read at all.
                    boolean withoutCookie = cookie.equalsIgnoreCase("");
                    String modalidade = "";
                    if (!withoutCookie) {
                        try {
                            // isNull is true both for a missing key and for a JSON null, so
                            // getString is reached only for a present value.
                            if (!cliente.isNull("codigo_modalidade")) {
                                modalidade = cliente.getString("codigo_modalidade");
                            }
                        } catch (JSONException e) {
                        }
                    }
                    // The program screen opens only when both a cookie and a non-empty
                    // codigo_modalidade exist. For example, a stored cookie with a client lacking
                    // codigo_modalidade still leads to LoginFidelidadeActivity.
                    if (withoutCookie || modalidade.equalsIgnoreCase("")) {
                        intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(LoginFidelidadeActivity.class).getClass());
                    } else {
                        intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(ProgramaDeFidelidadeActivity.class).getClass());
                    }
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_filmes", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(ListarFilmesActivity.class).getClass());
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_espetaculos", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(ListarEspetaculosActivity.class).getClass());
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_estacionamento", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(EstacionamentoActivity.class).getClass());
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_guardar_vaga", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(GuardarVagaActivity.class).getClass());
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_cartao_estacionamento", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(PrepaidCardConsultActivity.class).getClass());
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_shopping", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(ShoppingActivity.class).getClass());
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_servicos_shopping", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(ListarServicosDoShoppingActivity.class).getClass());
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_planta", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(PlantaActivity.class).getClass());
                    // A map screen already in the task is reused, and the activities above it are closed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_como_chegar", "id", navigationBase.activity.getPackageName())) {
                    // The coordinates are stored as string resources and parsed here; a value that
                    // is not a number makes parseDouble throw NumberFormatException.
                    double latitude = Double.parseDouble(navigationBase.activity.getResources().getString(R.string.latitude_shopping));
                    double longitude = Double.parseDouble(navigationBase.activity.getResources().getString(R.string.longitude_shopping));
                    BaseActivity baseActivity = navigationBase.activity;
                    IntentHelper intentHelper = baseActivity.intentHelper;
                    Double boxedLatitude = Double.valueOf(latitude);
                    Double boxedLongitude = Double.valueOf(longitude);
                    // The coordinates are boxed because openMap takes Double objects, with the
                    // endereco_shopping string passed as the third argument.
                    intentHelper.openMap(boxedLatitude, boxedLongitude, navigationBase.activity.getString(R.string.endereco_shopping));
                    startsActivity = false;
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_eventos", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(ListarEventosActivity.class).getClass());
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_promocoes", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(ListarPromocoesActivity.class).getClass());
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_noticias", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(ListarNoticiasActivity.class).getClass());
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_favoritos", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(ListarFavoritosActivity.class).getClass());
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_meus_cupons", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(ListarMeusCuponsActivity.class).getClass());
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_cupons", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(ListarCuponsActivity.class).getClass());
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_facebook", "id", navigationBase.activity.getPackageName())) {
                    // Each social entry logs an "abrir_aplicativo" event with the ga_tela_inicial
                    // category and the network's own string before calling the opener. This means
                    // the event is recorded even if opening fails.
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", navigationBase.activity.getString(R.string.ga_tela_inicial));
                    bundle.putString("aplicativo", navigationBase.activity.getString(R.string.ga_facebook));
                    navigationBase.activity.analytics.logEvent("abrir_aplicativo", bundle);
                    navigationBase.activity.intentHelper.openFacebook();
                    startsActivity = false;
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_instagram", "id", navigationBase.activity.getPackageName())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", navigationBase.activity.getString(R.string.ga_tela_inicial));
                    bundle.putString("aplicativo", navigationBase.activity.getString(R.string.ga_instagram));
                    navigationBase.activity.analytics.logEvent("abrir_aplicativo", bundle);
                    navigationBase.activity.intentHelper.openInstagram();
                    startsActivity = false;
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_twitter", "id", navigationBase.activity.getPackageName())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", navigationBase.activity.getString(R.string.ga_tela_inicial));
                    bundle.putString("aplicativo", navigationBase.activity.getString(R.string.ga_twitter));
                    navigationBase.activity.analytics.logEvent("abrir_aplicativo", bundle);
                    navigationBase.activity.intentHelper.openTwitter();
                    startsActivity = false;
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_youtube", "id", navigationBase.activity.getPackageName())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", navigationBase.activity.getString(R.string.ga_tela_inicial));
                    bundle.putString("aplicativo", navigationBase.activity.getString(R.string.ga_youtube));
                    navigationBase.activity.analytics.logEvent("abrir_aplicativo", bundle);
                    navigationBase.activity.intentHelper.openYoutube();
                    startsActivity = false;
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_site", "id", navigationBase.activity.getPackageName())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", navigationBase.activity.getString(R.string.ga_tela_inicial));
                    bundle.putString("item_nome", navigationBase.activity.getString(R.string.ga_site));
                    // The boolean resource chooses between openUrl and the in-app
                    // openInternalSite. mini_browser records ga_sucesso_nao for the first and
                    // ga_sucesso_sim for the second.
                    boolean externalSite = RalratroPlazaApplication.appContext.getResources().getBoolean(R.bool.site_url_externo);
                    if (externalSite) {
                        BaseActivity baseActivity = navigationBase.activity;
                        baseActivity.openUrl(baseActivity.getString(R.string.site_url));
                        bundle.putString("mini_browser", navigationBase.activity.getString(R.string.ga_sucesso_nao));
                    } else {
                        bundle.putString("mini_browser", navigationBase.activity.getString(R.string.ga_sucesso_sim));
                        BaseActivity baseActivity = navigationBase.activity;
                        baseActivity.openInternalSite(baseActivity.getString(R.string.site_url), navigationBase.activity.getString(R.string.menu_site));
                    }
                    // The "abrir_navegador" event is logged after the page is opened, when the
                    // bundle already holds the mini_browser value.
                    navigationBase.activity.analytics.logEvent("abrir_navegador", bundle);
                    startsActivity = false;
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_site_2", "id", navigationBase.activity.getPackageName())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", navigationBase.activity.getString(R.string.ga_tela_inicial));
                    bundle.putString("item_nome", navigationBase.activity.getString(R.string.ga_site2));
                    // Follows the same flow as menu_site, with the second URL, flag and title.
                    // Here the bundle is filled before opening, which changes nothing, since
                    // logging still comes last.
                    boolean externalSite = RalratroPlazaApplication.appContext.getResources().getBoolean(R.bool.site_url_2_externo);
                    if (externalSite) {
                        bundle.putString("mini_browser", navigationBase.activity.getString(R.string.ga_sucesso_nao));
                        BaseActivity baseActivity = navigationBase.activity;
                        baseActivity.openUrl(baseActivity.getString(R.string.site_url_2));
                    } else {
                        bundle.putString("mini_browser", navigationBase.activity.getString(R.string.ga_sucesso_sim));
                        BaseActivity baseActivity = navigationBase.activity;
                        baseActivity.openInternalSite(baseActivity.getString(R.string.site_url_2), navigationBase.activity.getString(R.string.menu_site_2));
                    }
                    navigationBase.activity.analytics.logEvent("abrir_navegador", bundle);
                    startsActivity = false;
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_qrcode", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(QRCodeActivity.class).getClass());
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_sobre", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(SobreActivity.class).getClass());
                } else if (menuItem.getItemId() == navigationBase.activity.getResources().getIdentifier("menu_menu", "id", navigationBase.activity.getPackageName())) {
                    intent = new Intent(navigationBase.activity, RalratroPlazaApplication.screenFactory.createActivity(MenuActivity.class).getClass());
                } else {
                    // Any other entry navigates up to the parent activity
                    Intent upIntent = NavUtils.getParentActivityIntent(navigationBase.activity);
                    // With no parent declared for the activity, getParentActivityIntent gives null
                    // and the tap opens nothing, though it still counts as handled below.
                    if (upIntent != null) {
                        // setFlags replaces any flags already on the intent.
                        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        NavUtils.navigateUpTo(navigationBase.activity, upIntent);
                    }
                    startsActivity = false;
                }
                if (startsActivity) {
                    // After the screen is started, the current activity is finished, so Back does
                    // not return to it. Example: from the stores list, tapping films starts the
                    // films list and finishes the stores list; from DestaquesActivity the same tap
                    // leaves it in the back stack.
                    navigationBase.activity.startActivity(intent);
                    Context context = navigationBase.activity;
                    // Screens shown as dialogs keep the current activity underneath
                    if (!(context instanceof DestaquesActivity) && intent.resolveActivityInfo(context.getPackageManager(), 129).theme != R.style.Theme_Mobitsplaza_Dialog_ActionBar) {
                        navigationBase.activity.finish();
                    }
                }
                // Set by every branch, including those that opened nothing, so any pass through
                // the dispatch ends in the false return below.
                handled = true;
            }
            // The current item was selected again: nothing was opened
            if (!handled) {
                // Reports the repeated tap as consumed, without opening anything.
                return consumed;
            }
        }
        // Reached when no listener is set, or after any dispatch.
        return false;
    }

    /**
     * No action is needed when the menu changes mode.
     */
    @Override
    public final void onMenuModeChange(MenuBuilder menuBuilder) {
    }
}
