/*
 * Shows FilterItem entries as checkbox rows. Each row's checkbox reflects the item's selecionado
 * flag, and its label text and left icon come from MallUtils lookups keyed by the item's type.
 * Each checkbox is tagged with its FilterItem, so code that holds the checkbox can reach the item
 * through getTag.
 */
package app.shopping.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.api.request.MallUtils;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import app.model2.FilterItem;

import java.util.List;

public final class FilterListAdapter extends SelectableBaseAdapter {
    public LayoutInflater inflater;
    public List<FilterItem> items;

    public final class FilterViewHolder {
        public CheckBox checkBox;
        public TextView label;

        public FilterViewHolder(View view) {
            this.checkBox = (CheckBox) view.findViewById(R.id.filtro_planta_check);
            this.label = (TextView) view.findViewById(R.id.filtro_planta_texto);
        }
    }

    /**
     * The raw list is stored by reference; its elements must be FilterItem, or getItem and getView
     * throw ClassCastException.
     */
    public FilterListAdapter(FragmentActivity activity, List list) {
        super(activity);
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        this.items = list;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int i) {
        return (FilterItem) this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        FilterViewHolder filterViewHolder;
        // A view is reused only if it carries a holder tag; untagged views are replaced by a new
        // inflation that gets its tag set at once.
        if (view == null || view.getTag() == null) {
            view = this.inflater.inflate(R.layout.lista_filtro_celula, null);
            filterViewHolder = new FilterViewHolder(view);
            view.setTag(filterViewHolder);
        } else {
            filterViewHolder = (FilterViewHolder) view.getTag();
        }
        FilterItem filterItem = this.items.get(i);
        // Set on every bind, so a recycled checkbox never shows the previous item's state.
        filterViewHolder.checkBox.setChecked(filterItem.selecionado);
        // Type 0 clears label text and icon. Any other type gets both through MallUtils.
        if (!(filterItem.type == 0)) {
            filterViewHolder.label.setText(MallUtils.getStringResource(filterItem.type));
            filterViewHolder.label.setCompoundDrawablesWithIntrinsicBounds(MallUtils.getIconResource(filterItem.type), 0, 0, 0);
        } else {
            filterViewHolder.label.setText("");
            filterViewHolder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Set again on every bind, so the tag points at the item now shown, not at the one the
        // recycled view last held.
        filterViewHolder.checkBox.setTag(filterItem);
        return view;
    }
}
