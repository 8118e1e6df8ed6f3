package br.com.ralratro.mbleitornf;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

/**
 * Base of the screens of the invoice (NF-e) reader module.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Shows a warning that can only be closed by its button, which then calls the listener.
     */
    public void showAlert(Activity activity, @StringRes int message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.mbl_titulo_atencao);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.mbl_entendi, listener);
        builder.show();
    }
}
