package app.ui3;

import android.content.DialogInterface;

/** Fecha o diálogo sem nenhuma outra ação.
  */
public final class DialogCloseListener
implements DialogInterface.OnClickListener
{
  @Override public final void onClick(
    DialogInterface dialog,
    int which)
  {
    // The which argument is ignored, so every button only dismisses.
    dialog.dismiss();
  }
}
