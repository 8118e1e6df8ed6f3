/*
 * Dialog cancel handler for the coupon list screen that aborts the activity's in-flight request,
 * if any, and clears the field.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ListarMeusCuponsActivity;

/** Cancels the pending coupons request when the dialog is cancelled.
  */
public final class CuponsCancelListener
implements DialogInterface.OnCancelListener
{
  public final ListarMeusCuponsActivity activity;

  public CuponsCancelListener(ListarMeusCuponsActivity activity)
  {
    this.activity = activity;
  }

  @Override public final void onCancel(DialogInterface dialog)
  {
    if(activity.request != null)
    {
      activity.request.cancelRequest();
      // Nulling makes a repeated cancel event skip the block instead of cancelling the same
      // request twice.
      activity.request = null;
    }
  }
}
