package app.shopping.lists;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

/**
 * @see BaseAdapter
 */
public abstract class SelectableBaseAdapter extends BaseAdapter {

	public Context context;

	public SelectableBaseAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Applies a background drawable to the view, in order to visually inform that the view is selected
	 */
	public final void applySelectedBackground(View view) {
		view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lista_selector_selecionado));
	}

	/**
	 * Applies a transparent color to the background of the view
	 */
	public final void applyTransparentBackground(View view) {
		view.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
	}
}
