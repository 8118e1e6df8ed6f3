/*
 * When its dialog is cancelled, it finishes the whole ExtratoFidelidadeActivity, not just the
 * dialog.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ExtratoFidelidadeActivity;

public final class ExtratoCancelListener implements DialogInterface.OnCancelListener {
    public final ExtratoFidelidadeActivity activity;
    public ExtratoCancelListener(ExtratoFidelidadeActivity extratoFidelidadeActivity) {
        this.activity = extratoFidelidadeActivity;
    }
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
