/*
 * On click, opens the account screen when AccountPrefs reports a logged-in user, otherwise the
 * account-creation screen, each through the application's screenFactory, with request codes 2 and
 * 1 so onActivityResult can tell them apart. The current screen is then finished unless it is a
 * DestaquesActivity.
 */
package app.navigation2;

import android.content.Intent;
import android.view.View;

import app.navigation.AccountPrefs;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.MinhaContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

public final class AccountClickListener implements View.OnClickListener
{
    public final DrawerNavigationHelper delegate;

    public AccountClickListener(DrawerNavigationHelper delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public final void onClick(View v)
    {
        // The Intent takes its class from the object the factory creates, so the factory decides
        // which concrete activity is launched.
        if (AccountPrefs.isLoggedIn(this.delegate.activity))
            this.delegate.activity.startActivityForResult(new Intent(this.delegate.activity.getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(MinhaContaActivity.class).getClass()), 2);
        else
            this.delegate.activity.startActivityForResult(new Intent(this.delegate.activity.getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(CadastrarContaActivity.class).getClass()), 1);

        // Every screen except DestaquesActivity is closed, so only that one stays beneath the
        // opened account screen.
        if (!(this.delegate.activity instanceof DestaquesActivity))
            this.delegate.activity.finish();
    }
}
