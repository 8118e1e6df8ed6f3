/*
 * Dialog item handler for the store list's sort choice. The tapped position indexes storeIds to
 * pick a sort code, which is saved on the activity and applied together with the current search
 * text.
 */
package app.ui3;

import android.content.DialogInterface;

import androidx.appcompat.widget.SearchView;

import br.com.ralratro.mobitsplaza.ListarLojasActivity;

/** Listener for when the user selects a sorting method
  * in the store list sort dialog.
  */
public final class StoreSelectClickListener
implements DialogInterface.OnClickListener
{
  public final ListarLojasActivity activity;
  public final int[]               storeIds;

  public StoreSelectClickListener(
    final ListarLojasActivity activity,
    final int[] storeIds)
  {
    this.activity = activity;
    this.storeIds = storeIds;
  }

  @Override public final void onClick(
    DialogInterface dialog,
    int which)
  {
    // which is the tapped item's position, so storeIds must list codes in the same order as the
    // dialog items. For example, tapping the third item picks storeIds[2].
    activity.ordenacao = storeIds[which];
    final SearchView searchView = activity.searchView;
    // A null query is passed when the activity has no search view.
    activity.aplicarOrdenacao(
      activity.ordenacao,
      null != searchView
      ? searchView.getQuery().toString()
      : null
      );
  }
}
