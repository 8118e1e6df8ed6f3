/*
 * On dialog cancel, stops the performances list activity's loader request and clears the
 * reference.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ListarEspetaculosActivity;

public final
class EspetaculosCancelListener implements DialogInterface.OnCancelListener {

    public final ListarEspetaculosActivity activity;

    public EspetaculosCancelListener(ListarEspetaculosActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Assumes loader is non-null whenever the dialog is cancelled.
        activity.loader.cancelRequest();
        activity.loader = null;
    }
}
