/*
 * On dialog cancel, cancels the films list activity's loader request if there is one and sets the
 * field to null afterwards.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ListarFilmesActivity;

public final
class FilmesCancelListener implements DialogInterface.OnCancelListener {

    public final ListarFilmesActivity activity;

    public FilmesCancelListener(ListarFilmesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.loader != null) {
            activity.loader.cancelRequest();
            activity.loader = null;
        }
    }
}
