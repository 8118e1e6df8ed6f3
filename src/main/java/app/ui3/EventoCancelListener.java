/*
 * Cancel listener for an EventoActivity dialog: when the dialog is cancelled, it stops the
 * activity's pending conexaoEvento request, if there is one, and sets the field to null so this
 * listener never cancels the same request twice.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.EventoActivity;

public final class EventoCancelListener implements DialogInterface.OnCancelListener {
    public final EventoActivity activity;

    public EventoCancelListener(final EventoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (this.activity.conexaoEvento != null) {
            this.activity.conexaoEvento.cancelRequest();
            this.activity.conexaoEvento = null;
        }
    }
}
