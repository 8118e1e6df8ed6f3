/*
 * Click handler for the QR-Code screen's phone button. It logs an analytics event with truncated
 * category and app labels, then hands the activity's stored telephone number to its intent helper
 * for dialing.
 */
package app.ui3;

import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

/** Handles the phone button of the QR-Code screen.
  */
public final class CallClickListener
implements View.OnClickListener
{
  public final QRCodeActivity activity;

  public CallClickListener(final QRCodeActivity activity)
  {
    this.activity = activity;
  }

  @Override public final void onClick(View v)
  {
    // Track the button click.
    final Bundle parameters = new Bundle();
    parameters.putString("categoria",
      activity.truncateText(activity.getString(R.string.ga_qr_code)));
    parameters.putString("aplicativo",
      activity.truncateText(activity.getString(R.string.ga_telefone)));
    // The email and SMS buttons use this same event name, so only the aplicativo value tells the
    // buttons apart.
    activity.analytics.logEvent("abrir_aplicativo", parameters);
    // Pass the telephone number on.
    final String numero = activity.numeroTelefone;
    // numeroTelefone is read at click time, not at construction, so a number set on the activity
    // later is still the one used.
    activity.intentHelper.dialPhone(numero);
  }
}
