/*
 * Click handler that logs an analytics event and then opens the text scanned from the QR-Code,
 * held in the ParcelableItem's name, with a view intent. The item is fixed at construction, so
 * each listener opens only one scanned value.
 */
package app.ui3;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import br.com.ralratro.mobitsplaza.QRCodeActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.parking.event.ParcelableItem;

/** Opens the URL inside the QR-Code.
  */
public final class OpenBrowserClickListener
implements View.OnClickListener
{
  public final QRCodeActivity activity;
  public final ParcelableItem  qrResult;

  public OpenBrowserClickListener(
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
    // This button logs under the key mini_browser and the event name abrir_navegador, unlike the
    // app-opening buttons, which use aplicativo and abrir_aplicativo.
    parameters.putString("mini_browser",
      activity.truncateText(activity.getString(R.string.ga_sucesso_sim)));
    activity.analytics.logEvent("abrir_navegador", parameters);
    /* Open browser. */
    final Intent in = new Intent(Intent.ACTION_VIEW,
      Uri.parse(qrResult.name));
    // Uri.parse does no validation, so the scanned text goes as-is to whichever app resolves the
    // view intent.
    activity.startActivity(in);
  }
}
