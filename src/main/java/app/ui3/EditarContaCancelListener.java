package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.EditarContaActivity;

/** Closes the account editing screen when the dialog is cancelled.
  */
public final class EditarContaCancelListener
implements DialogInterface.OnCancelListener
{
  public final EditarContaActivity activity;

  public EditarContaCancelListener(EditarContaActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Cancelling the dialog by back press or outside touch also closes the editing screen.
   */
  @Override public final void onCancel(DialogInterface dialog)
  {
      activity.finish();
  }
}
