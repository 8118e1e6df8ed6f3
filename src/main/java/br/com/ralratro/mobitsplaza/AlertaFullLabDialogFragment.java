/*
 * Dialog asking whether the user accepts general offers, with three buttons. Accept and refuse
 * both turn off "MOSTRAR_ALERTA_FULLLAB" and store the answer in "aceitarOfertasGerais" through
 * BeaconPrefs. Accept then also calls back into the host DestaquesActivity. "Later" changes
 * neither flag; it only writes today's date, as text, under "MAIS_TARDE_ALERTA" in the app's
 * shared preferences. Touching outside the dialog does not close it.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.beacon4.BeaconPrefs;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.componente.ButtonCustomFont;

import java.text.DateFormat;
import java.util.Date;

import app.analytics.Analytics;
import androidx.appcompat.app.AlertDialog;

public class AlertaFullLabDialogFragment extends RalratroPlazaDialogFragment {

    /**
     * Lets the anonymous click listeners dismiss the fragment.
     */
    public DialogFragment thisDialog = this;
    private View.OnClickListener aceitar() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BeaconPrefs.setPreference(getContext(), "MOSTRAR_ALERTA_FULLLAB", false);
                BeaconPrefs.setPreference(getContext(), "aceitarOfertasGerais", true);
                ((DestaquesActivity)getActivity()).checkFullLabRequirements();
                thisDialog.dismiss();
            }
        };
    }

    private View.OnClickListener maisTarde() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
                SharedPreferences.Editor preferencesEditor = preferences.edit();
                Date today = new Date();

                // getDateInstance() formats in the default locale's medium date style, so any code
                // that reads this value must format its dates the same way to compare them.
                // apply() writes in the background.
                preferencesEditor.putString("MAIS_TARDE_ALERTA", DateFormat.getDateInstance().format(today));
                preferencesEditor.apply();

                thisDialog.dismiss();
            }
        };
    }

    private View.OnClickListener recusar() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BeaconPrefs.setPreference(getContext(), "MOSTRAR_ALERTA_FULLLAB", false);
                BeaconPrefs.setPreference(getContext(), "aceitarOfertasGerais", false);
                thisDialog.dismiss();
            }
        };
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.ofertas_beacon_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The casts need these three IDs in the inflated layout to be ButtonCustomFont views.
        ButtonCustomFont dialogBotaoNao = (ButtonCustomFont) layout.findViewById(R.id.fulllab_botao_nao);
        ButtonCustomFont dialogBotaoMaisTarde = (ButtonCustomFont) layout.findViewById(R.id.fulllab_botao_mais_tarde);
        ButtonCustomFont dialogBotaoProximo = (ButtonCustomFont) layout.findViewById(R.id.fulllab_botao_proximo);
        dialogBotaoNao.setOnClickListener(recusar());
        dialogBotaoMaisTarde.setOnClickListener(maisTarde());
        dialogBotaoProximo.setOnClickListener(aceitar());

        builder.setView(layout);

        Dialog d = builder.create();
        d.setCanceledOnTouchOutside(false);
        return d;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(getActivity(), getString(R.string.ga_ofertas_gerais_beacon));
    }
}
