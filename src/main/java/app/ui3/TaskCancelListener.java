/*
 * Cancelling its dialog cancels the statement request held by ExtratoEstacionamentoActivity and
 * clears the field, so the activity treats the request as gone. Nothing happens if no request is
 * pending.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ExtratoEstacionamentoActivity;

public final class TaskCancelListener implements DialogInterface.OnCancelListener {
    public final ExtratoEstacionamentoActivity activity;

    public TaskCancelListener(ExtratoEstacionamentoActivity extratoEstacionamentoActivity) {
        this.activity = extratoEstacionamentoActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        ExtratoEstacionamentoActivity extratoEstacionamentoActivity = this.activity;
        if (extratoEstacionamentoActivity.extratoRequest != null) {
            extratoEstacionamentoActivity.extratoRequest.cancelRequest();
            extratoEstacionamentoActivity.extratoRequest = null;
        }
    }
}
