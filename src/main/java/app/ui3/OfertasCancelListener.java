/*
 * Dialog cancel handler for the offers list that cancels the activity's carregamento loader when
 * present and then drops the reference.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ListarOfertasActivity;

/** Cancels the loading of offers when the dialog is cancelled.
  */
public final class OfertasCancelListener
implements DialogInterface.OnCancelListener
{
  public final ListarOfertasActivity activity;

  public OfertasCancelListener(ListarOfertasActivity activity)
  {
    this.activity = activity;
  }

  @Override public final void onCancel(DialogInterface dialog)
  {
    if(activity.carregamento != null)
    {
      activity.carregamento.cancelRequest();
      // Set to null so a later cancel finds nothing pending.
      activity.carregamento = null;
    }
  }
}
