/*
 * Drives a bottom navigation bar for one BaseActivity. setUpActionBar installs the toolbar, runs
 * the shared base setup, finds the bar and routes each tap through MenuSelector.mapMenuItem by
 * item id. findMenuItemIndex maps the activity's runtime type to a menu id and returns that id's
 * position in the bar. updateCheckedItem stores that position in selectedMenuId and then either
 * checks that item or clears every item. setUpActionBar must run before onResume or
 * updateCheckedItem, because both read bottomNavigation, which only setUpActionBar assigns.
 */
package app.navigation2;

import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.FrameworkEstacionamentoFragmentActivity;
import br.com.ralratro.mobitsplaza.GuardarVagaActivity;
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

import app.ui.CustomBottomNavigationView;
import app.ui3.BaseActivity;
import br.com.ralratro.mobitsplaza.PrepaidCardConsultActivity;
import androidx.core.app.NavUtils;

public final class BottomNavigationHelper extends NavigationBase {

    public CustomBottomNavigationView bottomNavigation;
    /**
     * Starts at 0. After updateCheckedItem runs it holds a position in the bar's menu, or -1 when
     * the activity matched nothing, rather than a resource id.
     */
    public int selectedMenuId = 0;


    public BottomNavigationHelper(BaseActivity activity) {
        super(activity);
    }

    @Override
    public final void onResume() {
        // Refreshes the checked tab on every resume, which relies on bottomNavigation having been
        // found by setUpActionBar.
        updateCheckedItem();
    }

    @Override
    public final void setUpActionBar() {
        // set custom toolbar
        int resToolbar = activity.getResources().getIdentifier("toolbar", "id", activity.getPackageName());
        // The toolbar is found by its resource name and must become the support action bar before
        // the base setup, which calls getSupportActionBar.
        Toolbar toolbar = activity.findViewById(resToolbar);
        activity.setSupportActionBar(toolbar);

        super.setUpActionBar();

        int res = activity.getResources().getIdentifier("bottom_navigation", "id", activity.getPackageName());
        // The bar is also found by name; the base setup above may already have hidden it when the
        // navigation type is not the bottom-bar one.
        bottomNavigation = activity.findViewById(res);
        bottomNavigation.setItemIconTintList(null);
        // Marks the tab for this activity as soon as the bar is found, before any resume.
        updateCheckedItem();

        bottomNavigation.setOnItemSelectedListener(new CustomBottomNavigationView.BottomItemSelectedListener() {
            @Override
            public void onNavigationItemSelected(@NonNull MenuItem item) {
                // Routing is by item id: the map entry for the tapped id gets this activity
                // through onSelect, and the bar itself chooses no screen.
                MenuSelector.mapMenuItem
                        .get(item.getItemId())
                        .onSelect(activity);
            }
        });
    }

    @Override
    public final boolean handleBackPressed() {
        // The parent intent comes from the parent declared for this activity; when none is
        // declared it is null and the press does nothing here.
        Intent intent = NavUtils.getParentActivityIntent(activity);
        if (intent != null) {
            // CLEAR_TOP with SINGLE_TOP brings back an existing parent instance and drops the
            // activities above it instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NavUtils.navigateUpTo(activity, intent);
        }
        // Returns false in every case, including after navigating up.
        return false;
    }


    public final int findMenuItemIndex() {
        try {

            // Starts from the previous selectedMenuId, which stays the value compared below when
            // no branch matches.
            int menuResId = selectedMenuId;

            // Branches are tested in order and the first match wins, so an activity that is an
            // instance of two listed classes gets the earlier one's item.
            if (activity instanceof DestaquesActivity) {
                menuResId = R.id.menu_destaques;
            } else if (activity instanceof ListarLojasActivity) {
                ListarLojasActivity act = (ListarLojasActivity) activity;
                String area = act.getAreaLojas();

                // Example: when the area equals the area_loja_expansao string the item is
                // menu_lojas_expansao; any other area, including null, gives menu_lojas.
                menuResId = (activity.getString(R.string.area_loja_expansao).equals(area)) ? R.id.menu_lojas_expansao : R.id.menu_lojas;

                // This is exact class equality with the runtime class of what
                // screenFactory.getActivity returns, so subclasses of that class do not match here.
                if (activity.getClass() == RalratroPlazaApplication.screenFactory.createActivity(ListarLojasAlimentacaoActivity.class).getClass()) {
                    // For the food screen this overrides the store choice:
                    // area_alimentacao_expansao gives menu_alimentacao_expansao, and anything else
                    // gives menu_alimentacao.
                    menuResId = (activity.getString(R.string.area_alimentacao_expansao).equals(area)) ? R.id.menu_alimentacao_expansao : R.id.menu_alimentacao;
                }
            } else if (activity instanceof LoginFidelidadeActivity || activity instanceof ProgramaDeFidelidadeActivity) {
                menuResId = R.id.menu_fidelidade;
            } else if (activity instanceof ListarFilmesActivity) {
                menuResId = R.id.menu_filmes;
            } else if (activity instanceof ListarEspetaculosActivity) {
                menuResId = R.id.menu_espetaculos;
            } else if (activity instanceof EstacionamentoActivity || activity instanceof FrameworkEstacionamentoFragmentActivity) {
                menuResId = R.id.menu_estacionamento;
            } else if (activity instanceof GuardarVagaActivity) {
                menuResId = R.id.menu_guardar_vaga;
            } else if (activity instanceof ShoppingActivity) {
                menuResId = R.id.menu_shopping;
            } else if (activity instanceof ListarServicosDoShoppingActivity) {
                menuResId = R.id.menu_servicos_shopping;
            } else if (activity.getClass() == RalratroPlazaApplication.screenFactory.createActivity(PlantaActivity.class).getClass()) {
                menuResId = R.id.menu_planta;
            } else {

                // This inner chain continues the outer one, so it is reached only when none of the
                // earlier types matched.
                if (activity instanceof ListarEventosActivity) {
                    menuResId = R.id.menu_eventos;
                } else if (activity instanceof ListarPromocoesActivity) {
                    menuResId = R.id.menu_promocoes;
                } else if (activity instanceof ListarNoticiasActivity) {
                    menuResId = R.id.menu_noticias;
                } else if (activity instanceof ListarFavoritosActivity) {
                    menuResId = R.id.menu_favoritos;
                } else if (activity instanceof QRCodeActivity) {
                    menuResId = R.id.menu_qrcode;
                } else if (activity instanceof SobreActivity) {
                    menuResId = R.id.menu_sobre;
                } else if (activity instanceof ExibirSiteActivity) {
                    menuResId = R.id.menu_site;
                } else if (activity instanceof ListarMeusCuponsActivity) {
                    menuResId = R.id.menu_meus_cupons;
                } else if (activity instanceof ListarCuponsActivity) {
                    menuResId = R.id.menu_cupons;
                } else if (activity instanceof PrepaidCardConsultActivity) {
                    menuResId = R.id.menu_cartao_estacionamento;
                } else if (activity instanceof MenuActivity) {
                    menuResId = R.id.menu_menu;
                }
            }

            // Converts the chosen resource id to its position in the bar's menu; the first item
            // carrying that id wins.
            for (int i = 0; i < bottomNavigation.getMenu().size(); i++) {
                MenuItem item = bottomNavigation.getMenu().getItem(i);
                if (item.getItemId() == menuResId) {
                    return i;
                }
            }

        } catch (NoSuchFieldError e) {
            // A referenced R field that is absent at runtime raises NoSuchFieldError; it is
            // printed and the method falls through to -1.
            e.printStackTrace();
        }

        // -1 means no item in the bar carries the chosen id.
        return -1;
    }


    public final void updateCheckedItem() {
        // The position is stored even when it is -1, so the field never keeps a stale index.
        selectedMenuId = findMenuItemIndex();
        if (selectedMenuId >= 0) {
            bottomNavigation.getMenu().getItem(selectedMenuId).setChecked(true);
        } else {

            // With no match every item is unchecked, leaving the bar with no highlighted tab.
            for(int i = 0; i < bottomNavigation.getMenu().size(); i++) {
                bottomNavigation.getMenu().getItem(i).setChecked(false);
            }
        }
    }



    /**
     * Item-selection target of the bottom bar, holding the helper whose bar, activity and
     * selected position the bar's menu callback reads.
     */
    public static class NavigationTarget {
        public final BottomNavigationHelper helper;

        public NavigationTarget(BottomNavigationHelper helper) {
            this.helper = helper;
        }
    }
}
