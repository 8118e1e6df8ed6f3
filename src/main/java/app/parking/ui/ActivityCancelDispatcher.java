/*
 * Routes a dialog's cancellation to one of three owners picked by the kind value fixed at
 * construction. Case 0 stops the ticket fragment's plate query, case 1 cancels the coupon lookup
 * request, and any other kind cancels the loading dialog. The target is stored only as a
 * context-menu listener and each case casts it, so a kind paired with the wrong target throws a
 * ClassCastException.
 */
package app.parking.ui;

import android.content.DialogInterface;
import android.view.View;

import app.api.request.ApiTask;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import com.google.android.gms.common.internal.Preconditions;
import br.com.ralratro.mbleitornf.LoadingDialog;

public final class ActivityCancelDispatcher implements DialogInterface.OnCancelListener {

    public final int kind;

    public final View.OnCreateContextMenuListener target;


    public ActivityCancelDispatcher(final View.OnCreateContextMenuListener listener, final int i) {
        this.kind = i;
        this.target = listener;
    }


    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // kind selects which owner of the cancelled dialog is handled
        switch (this.kind) {
            case 0:
                TicketFragment ticketFragment = (TicketFragment) this.target;
                ticketFragment.plateQueryTask.cancel(true);
                return;

            case 1:
                VerCupomActivity verCupomActivity = (VerCupomActivity) this.target;
                ApiTask apiTask = verCupomActivity.buscarCupomRequest;
                if (apiTask != null) {
                    apiTask.cancelRequest();
                    // Setting the field to null after cancelling means a later cancel finds null,
                    // and the check above then makes that cancel do nothing.
                    verCupomActivity.buscarCupomRequest = null;
                }
                return;
            default:
                LoadingDialog loadingDialog = (LoadingDialog) this.target;
                Preconditions.checkNotNull("this$0", loadingDialog);
                loadingDialog.cancel();
                return;
        }
    }

}
