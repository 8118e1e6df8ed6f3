/*
 * On click, logs an app-open analytics event and then opens the system messaging app addressed to
 * the contact's name field. When the SIM is not usable or no app handles the intent, it shows a
 * snackbar instead.
 */
package app.ui3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import app.parking.event.ParcelableItem;
import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

public final class QrSmsClickListener implements View.OnClickListener {
    public final QRCodeActivity activity;
    public final ParcelableItem contact;

    public QrSmsClickListener(final QRCodeActivity activity, final ParcelableItem contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public final void onClick(final View v) {
        final Bundle params = new Bundle();
        params.putString("categoria", this.activity.truncateText(this.activity.getString(R.string.ga_qr_code)));
        params.putString("aplicativo", this.activity.truncateText(this.activity.getString(R.string.ga_sms)));
        // The event is logged before any check, so it is recorded even when no message can be
        // sent.
        this.activity.analytics.logEvent("abrir_aplicativo", params);

        try {
            // A READY or UNKNOWN SIM state counts as able to send; any other state, such as
            // absent, falls through to the snackbar.
            final TelephonyManager manager = (TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE);
            // Dispositivo tem sim instalado?
            if ((manager.getSimState() == TelephonyManager.SIM_STATE_READY) || (manager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN)) {
                final Intent intent = new Intent(Intent.ACTION_SENDTO);
                // The recipient is whatever the contact's name holds; for example, a name of 12345
                // gives the URI sms:12345.
                intent.setData(Uri.parse("sms:" + this.contact.name));
                this.activity.startActivity(intent);
            } else // Dispositivo não tem sim instalado
            {
                final Snackbar snack = Snackbar.make(this.activity.findViewById(R.id.qrcode_layout), R.string.erro_impossivel_enviar_mensagem, Snackbar.LENGTH_LONG);
                snack.show();
            }
        } catch (final ActivityNotFoundException e) {
            // startActivity raises this when no installed app accepts ACTION_SENDTO with an sms:
            // URI.
            final Snackbar snack = Snackbar.make(this.activity.findViewById(R.id.qrcode_layout), R.string.erro_ao_enviar_mensagem, Snackbar.LENGTH_LONG);
            snack.show();
        }
    }
}
