/*
 * Dialog button listener on the partners screen that logs the account out through AccountPrefs
 * when built with deletar true and otherwise does nothing.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ParceirosActivity;

import app.navigation.AccountPrefs;

public final
class PartnerDialogListener implements DialogInterface.OnClickListener {

    public final ParceirosActivity activity;

    public final boolean deletar;

    public PartnerDialogListener(ParceirosActivity activity, boolean deletar) {
        this.activity = activity;
        this.deletar = deletar;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (deletar) {
            AccountPrefs.logout(activity);
        }
    }
}
