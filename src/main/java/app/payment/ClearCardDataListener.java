/*
 * Dialog click handler that deletes a stored payment card for the current customer. It compares
 * the payment type with two integer resources to pick a SharedPreferences file. For WPS the file
 * name is a fixed prefix plus the customer uuid; for NEPOS the parking establishment id string is
 * also appended. The uuid comes from the JSON stored under cliente_objeto, and any parse or lookup
 * failure leaves it empty. After the file is cleared and committed, the card number container is
 * hidden if the current layout has one.
 */
package app.payment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import app.navigation.CardHelper;
import app.ui3.BaseActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClearCardDataListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final int paymentType;

    public ClearCardDataListener(BaseActivity activity, int paymentType) {
        this.activity = activity;
        this.paymentType = paymentType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseActivity activity = this.activity;
        int paymentType = this.paymentType;

        int wpsPayment = activity.getResources().getInteger(R.integer.pagamento_wps);
        String neposUuid = "";
        // The two checks are separate ifs, not else-if. A payment type that matches neither
        // resource changes nothing.
        if (paymentType == wpsPayment) {
            char[] characters = CardHelper.HEX_DIGITS;
            StringBuilder prefsName = new StringBuilder("CARTAOWPS");
            SharedPreferences clientePrefs = activity.getSharedPreferences("cliente", 0);
            JSONObject cliente;
            try {
                // An empty or malformed stored string throws JSONException. The fallback to an
                // empty object makes the uuid lookup below fail quietly.
                cliente = new JSONObject(clientePrefs.getString("cliente_objeto", ""));
            } catch (JSONException e) {
                cliente = new JSONObject();
            }
            String uuid = "";
            try {
                uuid = cliente.getString("uuid");
            } catch (JSONException e) {
                // no uuid stored: the name ends without it
            }
            // For example, a uuid of abc gives the file name CARTAOWPSabc. commit writes the
            // cleared file synchronously, before the view is hidden.
            SharedPreferences.Editor editor = activity.getSharedPreferences(prefsName.append(uuid).toString(), 0).edit();
            editor.clear();
            editor.commit();

            // findViewById returns null when the activity's layout has no such container, so the
            // check keeps this from crashing.
            View cardNumberDisplay = activity.findViewById(R.id.informacao_numero_cartao_container);
            if (cardNumberDisplay != null) {
                cardNumberDisplay.setVisibility(View.GONE);
            }
        }

        if (paymentType == activity.getResources().getInteger(R.integer.pagamento_nepos_pagpark)) {
            char[] characters = CardHelper.HEX_DIGITS;
            StringBuilder prefsName = new StringBuilder("CARTAONEPOS");
            SharedPreferences clientePrefs = activity.getSharedPreferences("cliente", 0);
            JSONObject cliente;
            try {
                cliente = new JSONObject(clientePrefs.getString("cliente_objeto", ""));
            } catch (JSONException e) {
                cliente = new JSONObject();
            }
            try {
                neposUuid = cliente.getString("uuid");
            } catch (JSONException e) {
                // no uuid stored: the name goes on without it
            }
            // The name is built as prefix, then uuid, then establishment id, for example
            // CARTAONEPOS + abc + the id string. With no uuid, the id follows the prefix directly.
            SharedPreferences.Editor editor = activity.getSharedPreferences(prefsName.append(neposUuid)
                    .append(activity.getString(R.string.id_estabelecimento_estacionamento_nepos_pagpark)).toString(), 0).edit();
            editor.clear();
            editor.commit();

            View cardNumberDisplay = activity.findViewById(R.id.informacao_numero_cartao_container);
            if (cardNumberDisplay != null) {
                cardNumberDisplay.setVisibility(View.GONE);
            }
        }
    }
}
