package app.ui3;

import android.content.DialogInterface;

/** Fecha o diálogo sem nenhuma outra ação.
  */
public final class DialogDismissListener
implements DialogInterface.OnClickListener
{
  /**
   * The which argument is ignored, so every button only dismisses.
   */
  @Override public final void onClick(
    DialogInterface dialog,
    int which)
  {
    dialog.dismiss();
  }
}
