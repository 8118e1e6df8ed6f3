/*
 * Shows the details of one espetaculo in EspetaculoFragment. The caller passes the espetaculo as a
 * parcelable; when "veioDeDeep" is true, the full record is first fetched by its key with
 * ShowByKeyRequest behind a non-cancelable dialog, and the success callback replaces the field and
 * builds the fragment. Otherwise the fragment is built at once from the passed object. The
 * fragment calls back through FuncoesEspetaculoListener to open ticket links, and the share menu
 * item is forwarded to it.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.RequestListener;
import app.api.request.ShowByKeyRequest;
import app.model2.Espetaculo;
import app.navigation.AccountPrefs;
import app.ui3.BaseActivity;
import app.ui3.EspetaculoCancelListener;
import app.ui3.SwitchDialogListener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public class EspetaculoActivity extends BaseActivity
        implements EspetaculoFragment.FuncoesEspetaculoListener, RequestListener {

    /**
     * Code passed to SwitchDialogListener when the espetaculo cannot be fetched.
     */
    public static final int CODIGO_INICIAL = 0;
    public Espetaculo espetaculo;
    /**
     * Read from the "veioDeDeep" extra, false when absent; it decides whether the espetaculo is
     * fetched from the server or used as passed.
     */
    public boolean veioDeDeepLink;
    public ShowByKeyRequest espetaculoRequest;
    public ProgressDialog progressDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.espetaculo);

        Intent intent = getIntent();
        if(intent != null) {
            // On the deep-link path only the key of this object is used, so the extra must at
            // least carry a key.
            this.espetaculo = intent.getParcelableExtra("espetaculo");
            this.veioDeDeepLink = intent.getBooleanExtra("veioDeDeep", false);
        }

        if(veioDeDeepLink) {
            if(veioDeDeepLink) {
                // Looks the espetaculo up by its key, sending the stored account cookie.
                espetaculoRequest = new ShowByKeyRequest(this, AccountPrefs.getCookie(this), espetaculo.key);
                progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
                progressDialog.setCancelable(false);
                progressDialog.setOnCancelListener(new EspetaculoCancelListener(this));
                espetaculoRequest.start();
            }
        } else {
            showDetalhesFragment();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bt_compartilhar, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sharing is done by the fragment in espetaculos_detalhes_frag; before that fragment is
        // added, for example while the deep-link fetch is pending, nothing happens but the item
        // still counts as handled.
        if (id == R.id.menu_bt_compartilhar) {
            final EspetaculoFragment espetaculoFragment =
                    (EspetaculoFragment) getSupportFragmentManager().
                            findFragmentById(R.id.espetaculos_detalhes_frag);

            if (espetaculoFragment != null) {
                espetaculoFragment.compartilhar();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onBackPressed()
    {
        // Back always reports RESULT_OK to the caller.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Cancels a pending fetch so it does not report back to a destroyed activity, and
        // dismisses its dialog.
        if (espetaculoRequest != null) {
            espetaculoRequest.cancelRequest();
            espetaculoRequest = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final void abrirIngressoTeatroPontoCom() {
        // Logs the opening as outside the mini browser, then opens the fixed ticket URL from
        // resources.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_espetaculo)));
        bundle.putString("mini_browser", truncateText(getString(R.string.ga_sucesso_nao)));
        bundle.putString("item_nome", truncateText(espetaculo.name));
        analytics.logEvent("abrir_navegador", bundle);
        String url = getResources().getString(R.string.url_ingresso_teatro_ponto_com);
        openUrl(url);
    }

    @Override
    public final void abrirLinkIngresso(String url) {
        // The URL comes from the fragment; it is logged with the espetaculo name and opened
        // through intentHelper.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncateText(getString(R.string.ga_espetaculo)));
        bundle.putString("url", truncateText(url));
        bundle.putString("mini_browser", truncateText(getString(R.string.ga_sucesso_nao)));
        bundle.putString("item_nome", truncateText(espetaculo.name));
        analytics.logEvent("abrir_navegador", bundle);
        intentHelper.openUrl(url);
    }

    public final void showDetalhesFragment(){
        // Builds a new fragment from the current espetaculo field; replace rather than add keeps
        // calls from stacking copies in the container.
        Fragment espetaculoFragment = RalratroPlazaApplication.screenFactory.createFragment(EspetaculoFragment.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("espetaculo", espetaculo);
        espetaculoFragment.setArguments(bundle);

        FragmentManager fragManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        transaction.replace(R.id.espetaculos_detalhes_frag, espetaculoFragment);
        transaction.commit();
    }

    @Override
    public final void conexaoRetornouComErro(ApiTask task) {
        if((this.progressDialog != null) && (progressDialog.isShowing())){
            progressDialog.dismiss();
        }

        // Only a failed ShowByKeyRequest shows the alert; its button goes through
        // SwitchDialogListener with CODIGO_INICIAL.
        if(task instanceof ShowByKeyRequest){
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

            builder.setTitle(getString(R.string.aviso));
            builder.setMessage(getString(R.string.erro_ao_buscar_espetaculo));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.yes,
                    new SwitchDialogListener(CODIGO_INICIAL, this));
            builder.show();
        }
    }

    @Override
    public final void conexaoRetornouComSucesso(ApiTask task) {
        if((this.progressDialog != null) && (progressDialog.isShowing())){
            progressDialog.dismiss();
        }

        if(task instanceof ShowByKeyRequest){
            // The fetched object replaces the one from the intent before the fragment is built, so
            // the fragment gets the full record.
            this.espetaculo = (Espetaculo) task.getResult();
            // The request is only started on the deep-link path, so this view event is logged for
            // each successful fetch, under the deep-link category.
            if(veioDeDeepLink) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", truncateText(getString(R.string.ga_categoria_deeplink_analytics)));
                bundle.putString("item_tipo", truncateText(getString(R.string.ga_espetaculo)));
                bundle.putString("item_nome", truncateText(espetaculo.name));
                analytics.logEvent("ver_item", bundle);
            }
            showDetalhesFragment();
        }

    }
}
