/*
 * Base class for the app's screens. onCreate sets up analytics and an IntentHelper. The first
 * setupMenu call, from setContentView or onResume, builds a NavigationBase delegate from the
 * activity's TIPO_NAVEGACAO meta-data, and later calls refresh it. Back presses, options menu
 * creation and home clicks go to that delegate first. It also switches the shared empty-list and
 * no-internet views, and subclasses override hooks to supply the empty-list text, sub-text and
 * image.
 */
package app.ui3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.navigation.IntentHelper;
import app.navigation2.AreaListDelegate;
import app.navigation2.BottomNavigationHelper;
import app.navigation2.DrawerMenuDelegate;
import app.navigation2.DrawerNavigationHelper;
import app.navigation2.LockedDrawerDelegate;
import app.navigation2.NavigationBase;
import app.navigation2.UpNavigationDelegate;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.firebase.analytics.FirebaseAnalytics;

public class BaseActivity extends AppCompatActivity {
    public FirebaseAnalytics analytics;
    /**
     * Null until setupMenu first runs; onBackPressed, onCreateOptionsMenu and
     * onOptionsItemSelected dereference it, so they rely on setContentView or onResume having run
     * first.
     */
    public NavigationBase menuHandler;
    public IntentHelper intentHelper;
    public boolean indeterminateProgress = false;
    /**
     * False from onCreate and after each onResume, true after onPause.
     */
    public boolean paused;

    /**
     * A nonzero layoutId names the content view to hide. The no-internet view is then shown.
     */
    public final void showNoInternet(Integer layoutId) {
        // Null and 0 both mean there is no content view to hide.
        if (layoutId != null && layoutId != 0) {
            findViewById(layoutId).setVisibility(View.GONE);
        }
        findViewById(R.id.sem_internet_layout).setVisibility(View.VISIBLE);
    }

    public int getNavigationType() {
        int i;
        try {
            // A missing TIPO_NAVEGACAO key gives 0 and a lookup error is caught as 0; both fall
            // back to config_sem_menu.
            i = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES).metaData.getInt("TIPO_NAVEGACAO");
        } catch (Exception e) {
            e.printStackTrace();
            i = 0;
        }
        // Example: meta-data of 3 is returned unchanged, while 0 becomes the config_sem_menu
        // integer; setupMenu compares the result with the config_* integers.
        return i == 0 ? getResources().getInteger(R.integer.config_sem_menu) : i;
    }

    /**
     * Ignores the activity's own state and sends the given context to the home screen through
     * IntentHelper.
     */
    public final void tratarSessaoExpirada(Context context) {
        IntentHelper.openHome(context);
    }

    /**
     * Fills the shared empty-list views from the getEmpty*Res hooks; each view is optional in the
     * layout and skipped when absent.
     */
    public final void configureEmptyList() {
        TextView textView = (TextView) findViewById(R.id.lista_vazia_texto);
        TextView textView2 = (TextView) findViewById(R.id.lista_vazia_sub_texto);
        if (textView != null) {
            textView.setText(getEmptyTextRes());
        }
        if (textView2 != null) {
            int emptySubTextRes = getEmptySubTextRes();
            // A sub-text resource of 0, the base default, hides the sub-text view instead of
            // setting text.
            if (emptySubTextRes == 0) {
                textView2.setVisibility(View.GONE);
            } else {
                textView2.setText(emptySubTextRes);
            }
        }
        View findViewById = findViewById(R.id.lista_vazia_img);
        if (findViewById != null) {
            // An image resource of 0 is passed straight through, which clears the background.
            findViewById.setBackgroundResource(getEmptyImageRes());
        }
    }

    public final void setMenuTitle(String text) {
        if (this.menuHandler != null) {
            this.menuHandler.setTitleText(text);
        }
    }

    // Values sent to analytics are cut to at most 100 characters
    public final String truncateText(String text) {
        // Example: a 150-character value yields its first 100 characters, and shorter values come
        // back unchanged.
        return text == null ? null : text.substring(0, text.length() < 100 ? text.length() : 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onApplyThemeResource(Resources.Theme theme, int resId, boolean first) {
        // Only the dialog-style action bar theme gets this treatment. It runs while the theme is
        // applied, before content is set, so requestWindowFeature is still allowed. The window is
        // dimmed, full height, and as wide as dialog_largura converted from dp to pixels, e.g. 400
        // at density 2.0 gives 800 px.
        if (resId == R.style.Theme_Mobitsplaza_Dialog_ActionBar) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)getResources().getInteger(R.integer.dialog_largura), getResources().getDisplayMetrics());
            attributes.alpha = 1.0f;
            attributes.dimAmount = 0.5f;
            getWindow().setAttributes(attributes);
        }
        super.onApplyThemeResource(theme, resId, first);
    }

    @Override
    public void onBackPressed() {
        // The delegate gets the back press first; the default behavior runs only when it reports
        // it did not consume it.
        if (!this.menuHandler.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set. Subclasses must set
        // indeterminateProgress before this runs.
        if (this.indeterminateProgress) {
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        }
        getWindow().getAttributes().windowAnimations = R.style.Transition;
        this.analytics = FirebaseAnalytics.getInstance(this);
        super.onCreate(savedInstanceState);
        // analytics, intentHelper and paused are ready only after this method, so subclasses use
        // them after calling super.onCreate.
        this.paused = false;
        this.intentHelper = new IntentHelper(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menuHandler.prepareMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass sees the item only when the delegate did not handle it as the home item.
        return this.menuHandler.handleHomeItem(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the delegate if setContentView never did, otherwise lets the existing one refresh
        // through onResume.
        setupMenu();
        this.paused = false;
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Because setupMenu runs here and again in onResume, the delegate is created once per
        // activity and later calls only refresh it.
        setupMenu();
    }

    public final void openInternalSite(String url, String title) {
        this.intentHelper.openInternalSiteWithTitle(url, title);
    }

    public final void openUrl(String url) {
        this.intentHelper.openUrl(url);
    }

    // Creates the navigation style configured for this activity on first use
    public final void setupMenu() {
        if (this.menuHandler == null) {
            // Each config_* integer resource stands for one navigation style, and a value that
            // matches none of them falls through to LockedDrawerDelegate.
            int navigationType = getNavigationType();
            if (navigationType == getResources().getInteger(R.integer.config_sem_menu_com_up)) {
                this.menuHandler = new UpNavigationDelegate(this);
            } else if (navigationType == getResources().getInteger(R.integer.config_menu_drop_down)) {
                this.menuHandler = new AreaListDelegate(this);
            } else if (navigationType == getResources().getInteger(R.integer.config_menu_lateral)) {
                this.menuHandler = new DrawerNavigationHelper(this);
            } else if (navigationType == getResources().getInteger(R.integer.config_menu_lateral_direita)) {
                this.menuHandler = new DrawerMenuDelegate(this);
            } else if (navigationType == getResources().getInteger(R.integer.config_menu_bottom_bar)) {
                this.menuHandler = new BottomNavigationHelper(this);
            } else {
                this.menuHandler = new LockedDrawerDelegate(this);
            }
            // The action bar is set up only once, right after the delegate is created.
            this.menuHandler.setUpActionBar();
        }
        else {
            this.menuHandler.onResume();
        }
    }

    public final void hideEmptyList() {
        findViewById(R.id.lista_vazia_layout).setVisibility(View.GONE);
    }

    /**
     * Reverses showNoInternet: it restores the given content view, then hides the no-internet view
     * if the layout has one. Passing null only hides the no-internet view.
     */
    public final void hideNoInternet(Integer layoutId) {
        if (!(layoutId == null || layoutId.intValue() == 0)) {
            findViewById(layoutId.intValue()).setVisibility(View.VISIBLE);
        }
        View findViewById = findViewById(R.id.sem_internet_layout);
        if (findViewById != null) {
            findViewById.setVisibility(View.GONE);
        }
    }

    public final void showEmptyList(Integer layoutId) {
        // Clears any no-internet state first so it is not left showing under the empty list.
        hideNoInternet(null);
        if (!(layoutId == null || layoutId == 0)) {
            findViewById(layoutId.intValue()).setVisibility(View.GONE);
        }
        findViewById(R.id.lista_vazia_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Hooks read by configureEmptyList; subclasses return resource ids, and 0 means none.
     */
    public int getEmptyImageRes() {
        return 0;
    }

    public int getEmptySubTextRes() {
        return 0;
    }

    public int getEmptyTextRes() {
        return 0;
    }
}
