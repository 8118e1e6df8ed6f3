/*
 * When the attached dialog is cancelled, this stops ListarPromocoesEstacionamentoWPSActivity's
 * promocoesTask and clears the field. If no task is set, the cancel does nothing.
 */
package app.parking.ui;

import android.content.DialogInterface;

import br.com.ralratro.frameworkestacionamento.ListarPromocoesEstacionamentoWPSActivity;

public final class ListarPromocoesCancelListener implements DialogInterface.OnCancelListener {
    public final ListarPromocoesEstacionamentoWPSActivity activity;

    public ListarPromocoesCancelListener(final ListarPromocoesEstacionamentoWPSActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (this.activity.promocoesTask != null) {
            this.activity.promocoesTask.cancel(true);
            // Once set to null, a second cancel finds nothing to stop.
            this.activity.promocoesTask = null;
        }
    }
}
