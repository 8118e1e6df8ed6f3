/*
 * Handles a tap on one button of an AreaFilterAdapter. It moves the adapter's single selection to
 * the tapped button, then reports the entry's name and position through the adapter's abstract
 * callbacks. It reads and writes the adapter's selectedButton and selectedIndex directly, and
 * takes names from filteredItems when that list is set, else from items.
 */
package app.navigation2;

import android.view.View;

public final class AreaButtonClickListener implements View.OnClickListener
{
    public final AreaFilterAdapter adapter;

    public final AreaFilterAdapter.ButtonViewHolder holder;

    public final int position;

    public AreaButtonClickListener(AreaFilterAdapter adapter, AreaFilterAdapter.ButtonViewHolder holder, int position)
    {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View view)
    {
        // Tapping a different button clears the old one first; tapping the current one again only
        // re-marks it and repeats both callbacks.
        if (holder.button != this.adapter.selectedButton)
        {
            // Needs selectedButton to be non-null; onBindViewHolder sets it when it first binds
            // position 0 or selectedIndex.
            this.adapter.selectedButton.setSelected(false);

            this.adapter.selectedButton = holder.button;
            this.adapter.selectedIndex = this.position;

            if (this.adapter.selectable)
                this.adapter.selectedButton.setSelected(true);

            if (this.adapter.filteredItems == null)
                this.adapter.onFilterSelected(adapter.items.get(this.position).name);
            else
                this.adapter.onFilterSelected(adapter.filteredItems.get(this.position).name);

            this.adapter.onIndexSelected(this.position);
        }
        else
        {
            if (this.adapter.selectable)
                holder.button.setSelected(true);

            if (this.adapter.filteredItems == null)
                this.adapter.onFilterSelected(this.adapter.items.get(this.position).name);
            else
                this.adapter.onFilterSelected(this.adapter.filteredItems.get(this.position).name);
            this.adapter.onIndexSelected(this.position);
        }
    }
}
