/*
 * Hosts GaleriaFotosOfertaFragment for the offer passed as "oferta", adding it only on a fresh
 * start. It handles the offer site click and the up button, which either goes back or opens the
 * store's offer list, depending on veioDaListaOfertas. The fragment's callbacks are implemented as
 * no-ops.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.model2.Offer;
import app.ui3.BaseActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public class GaleriaFotosOfertaActivity extends BaseActivity implements GaleriaFotosOfertaFragment.FuncoesGaleriaFotosListener {

    public Offer oferta;
    public boolean veioDaListaOfertas;

    @Override
    public final void onBackPressed() {
        // Sets RESULT_OK before finishing, so the caller sees OK on every back press, including up
        // when veioDaListaOfertas is true.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Logs "abrir_navegador". A tipoAbertura of "browser" records mini_browser as "nao" and calls
     * openUrl(url). Any other value records "sim" and calls intentHelper.openInternalSite(url).
     * tipoAbertura must be non-null.
     */
    public void onClickOfertaSite(View v) {
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_oferta)));
        params.putString("item_id", truncateText(String.valueOf(oferta.id)));
        String url = oferta.urlSite;
        if (oferta.tipoAbertura.equals("browser")) {
            params.putString("mini_browser", truncateText(getString(R.string.ga_sucesso_nao)));
            openUrl(url);
        } else {
            params.putString("mini_browser", truncateText(getString(R.string.ga_sucesso_sim)));
            intentHelper.openInternalSite(url);
        }
        analytics.logEvent("abrir_navegador", params);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galeria_fotos_oferta);

        final Intent intent = getIntent();

        // Without an intent no fragment is added, and the container stays empty.
        if (intent == null) return;

        oferta = intent.getParcelableExtra("oferta");
        veioDaListaOfertas = intent.getBooleanExtra("veioDaListaOfertas", false);

        // On recreation the fragment manager restores the gallery fragment itself.
        if (savedInstanceState != null) return;

        // Fragment com a galeria de fotos.
        GaleriaFotosOfertaFragment galeriaOferta = (GaleriaFotosOfertaFragment) RalratroPlazaApplication.screenFactory.createFragment(GaleriaFotosOfertaFragment.class);

        // The fragment reads the offer from the "oferta" argument in its onCreate, so the argument
        // must be set before the transaction commits.
        Bundle args = new Bundle();
        args.putParcelable("oferta", oferta);
        galeriaOferta.setArguments(args);
        FragmentManager fragmentTransactionManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentTransactionManager.beginTransaction();
        transaction.add(R.id.ofertas_detalhes_frag, galeriaOferta);
        transaction.commit();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (veioDaListaOfertas) {
                onBackPressed();
            } else {
                // When this screen was not reached from the offer list, up opens the list for
                // oferta.store and finishes this screen. The Intent targets the runtime class of
                // the instance the factory returns.
                final Intent i = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarOfertasActivity.class).getClass());
                i.putExtra("loja", oferta.store);
                startActivity(i);
                finish();
            }
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    /**
     * Empty: this host takes no action when the gallery fragment is destroyed or restarted.
     */
    @Override
    public final void onFragmentDestroyed() {
    }

    @Override
    public final void onFragmentRestarted() {
    }
}
