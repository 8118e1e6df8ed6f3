/*
 * Cancelling its dialog stops ExtratoLinkcActivity's pending statement request, if there is one.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ExtratoLinkcActivity;

public final class ExtratoLinkcCancelListener implements DialogInterface.OnCancelListener {
    public final ExtratoLinkcActivity activity;

    public ExtratoLinkcCancelListener(ExtratoLinkcActivity extratoLinkcActivity) {
        this.activity = extratoLinkcActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        ExtratoLinkcActivity extratoLinkcActivity = this.activity;
        if (extratoLinkcActivity.requisicaoExtrato != null) {
            extratoLinkcActivity.requisicaoExtrato.cancelRequest();
            // Clearing the field after cancelRequest marks that no request is running, so a second
            // cancel does nothing.
            extratoLinkcActivity.requisicaoExtrato = null;
        }
    }
}
