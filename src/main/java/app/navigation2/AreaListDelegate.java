/*
 * Sets up the action bar of a screen that navigates through a drop-down list of menu entries. It
 * makes the layout's "toolbar" the support action bar, runs the base setup and turns off the home
 * and up icons. It then builds a MainMenuController's entries and installs them as list
 * navigation, with the controller receiving the selection callbacks.
 */
package app.navigation2;

import android.util.Log;

import androidx.appcompat.app.ActionBar;

import br.com.ralratro.mobitsplaza.exceptions.AreaAtualNaoEscolhidaException;

import app.navigation.MainMenuController;
import app.navigation.MenuAdapter;
import app.ui3.BaseActivity;

import java.util.ArrayList;

public final class AreaListDelegate extends NavigationBase
{
    public AreaListDelegate(BaseActivity activity)
    {
        super(activity);
    }

	@Override
	public final void setUpActionBar()
	{
        // The drop-down lives in the action bar, so the screen's toolbar becomes it first, as in LockedDrawerDelegate.
        androidx.appcompat.widget.Toolbar toolbar = this.activity.findViewById(this.activity.getResources().getIdentifier("toolbar", "id", this.activity.getPackageName()));
        if (toolbar != null)
            this.activity.setSupportActionBar(toolbar);
		super.setUpActionBar();

		this.activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
		this.activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        MainMenuController refNavLateral = new MainMenuController(this.activity, this.activity.getClass());
        // Starts from an empty list so buildMenuItems fills a fresh one.
        refNavLateral.menuItems = new ArrayList<>();
        try
        {
            refNavLateral.buildMenuItems();
        }
        catch (AreaAtualNaoEscolhidaException e)
        {
            Log.e(MainMenuController.class.getSimpleName(),
                    "Voce deve escolher uma area atual da aplicacao antes de chamar o metodo onCreate de BPSListActivity.");
            e.printStackTrace();
        }
        refNavLateral.menuCallbacks = new MenuAdapter(refNavLateral.activity.getApplicationContext(), refNavLateral.menuItems);
        refNavLateral.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        refNavLateral.actionBar.setListNavigationCallbacks(refNavLateral.menuCallbacks, refNavLateral);
	}
}
