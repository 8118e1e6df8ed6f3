/*
 * Click handler on a MenuActivity view that sends the user to the account screen or to sign-up,
 * depending on the login state stored in AccountPrefs. It uses startActivityForResult, so
 * MenuActivity can tell which screen returned by its request code.
 */
package app.ui3;

import android.content.Intent;
import android.view.View;

import app.navigation.AccountPrefs;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.MenuActivity;
import br.com.ralratro.mobitsplaza.MinhaContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

public final class AccountMenuClickListener implements View.OnClickListener {
    public final MenuActivity activity;
    public AccountMenuClickListener(MenuActivity menuActivity) {
        this.activity = menuActivity;
    }
    @Override
    public void onClick(View view) {
        MenuActivity menuActivity = this.activity;
        // Logged-in users open their account screen with request code 2, others open sign-up with
        // code 1. screenFactory.resolve supplies the activity class.
        if (AccountPrefs.isLoggedIn(menuActivity)) {
            // The intent targets the runtime class of the object that screenFactory.createActivity
            // returns for MinhaContaActivity.class, which may be a subclass rather than the class
            // passed in.
            menuActivity.startActivityForResult(new Intent(menuActivity.getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(MinhaContaActivity.class).getClass()), 2);
        } else {
            // Sign-up is resolved the same way, and its request code differs from the account
            // screen's.
            menuActivity.startActivityForResult(new Intent(menuActivity.getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(CadastrarContaActivity.class).getClass()), 1);
        }
    }
}
