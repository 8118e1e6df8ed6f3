package app.ui3;

import android.content.DialogInterface;

import br.com.ralratro.mobitsplaza.ListarNoticiasActivity;

/** Flags and drops the pending news loading when the dialog is cancelled.
  */
public final class ListarNoticiasCancelListener
implements DialogInterface.OnCancelListener
{
  public final ListarNoticiasActivity activity;

  public ListarNoticiasCancelListener(ListarNoticiasActivity activity)
  {
    this.activity = activity;
  }

  @Override public final void onCancel(DialogInterface dialog)
  {
    // Does nothing when no loading is held or a previous cancel already dropped it.
    if(null != activity.carregamento)
    {
        // The flag is set before the reference is cleared, because afterwards the loading cannot
        // be reached from here.
        activity.carregamento.running = true;
        activity.carregamento = null;
    }
  }
}
