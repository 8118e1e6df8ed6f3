/*
 * Dialog cancel handler for the promotion screen that cancels the activity's pending request when
 * one exists and then nulls it.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.PromocaoActivity;

/** Cancels the pending promotion request when the dialog is cancelled.
  */
public final class PromocaoCancelListener
implements DialogInterface.OnCancelListener
{
  public final PromocaoActivity activity;

  public PromocaoCancelListener(PromocaoActivity activity)
  {
    this.activity = activity;
  }

  @Override public final void onCancel(DialogInterface dialog)
  {
    if(activity.request != null)
    {
      activity.request.cancelRequest();
      // After this the field is null, so the check above skips any repeated cancel.
      activity.request = null;
    }
  }
}
