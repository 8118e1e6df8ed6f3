/*
 * Builds a side drawer around a NavigationView for one BaseActivity. setUpActionBar installs the
 * toolbar, runs the shared base setup, fills the drawer header, restyles menu titles, marks the
 * current screen's item and hooks up the drawer toggle. Item taps go through
 * MenuSelector.mapDrawerMenuItem by item id. checkedItem is set by checkCurrentItem and by the tap
 * listener, so a tap on the current item only closes the drawer. updateHeader shows the logged-in
 * client's name or a sign-in prompt read from shared preferences. setUpActionBar must run first,
 * since onResume, checkCurrentItem, updateHeader and handleBackPressed all read the views it
 * assigns.
 */
package app.navigation2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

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
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.PlantaActivity;
import br.com.ralratro.mobitsplaza.ProgramaDeFidelidadeActivity;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.ShoppingActivity;
import br.com.ralratro.mobitsplaza.SobreActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import app.navigation.AccountPrefs;
import app.navigation.ImageBlur;
import app.ui3.BaseActivity;
import br.com.ralratro.mobitsplaza.PrepaidCardConsultActivity;
import androidx.core.content.ContextCompat;
import androidx.core.app.NavUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawerNavigationHelper extends NavigationBase {

    public Toolbar toolbar;
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;

    /**
     * This is the item treated as the current screen; the tap listener compares it by reference to
     * tell a repeat tap from a new destination.
     */
    public MenuItem checkedItem;

    // Theme attribute with a custom drawer icon; when the theme sets it, it replaces the toggle indicator.
    private static final int[] THEME_ATTRS = { R.attr.iconeMenuLateral };


    public DrawerNavigationHelper(BaseActivity activity) {
        super(activity);
    }

    @Override
    public final void onResume() {
        // On resume the header is refreshed before the item is checked, so a login done on another
        // screen shows up when the user returns.
        updateHeader();
        checkCurrentItem();
    }

    @Override
    public final void setUpActionBar() {
        // set custom toolbar
        int resToolbar = activity.getResources().getIdentifier("toolbar", "id", activity.getPackageName());
        toolbar = activity.findViewById(resToolbar);
        activity.setSupportActionBar(toolbar);

        // super.setUpActionBar turns home-as-up and show-home back off, so only show-title keeps
        // its value here unless the base setup throws before reaching those calls.
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        super.setUpActionBar();

        int res = activity.getResources().getIdentifier("navigation_view", "id", activity.getPackageName());
        navigationView = activity.findViewById(res);

        // first header view of the navigation view
        View headerLayout = (ViewGroup) navigationView.getHeaderView(0);

        ImageView logoShopping = headerLayout.findViewById(R.id.logo_shopping_conta_header);
        // A boolean resource decides whether the header logo is shown or removed from the layout.
        if (RalratroPlazaApplication.appContext.getResources().getBoolean(R.bool.icone_shopping_menu_lateral)) {
            logoShopping.setVisibility(View.VISIBLE);
        } else {
            logoShopping.setVisibility(View.GONE);
        }


        Button enterAccount = headerLayout.findViewById(R.id.entrar_minha_conta_button);
        // The listener receives this helper, which gives it access to the activity and the drawer
        // views.
        enterAccount.setOnClickListener(new AccountClickListener(this));


        int resBgImage = activity.getResources()
                .getIdentifier("background_imageview", "id", activity.getPackageName());
        // getIdentifier returns 0 when no id resource of that name exists, so the blurred
        // background is only built when the layout defines one.
        if (resBgImage > 0) {

            Bitmap bg = ImageBlur.blurBitmap(activity, BitmapFactory.decodeResource(activity.getResources(), 2131231106));
            // A null result from the blur leaves the header background as the layout defines it.
            if (bg != null) {

                if (headerLayout.findViewById(resBgImage) != null) {
                    ((ImageView)headerLayout.findViewById(R.id.background_imageview)).setImageDrawable(new BitmapDrawable(activity.getResources(), bg));
                }
            }
        }

        // Fills the header text for the current login state right after the header is wired.
        updateHeader();

        // custom fonts
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            // An empty font name leaves titles in the default typeface; the same name applies to
            // every item.
            String fontName = activity.getString(R.string.fonte_menu_lateral);

            final MenuItem menuItem = navigationView.getMenu().getItem(i);

            if (RalratroPlazaApplication.appContext.getResources().getBoolean(R.bool.sem_tint_icone_menu_lateral)) {
                navigationView.setItemIconTintList(null);
            }

            // Submenu children get the font span but keep their casing; only top-level titles are
            // recased below.
            Menu menu = menuItem.getSubMenu();
            if (menu != null && menu.size() > 0) {
                for (int j = 0; j < menu.size(); j++) {
                    final MenuItem menuChildItem = menu.getItem(j);
                    final SpannableString s = new SpannableString(menuChildItem.getTitle());

                    if (!fontName.isEmpty()) {
                        s.setSpan(new CustomFontSpan(activity, fontName), 0, s.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    menuChildItem.setTitle(s);
                }
            }

            String menuTitle = menuItem.getTitle().toString();
            // Example: when the configured value equals capitalization_uppercase, a title "Lojas"
            // becomes "LOJAS"; a value matching neither constant keeps the title as written.
            int capitalization = activity.getResources().getInteger(R.integer.capitalization_title_menu_item_drawer);
            if (capitalization == activity.getResources().getInteger(R.integer.capitalization_lowercase)) {
                menuTitle = (menuTitle.toLowerCase());
            } else if (capitalization == activity.getResources().getInteger(R.integer.capitalization_uppercase)) {
                menuTitle = (menuTitle.toUpperCase());
            }

            final SpannableString s = new SpannableString(menuTitle);
            if (!fontName.isEmpty()) {
                s.setSpan(new CustomFontSpan(activity, fontName), 0, s.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            menuItem.setTitle(s);
        }

        // Marks this screen's item and records it in checkedItem before any tap can arrive.
        checkCurrentItem();

        // The listener uses drawerLayout, which is assigned further down; this works because taps
        // only arrive after this method has returned.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // A tap on the current item only closes the drawer, with a transparent scrim, and
                // opens nothing.
                if (checkedItem == item) {
                    drawerLayout.setScrimColor(Color.TRANSPARENT);
                    drawerLayout.closeDrawer(navigationView);
                    return true;
                }
                // The tapped item is recorded before dispatch, so a second tap on it counts as a
                // repeat.
                checkedItem = item;
                MenuSelector.mapDrawerMenuItem.get(item.getItemId())
                        .onSelect(activity);
                return true;
            }
        });

        int resDrawerLayout = activity.getResources().getIdentifier("drawer_layout", "id", activity.getPackageName());
        drawerLayout = (DrawerLayout) activity.findViewById(resDrawerLayout);

        // drawer shadow
        Context context = drawerLayout.getContext();
        Drawable shadow = ContextCompat.getDrawable(context, R.drawable.drawer_shadow);
        // The shadow drawable is drawn along the start edge, where the drawer slides in.
        drawerLayout.setDrawerShadow(shadow, Gravity.START);

        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, 0, 0){

            @Override
            public final void onDrawerStateChanged(int newState) {

                // Every drawer state change, such as the start of a drag, hides the soft keyboard
                // for the drawer's window.
                InputMethodManager inputManager = (InputMethodManager) activity

                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);

            }
        };
        // Helpers that are also DrawerMenuDelegate instances hide the hamburger indicator.
        drawerToggle.setDrawerIndicatorEnabled(!(this instanceof DrawerMenuDelegate));

        // Set the drawer toggle as the DrawerListener
        if (drawerToggle != null) {
            // Registering the toggle as a drawer listener keeps its indicator in step while the
            // drawer moves.
            drawerLayout.addDrawerListener(drawerToggle);
        }

        // sync the toggle indicator with the drawer state
        drawerToggle.syncState();


        TypedArray ta = activity.obtainStyledAttributes(THEME_ATTRS);
        // The attribute at index 0 of THEME_ATTRS decides this branch. Zero means the
        // theme does not set it, and the toggle keeps its earlier setup.
        int iconId = ta.getResourceId(0, 0);
        ta.recycle();
        if (iconId > 0) {
            // A themed icon replaces the indicator: with the indicator disabled, the toggle shows
            // the home-as-up drawable instead.
            drawerToggle.setDrawerIndicatorEnabled(false);
            ActionBarDrawerToggle abdt = drawerToggle;
            // Reads the same attribute again, so upId equals iconId.
            TypedArray ta2 = activity.obtainStyledAttributes(THEME_ATTRS);
            int upId = ta2.getResourceId(0, 0);
            ta2.recycle();
            abdt.setHomeAsUpIndicator(upId);

            // With the indicator disabled the toggle passes navigation taps to this listener
            // instead of toggling, so the drawer is opened here.
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawerLayout.openDrawer(Gravity.START);
                }
            });
        }
    }

    @Override
    public final boolean handleBackPressed() {
        // When navigationView is open, the press is consumed through
        // closeDrawer. Otherwise home is relaunched just as in the bottom helper.
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
            return true;
        }
        // navigate to home
        Intent intent = NavUtils.getParentActivityIntent(activity);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            NavUtils.navigateUpTo(activity, intent);
        }
        // Returns true only when the press closed the drawer; after navigating up it still returns
        // false.
        return false;
    }


    public final void checkCurrentItem() {
        // menu_destaques is the result for any activity that matches no branch below.
        int menuResId = R.id.menu_destaques;
        try {
            // Branches are tested in order and the first match wins, as in the bottom helper.
            if (activity instanceof ListarLojasActivity) {
                ListarLojasActivity act = (ListarLojasActivity) activity;
                String area = act.getAreaLojas();

                menuResId = (activity.getString(R.string.area_loja_expansao).equals(area)) ? R.id.menu_lojas_expansao : R.id.menu_lojas;

                if (activity.getClass() == RalratroPlazaApplication.screenFactory.createActivity(ListarLojasAlimentacaoActivity.class).getClass()) {
                    // Example: the food screen with area equal to area_alimentacao_expansao checks
                    // menu_alimentacao_expansao; any other area checks menu_alimentacao.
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
                }
            }

            MenuItem item = navigationView.getMenu().findItem(menuResId);
            navigationView.setCheckedItem(item);
            // Keeps the listener's repeat-tap check in step with the screen actually shown.
            checkedItem = item;

        } catch (NoSuchFieldError e) {
            // A referenced R field that is absent at runtime raises NoSuchFieldError; it is
            // printed and the checked item stays as it was.
            e.printStackTrace();
        }
    }


    public final void updateHeader() {
        View headerLayout = (ViewGroup) navigationView.getHeaderView(0);

        final TextView subtitle = headerLayout.findViewById(R.id.subtitulo_cliente_conta);
        final TextView name = headerLayout.findViewById(R.id.nome_cliente_conta);
        Button enterAccount = headerLayout.findViewById(R.id.entrar_minha_conta_button);

        if (AccountPrefs.isLoggedIn(activity)) {

            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences clientPrefs = activity.getSharedPreferences("cliente", 0);

            JSONObject clienteObjeto;
            try {
                // A missing key yields the empty string, which JSONObject rejects; the catch then
                // falls back to an empty object, so the name shown is empty.
                clienteObjeto = new JSONObject(clientPrefs.getString("cliente_objeto", ""));
            } catch (JSONException e) {
                clienteObjeto = new JSONObject();
            }

            enterAccount.setText(activity.getResources().getString(R.string.botao_logado_view_header_menu_lateral));
            subtitle.setVisibility(View.GONE);

            String nomeCliente = "";
            try {
                // isNull is true both for an absent key and for an explicit JSON null, and either
                // one leaves the name empty.
                if (!clienteObjeto.isNull("nome")) {
                    nomeCliente = clienteObjeto.getString("nome");
                }
            } catch (JSONException ignored) {
            }

            name.setText(nomeCliente);
        } else {
            enterAccount.setText(activity.getResources().getString(R.string.botao_deslogado_view_header_menu_lateral));
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(activity.getResources().getString(R.string.subtitulo_view_header_menu_lateral));
            // When logged out, the placeholder name is formatted with the shopping nickname string
            // as its argument.
            name.setText(activity.getResources().getString(R.string.conta_view_header_placeholder,
                    activity.getResources().getString(R.string.apelido_shopping)));
        }
    }

    /**
     * Item-selection target of the drawer's NavigationView, holding the helper whose drawer and
     * activity the view's menu callback uses.
     */
    public static class NavigationHandlerListener {
        public final DrawerNavigationHelper helper;

        public NavigationHandlerListener(DrawerNavigationHelper helper) {
            this.helper = helper;
        }
    }
}
