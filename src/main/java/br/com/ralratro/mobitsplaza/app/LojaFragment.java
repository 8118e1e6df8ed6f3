/*
 * Store detail fragment that supplies empty view-model creation extras and, after the inherited
 * divider logic, forces the divider visible whenever the store description is visible.
 */
package br.com.ralratro.mobitsplaza.app;

import android.view.View;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Tela de Informações gerais sobre uma loja
 *
 */
public class LojaFragment extends br.com.ralratro.mobitsplaza.LojaFragment {

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public void resolveDivisorias(View view, View divisoria) {
        super.resolveDivisorias(view, divisoria);

        // This can only make the divider visible; a hidden description leaves whatever the parent
        // decided.
        if (isVisivel(descricaoLoja))
            divisoria.setVisibility(View.VISIBLE);
    }

}
