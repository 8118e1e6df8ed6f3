/*
 * Screen that fetches the shopping centre's details and shows them in a ShoppingFragment.
 * loadShopping opens a cancelable progress dialog and starts a MultiModeRequest whose listener is
 * this activity. The results come back through conexaoRetornouComSucesso or
 * conexaoRetornouComErro, which dismiss the dialog and then either swap in the fragment or show an
 * error. The fields progresso and connectionTask link these steps, and onCreate calls
 * loadShopping, so both fields are set before the callbacks or onDestroy read them. The click
 * handlers read a value from the tapped view's tag, log an analytics event and pass the value to
 * intentHelper or openUrl.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.MultiModeRequest;
import app.api.request.RequestListener;
import app.model2.ShopDetails;
import app.navigation.AccountPrefs;
import app.ui3.BaseActivity;
import app.ui3.ShoppingCancelListener;
import app.analytics.Analytics;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class ShoppingActivity extends BaseActivity implements RequestListener {
    public ProgressDialog progresso;
    public ArrayList<ShopDetails> listaShopping;
    public MultiModeRequest connectionTask;

    /**
     * The address is the tapped view's tag converted with toString, so the view must carry a
     * non-null tag. Subject and body are passed as empty strings.
     */
    public void enviarEmail(View v) {
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_shopping)));
        params.putString("aplicativo", truncateText(getString(R.string.ga_email)));
        analytics.logEvent("abrir_aplicativo", params);
        String email = v.getTag().toString();
        intentHelper.sendEmail(email, "", "");
    }

    public void irParaMapa(View v) {
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_shopping)));
        params.putString("aplicativo", truncateText(getString(R.string.ga_mapa)));
        analytics.logEvent("abrir_aplicativo", params);
        // The coordinates come from string resources, not from the view. Double.parseDouble throws
        // NumberFormatException if either resource is not a number.
        double coordenadasX = Double.parseDouble(getResources()
                .getString(R.string.latitude_shopping));
        double coordenadasY = Double.parseDouble(getResources()
                .getString(R.string.longitude_shopping));
        // The tag is used only as the map label; a tag that is not a String throws
        // ClassCastException here.
        String labelMapa = (String) v.getTag();
        intentHelper.openMap(coordenadasX, coordenadasY, labelMapa);
    }

    /**
     * Only a String tag is acted on. The site opens in the browser, and the
     * event is logged with the ga_sucesso_nao value under "mini_browser".
     */
    public void irParaSite(View v) {
        if (v.getTag() instanceof String) {
            Bundle params = new Bundle();
            params.putString("categoria", truncateText(getString(R.string.ga_shopping)));
            params.putString("mini_browser", truncateText(getString(R.string.ga_sucesso_nao)));
            analytics.logEvent("abrir_navegador", params);
            String site = (String) v.getTag();
            openUrl(site);
        }
    }

    public void ligar(View v) {
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_shopping)));
        params.putString("aplicativo", truncateText(getString(R.string.ga_telefone)));
        analytics.logEvent("abrir_aplicativo", params);
        // The number is the tag's toString, passed to dialPhone unchanged; a view without a tag
        // throws NullPointerException.
        String phoneNumber = v.getTag().toString();
        intentHelper.dialPhone(phoneNumber);
    }

    /**
     * Inicia a requisição para carregar os dados do shopping
     */
    public final void loadShopping() {
        // Called on the same container id that conexaoRetornouComErro passes to showNoInternet, so
        // a reload from the refresh item first undoes that state.
        hideNoInternet(R.id.shopping_principal_frag);
        // The final true makes the dialog indeterminate, with no percentage shown.
        progresso = ProgressDialog.show(this, null, getString(R.string.carregando), true);
        progresso.setCancelable(true);
        // Cancelling the dialog with Back is handed to ShoppingCancelListener, which receives this
        // activity.
        progresso.setOnCancelListener(new ShoppingCancelListener(this));
        // The request is built with the stored cookie and the mode value 2. Each call replaces
        // both connectionTask and progresso with new objects.
        connectionTask = new MultiModeRequest(this, AccountPrefs.getCookie(this), 2);
        connectionTask.start();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping);
        // Loading starts only after setContentView, because the success callback places the
        // fragment into a container from this layout.
        loadShopping();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Two menu resources are inflated into the same menu: share first, then refresh.
        inflater.inflate(R.menu.menu_bt_compartilhar, menu);
        inflater.inflate(R.menu.menu_bt_atualizar, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        // The pending request is cancelled and its reference cleared. A dialog still on screen is
        // then dismissed before the activity is torn down.
        if (connectionTask != null) {
            connectionTask.cancelRequest();
            connectionTask = null;
        }
        if (progresso.isShowing()) {
            progresso.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bt_compartilhar) {
            Bundle params = new Bundle();
            params.putString("categoria", truncateText(getString(R.string.ga_shopping)));
            params.putString("meio", truncateText(getString(R.string.ga_sistema)));
            analytics.logEvent("compartilhar", params);
            // The message is the resource text, a newline, then url_google_play formatted with
            // this package name. For a package "a.b", the link is that format with "a.b" filled
            // in.
            String sharingAux = this.getResources().getString(R.string.mensagem_compartilhar_shopping);
            sharingAux += "\n"
                    + getString(R.string.url_google_play, getPackageName());
            String shoppingName = this.getResources().
                    getString(R.string.nome_extenso_shopping);
            intentHelper.shareText(shoppingName, sharingAux);
            return true;
        }
        if (item.getItemId() == R.id.menu_bt_atualizar) {
            Bundle params = new Bundle();
            params.putString("categoria", truncateText(getString(R.string.ga_shopping)));
            analytics.logEvent("recarregar_dados", params);
            // Refresh reruns the whole load, opening a new dialog and a new request.
            loadShopping();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void irParaDetalheServicos(View v) {
        // The factory returns an activity instance, but only its runtime class is used, so the
        // Intent targets whichever subclass the factory picks.
        startActivity(new Intent(this, RalratroPlazaApplication.screenFactory.createActivity(ListarServicosDoShoppingActivity.class).getClass()));
    }

    @Override
    public final void conexaoRetornouComSucesso(ApiTask task) {
        // The list is read from connectionTask rather than the task parameter. The raw cast does
        // not check element types at runtime.
        listaShopping = (ArrayList) connectionTask.result;
        // A null result is treated as an unexpected error even though the request reported
        // success.
        if (listaShopping == null) {
            if (progresso.isShowing()) {
                progresso.dismiss();
            }
            Snackbar bar = Snackbar.make(
                    findViewById(R.id.shopping_layout),
                    R.string.erro_conexao_inesperado, Snackbar.LENGTH_SHORT)
                    .addCallback(new Snackbar.Callback() {

                        @Override
                        public final void onDismissed(Snackbar e, int actionId) {
                            // Event 1 is Snackbar's DISMISS_EVENT_ACTION, which keeps the screen
                            // open. Any other dismissal, such as the short timeout, finishes the
                            // activity.
                            switch (actionId) {
                                case 1:
                                    break;
                                default:
                                    finish();
                            }
                        }
                    });
            bar.show();

        } else {
            // The list goes under the key "shopping", which ShoppingFragment.onCreateView reads
            // back.
            Fragment fragment = (ShoppingFragment) RalratroPlazaApplication.screenFactory.createFragment(ShoppingFragment.class);
            Bundle args = new Bundle();
            args.putParcelableArrayList("shopping", listaShopping);
            fragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace, not add, so a reload swaps out the fragment from the previous load.
            transaction.replace(R.id.shopping_principal_frag, fragment);
            transaction.commit();
        }

        // This covers the success path. On the null path the dialog is already dismissed, and the
        // isShowing check stops a second dismiss.
        if (progresso.isShowing()) {
            progresso.dismiss();
        }
    }

    @Override
    public final void conexaoRetornouComErro(ApiTask task) {
        if (progresso.isShowing()) {
            progresso.dismiss();
        }

        // Codes -1000 and -1002 show the no-internet view over the container. Any other code shows
        // a long snackbar, and the activity stays open, unlike the null-result path.
        switch (task.error.getCode()) {
            case -1000:
            case -1002:
                showNoInternet(R.id.shopping_principal_frag);
                break;
            default:
                Snackbar.make(
                        findViewById(R.id.shopping_layout), R.string.erro_carregar_shopping,
                        Snackbar.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A screen view is recorded on every resume, under the same ga_shopping text that is used
        // as the event category.
        Analytics.trackScreen(this,
                getApplication().getString(R.string.ga_shopping));
    }
}
