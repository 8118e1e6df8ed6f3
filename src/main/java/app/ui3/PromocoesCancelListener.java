/*
 * Cancel handler for the promotions list dialog. The activity's promocoesLoader, if set, is
 * cancelled and then cleared.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;

/** Cancel the loading of promos when the dialog is cancelled.
  */
public final class PromocoesCancelListener
implements DialogInterface.OnCancelListener
{
  public final ListarPromocoesActivity activity;

  public PromocoesCancelListener(ListarPromocoesActivity activity)
  {
    this.activity = activity;
  }

  @Override public final void onCancel(DialogInterface dialog)
  {
    if(activity.promocoesLoader != null)
    {
      activity.promocoesLoader.cancelRequest();
      // Clearing it means a second cancel event finds null and does nothing, rather than
      // cancelling the same loader again.
      activity.promocoesLoader = null;
    }
  }
}
