/*
 * On confirmation, shows a spinner on ExcluirContaActivity, logs the start of account deletion to
 * analytics, and starts a DeleteAccountRequest carrying the stored session cookie.
 */
package app.ui3;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.api.request.DeleteAccountRequest;
import app.navigation.AccountPrefs;
import br.com.ralratro.mobitsplaza.ExcluirContaActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class DeleteAccountClickListener implements DialogInterface.OnClickListener {
    public final ExcluirContaActivity activity;
    public DeleteAccountClickListener(ExcluirContaActivity excluirContaActivity) {
        this.activity = excluirContaActivity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ExcluirContaActivity excluirContaActivity = this.activity;
        // The dialog is kept in an activity field, so code outside this listener can dismiss it
        // when the request ends.
        excluirContaActivity.progressDialog = ProgressDialog.show(excluirContaActivity, null, excluirContaActivity.getString(R.string.carregando), true);
        Bundle bundle = new Bundle();
        bundle.putString("categoria", excluirContaActivity.truncateText(excluirContaActivity.getString(R.string.ga_conta_shopping)));
        excluirContaActivity.analytics.logEvent("excluir_conta_iniciado", bundle);
        // The request is stored on the activity before start, so the activity holds the running
        // request.
        excluirContaActivity.contaController = new DeleteAccountRequest(excluirContaActivity, AccountPrefs.getCookie(excluirContaActivity));
        excluirContaActivity.contaController.start();
    }
}
