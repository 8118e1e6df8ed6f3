/*
 * Runs the revocation of a partner authorization once the user confirms: shows a blocking progress
 * dialog, logs the start event and starts a term-revoke request that is kept on the partner
 * activity.
 */
package app.ui3;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import br.com.ralratro.mobitsplaza.ParceirosActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.api.request.TermRevokeRequest;
import app.navigation.AccountPrefs;

public final
class DeletePartnerListener implements DialogInterface.OnClickListener {

    public final ParceirosActivity activity;

    public final String nome;
    public final String codigo;

    public DeletePartnerListener(ParceirosActivity activity, String nome, String codigo) {
        this.activity = activity;
        this.nome = nome;
        this.codigo = codigo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ProgressDialog progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.carregando), true);
        activity.progressDialog = progressDialog;
        // Not cancelable, so back or an outside touch cannot close the spinner while the request
        // runs.
        progressDialog.setCancelable(false);

        // The lowercased name serves both as the analytics item type and as the request's type
        // argument, e.g. "ABC" becomes "abc".
        String tipo = nome.toLowerCase();

        Bundle data = new Bundle();
        data.putString("categoria", activity.truncateText(activity.getString(R.string.ga_parceiro)));
        data.putString("item_tipo", activity.truncateText(tipo));
        activity.analytics.logEvent("excluir_item_iniciado", data);

        TermRevokeRequest revokeRequest = new TermRevokeRequest(activity, AccountPrefs.getCookie(activity), codigo, System.currentTimeMillis(), tipo);
        activity.pendingRequest = revokeRequest;
        revokeRequest.start();
    }
}
