/*
 * Gives a screen an up arrow instead of a drawer. It installs the layout's toolbar, locks any
 * drawer closed, runs the base setup and turns on home-as-up. The up arrow always leads to the
 * manifest's parent activity, and the back key does too on screens marked first-level. The parent
 * is launched with CLEAR_TOP and SINGLE_TOP, and the current screen is finished.
 */
package app.navigation2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ui3.BaseActivity;

public final class UpNavigationDelegate extends NavigationBase
{
    public UpNavigationDelegate(BaseActivity activity)
    {
        super(activity);
    }

	@Override
	public final void setUpActionBar()
	{
        int toolbarId = this.activity.getResources().getIdentifier("toolbar", "id", this.activity.getPackageName());
        Toolbar toolbar = this.activity.findViewById(toolbarId);
        if (toolbar != null)
            this.activity.setSupportActionBar(toolbar);

        int drawerLayoutId = this.activity.getResources().getIdentifier("drawer_layout", "id", this.activity.getPackageName());
        DrawerLayout drawerLayout = this.activity.findViewById(drawerLayoutId);
        if (drawerLayout != null)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        super.setUpActionBar();
		this.activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
	}

    @Override
    public final boolean handleBackPressed()
    {
        // first-level screens are flagged in the activity's manifest meta-data
        boolean firstLevelScreen;
        // Any failure counts as not first-level, for example a null metaData bundle when the
        // activity declares no meta-data.
        try
        {
            firstLevelScreen = this.activity.getPackageManager()
                    .getActivityInfo(this.activity.getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES)
                    .metaData.getBoolean("TELA_DE_PRIMEIRO_NIVEL");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            firstLevelScreen = false;
        }

        // Returning false tells the caller the back press was not handled here.
        if (firstLevelScreen)
        {
            Intent intent = this.activity.getParentActivityIntent();
            // CLEAR_TOP with SINGLE_TOP removes the screens above an existing parent instance and
            // reuses it instead of creating a new one; the extra marks the intent as up
            // navigation.
            if (intent != null)
            {
                intent = this.activity.getParentActivityIntent();
                intent.putExtra("flag_navigate_parent_intent", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.activity.startActivity(intent);
            }
            // The screen is finished even when no parent is declared, so back still leaves it.
            this.activity.finish();
            return true;
        }
        else
            return false;
    }

    @Override
    public final boolean handleHomeItem(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Same parent launch as the first-level back press, but applied on every screen using
            // this delegate.
            if (this.activity.getParentActivityIntent() != null)
            {
                Intent intent = this.activity.getParentActivityIntent();
                intent.putExtra("flag_navigate_parent_intent", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.activity.startActivity(intent);
            }
            this.activity.finish();
            return true;
        }
        else
            return super.handleHomeItem(item);
    }
}
