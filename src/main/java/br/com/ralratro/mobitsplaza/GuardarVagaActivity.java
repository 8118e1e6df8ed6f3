/*
 * Base screen for a saved parking spot. On every resume it reads the "vaga" string from the shared
 * preferences named by shared_pref_prefix. If the string is present, it calls onVagaEncontrada
 * with it and the "dataVaga" long; if absent, it calls onVagaNaoEncontrada. Subclasses supply both
 * callbacks.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.os.Bundle;

import app.ui3.BaseActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.ArrayList;

import app.analytics.Analytics;

public abstract class GuardarVagaActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guardar_vaga);
    }

    @Override
    public final void onResume() {
        super.onResume();
        carregarVaga();
        Analytics.trackScreen(this, getString(R.string.ga_guardar_vaga));
    }

    public abstract void onVagaEncontrada(String codigoVaga,
                                          long dataCodigoVaga);

    public abstract void onVagaNaoEncontrada();

    public final void carregarVaga() {
        String codigoVaga = this.getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).getString("vaga", null);

        if (codigoVaga != null) {
            // A missing "dataVaga" is passed as 0.
            onVagaEncontrada(codigoVaga, this.getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).getLong("dataVaga", 0));
        } else {
            onVagaNaoEncontrada();
        }
    }

    /**
     * Holder that pairs a spot code with a list of strings.
     */
    public static final class VagaGuardada {
        public String vaga;
        public ArrayList<String> lista;

        public VagaGuardada(String vaga, ArrayList<String> lista) {
            this.vaga = vaga;
            this.lista = lista;
        }
    }
}
