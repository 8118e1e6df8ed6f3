/*
 * On dialog cancel, stops the events list activity's pending loader request, if one exists, and
 * drops the reference so it is not cancelled twice.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ListarEventosActivity;

public final
class EventosCancelListener implements DialogInterface.OnCancelListener {

    public final ListarEventosActivity activity;

    public EventosCancelListener(ListarEventosActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.loader != null) {
            this.activity.loader.cancelRequest();
            this.activity.loader = null;
        }
    }
}
