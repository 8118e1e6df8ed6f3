/*
 * Click handler for the QR-Code screen's SMS button. It logs an analytics event, checks the SIM
 * state, and opens a compose screen for the number found in the scanned text. If the SIM is
 * neither ready nor unknown, or no app accepts the intent, a long Snackbar on qrcode_layout
 * reports the error instead, with a different message for each case.
 */
package app.ui3;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import app.parking.event.ParcelableItem;

public final class SmsShareClickListener
implements View.OnClickListener
{
  public final QRCodeActivity activity;
  public final ParcelableItem  qrResult;

  public SmsShareClickListener(
    final QRCodeActivity activity,
    final ParcelableItem  qrResult)
  {
    this.activity = activity;
    this.qrResult = qrResult;
  }

  @Override public final void onClick(View v)
  {
    // Track the button.
    final Bundle parameters = new Bundle();
    parameters.putString("categoria",
      activity.truncateText(activity.getString(R.string.ga_qr_code)));
    parameters.putString("aplicativo",
      activity.truncateText(activity.getString(R.string.ga_sms)));
    activity.analytics.logEvent("abrir_aplicativo", parameters);
    /* Open SMS. */
    try
    {
      // Only send when the SIM is ready or its state is unknown.
      final TelephonyManager manager =
        (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE); 
      // Any other SIM state, such as absent or locked, goes to the else branch. getSimState is
      // queried once per comparison.
      if (manager.getSimState() == TelephonyManager.SIM_STATE_READY
      || manager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN)
      {
          // The number is the part after the first ':'.
          final String[] urlParts = qrResult.name.split(":");
          final Intent   in = new Intent(Intent.ACTION_SENDTO);
          in.setData(Uri.parse("sms:" + (urlParts.length > 1 ? urlParts[1] : "")));
          activity.startActivity(in);
      }
      else
      {
          Snackbar.make(
            activity.findViewById(
              R.id.qrcode_layout),
              R.string.erro_impossivel_enviar_mensagem,
              Snackbar.LENGTH_LONG
            ).show();
      }
    }
    catch(ActivityNotFoundException x)
    {
      // Only ActivityNotFoundException is caught here, which is raised when no installed app
      // handles the SENDTO intent.
      Snackbar.make(
        activity.findViewById(R.id.qrcode_layout),
        R.string.erro_ao_enviar_mensagem,
        Snackbar.LENGTH_LONG
      ).show();
    }
  }
}
