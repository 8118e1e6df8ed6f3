/*
 * Adapter over a list of TypedKey that draws each item's name in a single-line cell. getView
 * renders the collapsed view and uses majorCode as the left icon; getDropDownView renders the list
 * rows and uses minorCode. Both reuse recycled cells through a holder stored in the view tag.
 */
package app.navigation;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.List;

public final class MenuAdapter extends BaseAdapter {

    public Context context;

    public LayoutInflater inflater;

    /**
     * Kept by reference, so changes the caller makes to the list show up on the next draw.
     */
    public List<TypedKey> items;

    public MenuAdapter(Context context, List<TypedKey> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
    
        ViewHolder holder;

        // A recycled view without a holder tag is inflated again, so the cast below only ever sees
        // a view this adapter created.
        if (convertView == null || convertView.getTag() == null) {
            // Inflated with no parent, so the root layout parameters from the XML are not applied;
            // drop-down rows pass the parent instead.
            convertView = inflater.inflate(R.layout.item_menu_celula, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TypedKey item = items.get(position);

        holder.label.setText(item.name);

        if (item.majorCode != 0) {
            // The text1 view must already have a left drawable in the layout; the new icon copies
            // its bounds, so it keeps the same size.
            Rect bounds = ((TextView) holder.label).getCompoundDrawables()[0].getBounds();
            Drawable icon = context.getResources().getDrawable(item.majorCode);
            icon.setBounds(bounds);
            ((TextView) holder.label).setCompoundDrawables(icon, null, null, null);
        }
        return convertView;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {

        DropDownHolder holder;

        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.item_menu_dropdown_celula, parent, false);
            holder = new DropDownHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DropDownHolder) convertView.getTag();
        }

        TypedKey item = items.get(position);

        holder.label.setText(item.name);

        // A code of 0 means no icon is set for the row.
        if (item.minorCode != 0) {
            Rect bounds = ((TextView) holder.label).getCompoundDrawables()[0].getBounds();
            Drawable icon = context.getResources().getDrawable(item.minorCode);
            icon.setBounds(bounds);
            ((TextView) holder.label).setCompoundDrawables(icon, null, null, null);
        }
        return convertView;
    }


    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final boolean isEmpty() {
        return items.size() == 0;
    }

    public final class DropDownHolder {

        public TextView label;

        public DropDownHolder(View v) {
            this.label = (TextView) v.findViewById(android.R.id.text1);
        }

    }

    public final class ViewHolder {

        public TextView label;

        public ViewHolder(View v) {
            this.label = (TextView) v.findViewById(android.R.id.text1);
        }

    }

}
