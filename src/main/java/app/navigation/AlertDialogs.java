/*
 * Shows a modal error alert with the fixed error title, the given message resource and an OK
 * button whose null listener only dismisses it.
 */
package app.navigation;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class AlertDialogs {
    public static void showErrorDialog(Activity activity, int messageResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.titulo_alerta_erro);
        builder.setMessage(messageResId);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }
}
