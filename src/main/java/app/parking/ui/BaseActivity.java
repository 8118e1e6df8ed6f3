/*
 * Shared base for the parking screens. It applies the app theme and window transition on creation,
 * sets up a toolbar whose up arrow closes the screen, and switches empty-list and no-internet
 * layouts by view id. Each alert helper builds a non-cancelable dialog with a single OK button and
 * stores it in the dialog field. onDestroy dismisses that dialog if it is still showing, so the
 * window is not left attached after the activity ends.
 */
package app.parking.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import androidx.appcompat.app.AlertDialog;

public class BaseActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Holds the most recent alert from the helpers below; each new alert replaces the reference,
     * so onDestroy dismisses only the last one.
     */
    public AlertDialog dialog;

    /**
     * Builds the dialog on the given activity rather than on this one, with a title chosen by the
     * caller and a fixed try-again message.
     */
    public final void showTryAgainAlert(PagarTicketNeposActivity activity, int titleId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleId);
        builder.setMessage(R.string.mb_erro_tente_novamente);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.mb_ok, null);
        dialog = builder.show();
    }

    public final void showEmptyText(int texto) {
        TextView emptyText = findViewById(R.id.lista_vazia_texto);
        if (emptyText != null) {
            emptyText.setText(texto);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The theme is set after super.onCreate but before subclasses call setContentView, so
        // their inflated layouts use MBAppTheme.
        setTheme(R.style.MBAppTheme);
        getWindow().getAttributes().windowAnimations = R.style.MBAppTheme_MBTransition;
    }

    @Override
    public void onDestroy() {
        Dialog current = dialog;
        if (current != null) {
            if (current.isShowing()) {
                dialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public final void setupToolbar(int titleId) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(titleId);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            Log.e("BaseActivity", "N\u00e3o foi possivel configurar a toolbar, pois ela est\u00e1 null");
        }
    }

    public final void hideEmptyList() {
        findViewById(R.id.lista_vazia_layout).setVisibility(View.GONE);
    }

    /**
     * A non-null, non-zero id names a content view to reveal while the no-internet layout is
     * hidden; showEmptyList passes null so that only the overlay is hidden.
     */
    public final void hideNoInternet(Integer confirmAction) {
        if (confirmAction != null && confirmAction.intValue() != 0) {
            findViewById(confirmAction).setVisibility(View.VISIBLE);
        }
        View semInternetView = findViewById(R.id.sem_internet_layout);
        if (semInternetView != null) {
            semInternetView.setVisibility(View.GONE);
        }
    }

    public final void showErrorAlert(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.mb_erro);
        AlertDialog.Builder params = builder;
        params.setMessage(msg);
        params.setCancelable(false);
        builder.setPositiveButton(R.string.mb_ok, null);
        dialog = builder.show();
    }

    /**
     * Hides the no-internet overlay first, then hides the optional content view and shows the
     * empty-list layout, so only one of these states is visible.
     */
    public final void showEmptyList(Integer confirmAction) {
        hideNoInternet(null);
        if (confirmAction != null && confirmAction.intValue() != 0) {
            findViewById(confirmAction).setVisibility(View.GONE);
        }
        findViewById(R.id.lista_vazia_layout).setVisibility(View.VISIBLE);
    }

    public final void showWarningAlert(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.mb_atencao);
        AlertDialog.Builder params = builder;
        params.setMessage(msg);
        params.setCancelable(false);
        builder.setPositiveButton(R.string.mb_ok, null);
        dialog = builder.show();
    }
}
