package app.navigation2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NavUtils;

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
import br.com.ralratro.mobitsplaza.PlantaActivity;
import br.com.ralratro.mobitsplaza.ProgramaDeFidelidadeActivity;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.ShoppingActivity;
import br.com.ralratro.mobitsplaza.SobreActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.navigation.AccountPrefs;
import app.navigation.IntentHelper;
import app.ui3.BaseActivity;
import br.com.ralratro.mobitsplaza.PrepaidCardConsultActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What each menu entry does, for the bottom bar (mapMenuItem) and the side drawer
 * (mapDrawerMenuItem). Entries are matched by the resource name of the item id ("menu_lojas",
 * "menu_fidelidade", ...), so an item a flavour leaves out of its menu simply never comes here.
 * A screen entry opens its screen and then finishes the current one, unless the current one is
 * the home screen or the new one is shown as a dialog. Entries that open something outside the
 * app keep the current screen. Any other entry navigates up to the parent screen.
 */
public final class MenuSelector {

    /**
     * The action of one menu entry, run on the screen whose menu was tapped.
     */
    public interface MenuAction {
        void onSelect(BaseActivity activity);
    }

    /**
     * Gives the action of any item id; get never returns null.
     */
    public static final class MenuMap {
        public final boolean drawer;

        public MenuMap(boolean drawer) {
            this.drawer = drawer;
        }

        public MenuAction get(final int itemId) {
            return activity -> select(activity, itemId, drawer);
        }
    }

    public static final MenuMap mapMenuItem = new MenuMap(false);

    public static final MenuMap mapDrawerMenuItem = new MenuMap(true);

    public static void select(BaseActivity activity, int itemId, boolean drawer) {
        if (drawer) {
            // The drawer closes before navigating, also when the entry opens nothing.
            if (activity.menuHandler instanceof DrawerNavigationHelper) {
                DrawerNavigationHelper helper = (DrawerNavigationHelper) activity.menuHandler;
                if (helper.drawerLayout != null) {
                    helper.drawerLayout.closeDrawers();
                }
            }
        } else if (activity.menuHandler instanceof BottomNavigationHelper) {
            // The item of the current screen selected again opens nothing.
            BottomNavigationHelper helper = (BottomNavigationHelper) activity.menuHandler;
            if (helper.selectedMenuId >= 0 && helper.selectedMenuId < helper.bottomNavigation.getMenu().size()
                    && helper.bottomNavigation.getMenu().getItem(helper.selectedMenuId).getItemId() == itemId) {
                return;
            }
        }

        String name;
        try {
            name = activity.getResources().getResourceEntryName(itemId);
        } catch (Resources.NotFoundException e) {
            name = "";
        }

        Intent intent;
        switch (name) {
            case "menu_lojas":
                intent = screen(activity, ListarLojasActivity.class);
                break;
            case "menu_lojas_expansao":
                // Same list as the plain stores entry; only the "area" extra differs.
                intent = screen(activity, ListarLojasActivity.class);
                intent.putExtra("area", activity.getString(R.string.area_loja_expansao));
                break;
            case "menu_alimentacao":
                intent = screen(activity, ListarLojasAlimentacaoActivity.class);
                break;
            case "menu_alimentacao_expansao":
                intent = screen(activity, ListarLojasAlimentacaoActivity.class);
                intent.putExtra("area", activity.getString(R.string.area_alimentacao_expansao));
                break;
            case "menu_onyo":
                openOnyo(activity);
                return;
            case "menu_fidelidade":
                intent = loyaltyScreen(activity);
                break;
            case "menu_filmes":
                intent = screen(activity, ListarFilmesActivity.class);
                break;
            case "menu_espetaculos":
                intent = screen(activity, ListarEspetaculosActivity.class);
                break;
            case "menu_estacionamento":
                intent = screen(activity, EstacionamentoActivity.class);
                break;
            case "menu_guardar_vaga":
                intent = screen(activity, GuardarVagaActivity.class);
                break;
            case "menu_cartao_estacionamento":
                intent = screen(activity, PrepaidCardConsultActivity.class);
                break;
            case "menu_shopping":
                intent = screen(activity, ShoppingActivity.class);
                break;
            case "menu_servicos_shopping":
                intent = screen(activity, ListarServicosDoShoppingActivity.class);
                break;
            case "menu_planta":
                // CLEAR_TOP reuses a floor plan screen already in the task and closes the screens
                // above it.
                intent = screen(activity, PlantaActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case "menu_como_chegar":
                // Both coordinates must be plain decimal strings with a dot.
                double latitude = Double.parseDouble(activity.getString(R.string.latitude_shopping));
                double longitude = Double.parseDouble(activity.getString(R.string.longitude_shopping));
                activity.intentHelper.openMap(latitude, longitude, activity.getString(R.string.endereco_shopping));
                return;
            case "menu_eventos":
                intent = screen(activity, ListarEventosActivity.class);
                break;
            case "menu_promocoes":
                intent = screen(activity, ListarPromocoesActivity.class);
                break;
            case "menu_noticias":
                intent = screen(activity, ListarNoticiasActivity.class);
                break;
            case "menu_favoritos":
                intent = screen(activity, ListarFavoritosActivity.class);
                break;
            case "menu_meus_cupons":
                intent = screen(activity, ListarMeusCuponsActivity.class);
                break;
            case "menu_cupons":
                intent = screen(activity, ListarCuponsActivity.class);
                break;
            case "menu_facebook":
                logOpenApp(activity, R.string.ga_facebook);
                activity.intentHelper.openFacebook();
                return;
            case "menu_instagram":
                logOpenApp(activity, R.string.ga_instagram);
                activity.intentHelper.openInstagram();
                return;
            case "menu_twitter":
                logOpenApp(activity, R.string.ga_twitter);
                activity.intentHelper.openTwitter();
                return;
            case "menu_youtube":
                logOpenApp(activity, R.string.ga_youtube);
                activity.intentHelper.openYoutube();
                return;
            case "menu_tiktok":
                logOpenApp(activity, R.string.ga_tiktok);
                activity.intentHelper.openUrl(activity.getString(R.string.tiktok_url));
                return;
            case "menu_whatsapp":
                logOpenApp(activity, R.string.ga_whatsapp);
                activity.intentHelper.openWhatsApp(activity.getString(R.string.whatsapp_shopping));
                return;
            case "menu_linkedin":
                logOpenApp(activity, R.string.ga_tiktok);
                activity.intentHelper.openUrl(activity.getString(R.string.linkedin_url));
                return;
            case "menu_site":
                openSite(activity, R.string.ga_site, R.bool.site_url_externo, R.string.site_url, R.string.menu_site);
                return;
            case "menu_site_2":
                openSite(activity, R.string.ga_site2, R.bool.site_url_2_externo, R.string.site_url_2, R.string.menu_site_2);
                return;
            case "menu_qrcode":
                intent = screen(activity, QRCodeActivity.class);
                break;
            case "menu_sobre":
                intent = screen(activity, SobreActivity.class);
                break;
            case "menu_menu":
                intent = screen(activity, MenuActivity.class);
                break;
            default:
                // Any other entry goes up to the parent screen; without one nothing opens.
                Intent upIntent = NavUtils.getParentActivityIntent(activity);
                if (upIntent != null) {
                    upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    NavUtils.navigateUpTo(activity, upIntent);
                }
                return;
        }

        // The new screen starts first; then the current one is finished so menu hops do not pile
        // up, except the home screen and a screen that stays beneath a dialog-styled one.
        activity.startActivity(intent);
        if (!(activity instanceof DestaquesActivity)
                && intent.resolveActivityInfo(activity.getPackageManager(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA).theme != R.style.Theme_Mobitsplaza_Dialog_ActionBar) {
            activity.finish();
        }
    }

    /**
     * Intent for the class the flavour uses for that screen.
     */
    public static Intent screen(BaseActivity activity, Class<?> screenClass) {
        return new Intent(activity, RalratroPlazaApplication.screenFactory.createActivity(screenClass).getClass());
    }

    /**
     * The loyalty programme opens only for a logged-in client with a modality code; anyone else
     * goes to the loyalty login.
     */
    public static Intent loyaltyScreen(BaseActivity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("cliente", 0);
        JSONObject cliente;
        try {
            // A missing client is stored as "", which does not parse and counts as no modality.
            cliente = new JSONObject(preferences.getString("cliente_objeto", ""));
        } catch (JSONException e) {
            cliente = new JSONObject();
        }
        boolean loggedIn = !AccountPrefs.getCookie(activity).equalsIgnoreCase("");
        String modalidade = "";
        try {
            if (!cliente.isNull("codigo_modalidade")) {
                modalidade = cliente.getString("codigo_modalidade");
            }
        } catch (JSONException e) {
            modalidade = "";
        }
        if (loggedIn && !modalidade.equalsIgnoreCase("")) {
            return screen(activity, ProgramaDeFidelidadeActivity.class);
        }
        return screen(activity, LoginFidelidadeActivity.class);
    }

    /**
     * Opens the Onyo app on this mall when installed (falling back to its store page), or else the
     * screen that presents it. The current screen stays open.
     */
    public static void openOnyo(BaseActivity activity) {
        int onyoId = activity.getResources().getInteger(R.integer.id_shopping_integracao_onyo);
        // A zero id is only logged; the links are still built with it.
        if (onyoId == 0) {
            Log.e(MenuSelector.class.getSimpleName(), "OnyoId não pode ser 0. Verifique as configurações");
        }
        String shoppingId = String.valueOf(onyoId);
        boolean onyoInstalled = true;
        try {
            activity.getPackageManager().getPackageInfo(activity.getString(R.string.onyo_package), PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            onyoInstalled = false;
        }
        if (onyoInstalled) {
            IntentHelper intentHelper = activity.intentHelper;
            try {
                intentHelper.openUrl(activity.getString(R.string.url_onyo_app).concat(shoppingId));
            } catch (ActivityNotFoundException e) {
                intentHelper.openUriWithFallback(activity.getString(R.string.url_onyo_market).concat(shoppingId),
                        activity.getString(R.string.url_onyo_google_play).concat(shoppingId));
            }
        } else {
            activity.startActivity(screen(activity, IntervencaoOnyoActivity.class));
        }
    }

    /**
     * Logs "abrir_aplicativo" for a social network or app entry before it is opened.
     */
    public static void logOpenApp(BaseActivity activity, int appNameRes) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", activity.getString(R.string.ga_tela_inicial));
        bundle.putString("aplicativo", activity.getString(appNameRes));
        activity.analytics.logEvent("abrir_aplicativo", bundle);
    }

    /**
     * A site entry opens its page outside the app when flagged external, else in the in-app
     * browser with the entry's title; "abrir_navegador" records which one.
     */
    public static void openSite(BaseActivity activity, int gaNameRes, int externalFlagRes, int urlRes, int titleRes) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", activity.getString(R.string.ga_tela_inicial));
        bundle.putString("item_nome", activity.getString(gaNameRes));
        if (RalratroPlazaApplication.appContext.getResources().getBoolean(externalFlagRes)) {
            activity.openUrl(activity.getString(urlRes));
            bundle.putString("mini_browser", activity.getString(R.string.ga_sucesso_nao));
        } else {
            bundle.putString("mini_browser", activity.getString(R.string.ga_sucesso_sim));
            activity.openInternalSite(activity.getString(urlRes), activity.getString(titleRes));
        }
        activity.analytics.logEvent("abrir_navegador", bundle);
    }
}
