/*
 * Action-bar setup for screens where the side drawer must stay shut. It makes the layout's
 * "toolbar" view the support action bar when present and locks any "drawer_layout" closed so the
 * user cannot swipe it open. The base setup then runs.
 */
package app.navigation2;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ui3.BaseActivity;

public final class LockedDrawerDelegate extends NavigationBase
{
    public LockedDrawerDelegate(BaseActivity activity)
    {
        super(activity);
    }

	@Override
	public final void setUpActionBar()
	{
        // Views are looked up by resource name at run time, and a layout without a toolbar or
        // drawer simply skips that step.
        final int toolbarId = this.activity.getResources().getIdentifier("toolbar", "id", this.activity.getPackageName());
        Toolbar toolbar = this.activity.findViewById(toolbarId);
        if (toolbar != null)
            this.activity.setSupportActionBar(toolbar);

        int drawerLayoutId = this.activity.getResources().getIdentifier("drawer_layout", "id", this.activity.getPackageName());
        DrawerLayout drawerLayout = this.activity.findViewById(drawerLayoutId);
        if (drawerLayout != null)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		// Runs after the toolbar is installed, so the base setup works on that action bar.
		super.setUpActionBar();
	}
}
