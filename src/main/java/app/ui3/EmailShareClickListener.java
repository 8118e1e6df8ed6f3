/*
 * Click handler for the QR-Code screen's email button. It logs an analytics event, then opens an
 * app chooser for sending to the activity's stored address. If building or starting the intent
 * throws, a long Snackbar error appears on the qrcode_layout view instead.
 */
package app.ui3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

public final class EmailShareClickListener
implements View.OnClickListener
{
  public final QRCodeActivity activity;

  public EmailShareClickListener(final QRCodeActivity activity)
  {
    this.activity = activity;
  }

  @Override public final void onClick(View v)
  {
    // Track the button.
    final Bundle parameters = new Bundle();
    parameters.putString("categoria",
      activity.truncateText(activity.getString(R.string.ga_qr_code)));
    parameters.putString("aplicativo",
      activity.truncateText(activity.getString(R.string.ga_email)));
    activity.analytics.logEvent("abrir_aplicativo", parameters);
    // Get the email address held by the activity.
    final String emailAddress = activity.enderecoEmail;
    // Open email client.
    try
    {
      Intent emailIntent = new Intent(Intent.ACTION_SEND);
      emailIntent.setType("plain/text");
      // EXTRA_EMAIL takes a String array of recipients, hence the one-element array around the
      // single address.
      emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailAddress});
 
      // The address doubles as the chooser title, so the user sees who the message goes to.
      activity.startActivity(Intent.createChooser(emailIntent, emailAddress));
    }
    catch (Exception e)
    {
      // Any exception from the try block lands here, so the user gets a message rather than a
      // crash.
      Snackbar.make(
        activity.findViewById(R.id.qrcode_layout),
        R.string.erro_ao_enviar_email,
        Snackbar.LENGTH_LONG
        ).show();
    }
  }
}
