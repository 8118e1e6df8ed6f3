/*
 * Drives a token request that opens an item in a browser. openItem logs the view and either sends
 * the user to the account screen or calls startRequest, which shows a blocking progress dialog and
 * starts a LinkcTokenRequest with this object as its listener. The two callbacks close that
 * dialog, then either open the returned URL or show an error alert. Subclasses supply the URL,
 * item name, browser title, the readiness check and the redirect hooks. The progress field is set
 * only in startRequest, so both callbacks depend on it having run first.
 */
package app.parking.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.api.request.ApiTask;
import app.api.request.LinkcTokenRequest;
import app.api.request.RequestListener;
import app.model2.Customer;
import app.navigation.AccountPrefs;
import app.navigation.ScreenFactory;
import app.ui3.BaseActivity;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.HashMap;

public abstract class ConexaoRequestHandler implements RequestListener {
    public final BaseActivity activity;
    public final int requestCode;
    /**
     * Null until startRequest runs, and replaced on each call.
     */
    public ProgressDialog progress;

    public ConexaoRequestHandler(final BaseActivity activity, final int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void conexaoRetornouComErro(final ApiTask result) {
        if (this.progress.isShowing()) {
            this.progress.dismiss();
        }

        // Errors from any other task type only close the progress dialog, with no alert.
        if (!(result instanceof LinkcTokenRequest)) {
            return;
        }

        int errorCode = result.error.getCode();
        // Code -401 makes the OK button log the user out through ErrorDialogClickListener, while
        // any other code just closes the alert.
        boolean shouldExit = errorCode == -401;
        String errorMessage = result.error.getMessage();

        // -428: the sharing was revoked
        if (result.error.getCode() == -428) {
            // For this code the error carries a Customer, which is saved when present, and the
            // server message is swapped for a fixed string.
            Customer customer = (Customer) result.error.data;
            if (customer != null) {
                customer.save(this.activity);
            }

            errorMessage = this.activity.getString(R.string.erro_compartilhamento_revogado);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(R.string.actionbar_aviso);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(R.string.ok, new ErrorDialogClickListener(this, shouldExit));
        // The alert can't be cancelled, so the user must press OK, which is the only way the
        // logout runs.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public abstract void prepareRedirectExtras();

    public abstract boolean isReady();

    public abstract String getItemName();

    public abstract String getBrowserTitle();

    public abstract void prepareLoginRedirect();

    public abstract String getRequestUrl();

    public final void openItem() {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", activity.getString(R.string.ga_redirecionamento));
        bundle.putString("item_nome", this.getItemName());
        activity.analytics.logEvent("ver_item", bundle);
        // Without a session cookie the user is sent to the account screen first
        if (AccountPrefs.getCookie(this.activity).equals("") || !this.isReady()) {
            // A subclass reporting not ready also takes this branch. prepareLoginRedirect runs
            // before the intent is built and prepareRedirectExtras after it, and neither receives
            // the intent. The result comes back to the activity under requestCode.
            Context applicationContext = this.activity.getApplicationContext();
            ScreenFactory screenFactory = RalratroPlazaApplication.screenFactory;
            this.prepareLoginRedirect();

            // The class comes from an instance the screen factory builds, so the factory decides
            // which account screen opens.
            Class<?> cls = screenFactory.
                                     createActivity(CadastrarContaActivity.class)
                                    .getClass();
            Intent intent = new Intent(applicationContext, cls);
            this.prepareRedirectExtras();

            intent.putExtra("index_tela", 102);
            activity.startActivityForResult(intent, this.requestCode);
        } else {
            // On the logged-in path the request gets event id 0.
            this.startRequest(0L);
        }
    }

    @Override
    public final void conexaoRetornouComSucesso(final ApiTask result) {
        if (this.progress.isShowing()) {
            this.progress.dismiss();
        }

        // The task result is cast to a TokenResponse. A mode equal to "browser" goes to openUrl,
        // and any other value opens the in-app site titled by getBrowserTitle. The mini_browser
        // entry records which branch ran.
        LinkcTokenRequest.TokenResponse response = (LinkcTokenRequest.TokenResponse) result.getResult();
        Bundle bundle = new Bundle();
        bundle.putString("categoria", activity.getString(R.string.ga_redirecionamento));
        bundle.putString("item_nome", this.getItemName());

        if (response.mode.equals("browser")) {
            bundle.putString("mini_browser", activity.getString(R.string.ga_sucesso_sim));
            activity.openUrl(response.url);
        } else {
            bundle.putString("mini_browser", activity.getString(R.string.ga_sucesso_nao));
            activity.openInternalSite(response.url, this.getBrowserTitle());
        }

        activity.analytics.logEvent("abrir_navegador", bundle);

        // A client returned with the token is saved after the page is opened.
        if (response.client != null) {
            response.client.save(this.activity);
        }
    }

    public final void startRequest(final long eventId) {
        // The dialog is indeterminate and can't be cancelled, and it is kept in the field so
        // either callback can dismiss it.
        this.progress = ProgressDialog.show(this.activity, null, this.activity.getString(R.string.carregando), true);
        progress.setCancelable(false);

        String url = this.getRequestUrl();
        // The request takes this handler as its listener so the results come back to the two
        // callbacks. It also takes the stored cookie, the subclass URL, the event id and an empty
        // map.
        LinkcTokenRequest request = new LinkcTokenRequest(this,
                AccountPrefs.getCookie(this.activity),
                url, eventId, new HashMap<>());
        request.start();
    }
}
