/*
 * Dialog cancel handler for the mall services list. It cancels the activity's servicosLoader, if
 * any, then sets it to null, in the same pattern as the other cancel listeners here.
 */
package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ListarServicosDoShoppingActivity;

/**
 **  <h3>Listener de cancelamento do diálogo</h3>
 **----------------------------------------------------------------- */
public final class ServicosCancelListener
implements DialogInterface.OnCancelListener
{
  public final ListarServicosDoShoppingActivity activity;

  public ServicosCancelListener(ListarServicosDoShoppingActivity activity)
  {
    this.activity = activity;
  }

  @Override public final void onCancel(DialogInterface dialog)
  {
    if(activity.servicosLoader != null)
    {
      activity.servicosLoader.cancelRequest();
      // With the field null, repeated cancels fall through the check above.
      activity.servicosLoader = null;
    }
  }
}
