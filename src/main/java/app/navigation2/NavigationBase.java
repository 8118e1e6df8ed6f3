/*
 * Base for the navigation helpers. It holds the activity and gives defaults that subclasses
 * override: onResume and prepareMenu do nothing, and handleBackPressed returns false.
 * setUpActionBar reads the activity's manifest entry to set the action bar title, hides the bottom
 * bar unless the activity's navigation type is the bottom-bar one, and turns off home-as-up and
 * show-home. Subclasses call it after installing their toolbar.
 */
package app.navigation2;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.ui.CustomBottomNavigationView;
import app.ui3.BaseActivity;

public abstract class NavigationBase {

    public BaseActivity activity;

    public NavigationBase(BaseActivity activity) {
        this.activity = activity;
    }

    public void onResume() {}

    public void prepareMenu(Menu menu) {}

    public void setUpActionBar() {
        try {
            // Any failure here or below, such as a missing component or a null action bar, lands
            // in the catch and skips the remaining steps.
            final ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(
                    activity.getComponentName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);

            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(false);

            // Remove bottom bar
            if (activity.getNavigationType() != activity.getResources().getInteger(R.integer.config_menu_bottom_bar)) {
                int resBar = activity.getResources().getIdentifier("bottom_navigation", "id", activity.getPackageName());
                CustomBottomNavigationView bar = activity.findViewById(resBar);
                if (bar != null) {
                    bar.setVisibility(View.GONE);
                }
            }

            // title
            if (activityInfo.labelRes != 0) {
                setTitleText(activity.getString(activityInfo.labelRes));
            } else { // remove title
                activity.getSupportActionBar().setTitle("");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean handleBackPressed() {
        return false;
    }

    public boolean handleHomeItem(MenuItem item) {
        // Only the home button is handled: it finishes the activity and consumes the item.
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * Seta o titulo com fonte customizada
     */
    public final void setTitleText(String titleText) {
        String fontName = activity.getString(R.string.fonte_titulo_actionbar);

        final String title;
        // A boolean resource decides whether the whole title is uppercased.
        if (activity.getResources().getBoolean(R.bool.capitalize_title_actionbar)) {
            title = titleText.toUpperCase();
        } else {
            title = titleText;
        }

        final SpannableString ss = new SpannableString(title);

        // TextUtils.isEmpty also covers a null font name; in either case the default typeface is
        // kept.
        if (!TextUtils.isEmpty(fontName)) {
            ss.setSpan(new CustomFontSpan(activity, fontName), 0, ss.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        activity.getSupportActionBar().setTitle(ss);
    }

}
