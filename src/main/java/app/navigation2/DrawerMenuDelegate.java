/*
 * Adds an action-bar button that opens and closes the side drawer, using the drawer layout and
 * navigation view held by DrawerNavigationHelper. prepareMenu inflates the button unless
 * hideMenuButton is set. handleHomeItem toggles the drawer on that button and passes any other
 * item to the parent class.
 */
package app.navigation2;

import android.view.Menu;
import android.view.MenuItem;

import androidx.drawerlayout.widget.DrawerLayout;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.ui3.BaseActivity;

public final class DrawerMenuDelegate extends DrawerNavigationHelper
{
    // Hides the drawer button of the action bar; no screen sets it, so the button is shown.
    public boolean hideMenuButton;

    public DrawerMenuDelegate(BaseActivity activity)
    {
        super(activity);
    }

    @Override
    public final void prepareMenu(Menu menu)
    {
        if (!this.hideMenuButton)
            this.activity.getMenuInflater().inflate(R.menu.menu_bt_menu_lateral, menu);
    }

    @Override
    public final boolean handleHomeItem(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_bt_menu_lateral)
        {
            // toggles the side drawer
            if (this.drawerLayout.isDrawerOpen(this.navigationView))
                this.drawerLayout.closeDrawer(this.navigationView);
            else
                this.drawerLayout.openDrawer(this.navigationView);
            // Returning true marks the tap as handled, so it is not passed on to the parent's
            // handling.
            return true;
        }
        else
            return super.handleHomeItem(item);
    }
}
