/*
 * Maps a dialog's cancellation to one of three pending requests chosen by the kind value. Case 0
 * cancels the ticket fragment's ticket query, case 1 the film screen's film request, and any other
 * kind the coupon screen's issue request. The target is held as a plain Object and cast in each
 * case, so the kind and target must be passed as a matching pair.
 */
package app.parking.ui;

import android.content.DialogInterface;

import app.api.request.ApiTask;
import br.com.ralratro.mobitsplaza.FilmeActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;

public final class CancelDispatcher implements DialogInterface.OnCancelListener {

    public final int kind;

    public final Object target;


    public CancelDispatcher(final int i, final Object obj) {
        this.kind = i;
        this.target = obj;
    }


    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // kind selects which owner of the cancelled dialog is handled
        switch (this.kind) {
            case 0:
                ((TicketFragment) this.target).ticketQueryTask.cancel(true);
                return;

            case 1:
                FilmeActivity filmeActivity = (FilmeActivity) this.target;
                ApiTask apiTask = filmeActivity.requisicaoFilme;
                if (apiTask != null) {
                    apiTask.cancelRequest();
                    // Clearing the reference means a repeated cancel finds null and skips the
                    // request.
                    filmeActivity.requisicaoFilme = null;
                }
                return;
            default:
                VerCupomActivity verCupomActivity = (VerCupomActivity) this.target;
                ApiTask apiTask2 = verCupomActivity.emitirCupomRequest;
                if (apiTask2 != null) {
                    apiTask2.cancelRequest();
                    verCupomActivity.emitirCupomRequest = null;
                }
                return;
        }
    }

}
