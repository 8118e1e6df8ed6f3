/*
 * Shared base for the parking list adapters. It keeps the activity as a Context and gives
 * subclasses two helpers that paint a row as selected or unselected.
 */
package app.parking.adapters;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public abstract class BaseListAdapter extends BaseAdapter {
  public Context context;

  public BaseListAdapter(FragmentActivity fragmentActivity) {
    this.context = fragmentActivity;
  }

  public final void applySelectedBackground(View view) {
    view.setBackground(this.context.getDrawable(R.drawable.mb_lista_selector_selecionado));
  }

  /**
   * Every row that is not selected must get this call, because a recycled view would otherwise
   * keep a stale selected background.
   */
  public final void applyDefaultBackground(View view) {
    view.setBackgroundColor(this.context.getResources().getColor(android.R.color.transparent));
  }
}
