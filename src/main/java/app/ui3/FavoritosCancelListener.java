/*
 * On dialog cancel, stops the favorites list activity's loader request when present and nulls the
 * field, so a repeated cancel finds nothing to stop.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ListarFavoritosActivity;

public final
class FavoritosCancelListener implements DialogInterface.OnCancelListener {

    public final ListarFavoritosActivity activity;

    public FavoritosCancelListener(ListarFavoritosActivity activity) {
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
