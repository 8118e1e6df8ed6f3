/*
 * Dialog cancel handler for the show screen that stops the activity's pending espetaculoRequest,
 * if one exists, and clears the field.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.EspetaculoActivity;

/** Cancels the pending show request when the dialog is cancelled.
  */
public final class EspetaculoCancelListener
implements DialogInterface.OnCancelListener
{
  public final EspetaculoActivity activity;

  public EspetaculoCancelListener(EspetaculoActivity activity)
  {
      this.activity = activity;
  }

  @Override public final void onCancel(DialogInterface dialog)
  {
    final EspetaculoActivity my = activity;
    if(null != my.espetaculoRequest)
    {
        my.espetaculoRequest.cancelRequest();
        // With the field cleared, the activity holds no reference to the stopped request, and a
        // repeated cancel skips the block.
        my.espetaculoRequest = null;
    }
  }
}
