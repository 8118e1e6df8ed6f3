/*
 * RecyclerView adapter that shows one button per area, built from either a ShopRef list (first
 * constructor) or a Store2 list (second constructor). Whichever list is non-null decides the count
 * and the labels. Binding lowercases each name, gives the first cell a left margin, records a
 * selected button and attaches an AreaButtonClickListener. That listener moves the selection and
 * calls the subclass's onFilterSelected and onIndexSelected.
 */
package app.navigation2;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.componente.ButtonCustomFont;

import app.model2.ShopRef;
import app.model2.Store2;

import java.util.ArrayList;

public abstract class AreaFilterAdapter extends RecyclerView.Adapter<AreaFilterAdapter.ButtonViewHolder>
{
    /**
     * Set only by the first constructor, and used only while filteredItems is null.
     */
    public ArrayList<ShopRef> items;

    /**
     * When non-null, this list takes precedence over items for the count, the labels and the names
     * passed on click.
     */
    public ArrayList<Store2> filteredItems;

    /**
     * Button currently treated as selected; it stays null until a bind stores one.
     */
    public ButtonCustomFont selectedButton;
    /**
     * Position of the selected entry; the Store2 constructor leaves it at 0.
     */
    public int selectedIndex = 0;

    /**
     * Display density, used to turn 10 dp into pixels.
     */
    public float density;

    /**
     * Both constructors set it to true; when false, clicks move the selection without marking any
     * button selected.
     */
    public boolean selectable;

    public AreaFilterAdapter(ArrayList<ShopRef> items, float density, int selectedIndex)
    {
        this.items = items;
        this.density = density;
        this.selectedIndex = selectedIndex;
        this.selectable = true;
    }

    public AreaFilterAdapter(ArrayList<Store2> items, float density)
    {
        this.filteredItems = items;
        this.density = density;
        this.selectable = true;
    }

    @Override
    public final ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final View wrapper = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.radio_button_lista_celula, parent, false);
        return new ButtonViewHolder(wrapper);
    }

    @SuppressLint("RecyclerView")
    @Override
    public final void onBindViewHolder(ButtonViewHolder holder, int position)
    {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.button.getLayoutParams();
        // Only position 0 gets a 10 dp left margin, rounded to the nearest pixel: at density 2.0,
        // 10 * 2.0 + 0.5 = 20.5 truncates to 20. Every other position gets 0. The first button
        // bound while selectedButton is null becomes selectedButton, so position 0 wins over
        // selectedIndex if it binds first.
        if (position == 0 && this.selectedButton == null)
        {
            params.leftMargin = (int) (10 * this.density + 0.5f);
            this.selectedButton = holder.button;
        }
        else if (position == this.selectedIndex && position == 0)
            params.leftMargin = (int) (10 * this.density + 0.5f);
        else if (position == 0)
            params.leftMargin = (int) (10 * this.density + 0.5f);
        else if (position == this.selectedIndex && this.selectedButton == null)
        {
            this.selectedButton = holder.button;
            params.leftMargin = 0;
        }
        else if (position == this.selectedIndex)
            params.leftMargin = 0;
        else
            params.leftMargin = 0;

        if (this.filteredItems == null)
            holder.button.setText(this.items.get(position).name.toLowerCase());
        else
            holder.button.setText(this.filteredItems.get(position).name.toLowerCase());

        if (holder.button.getText().toString().equalsIgnoreCase("todos") || holder.button.getText().toString().equalsIgnoreCase("all"))
            holder.button.setSelected(true);
        else
            holder.button.setSelected(false);

        holder.button.setLayoutParams(params);

        // A new listener is attached on each bind so it captures this bind's position, because
        // holders are recycled for other positions.
        holder.button.setOnClickListener(new AreaButtonClickListener(this, holder, position));
    }

    /**
     * Holds the single ButtonCustomFont with id item_button from each inflated cell.
     */
    public final class ButtonViewHolder extends RecyclerView.ViewHolder {
        public ButtonCustomFont button;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            this.button = itemView.findViewById(R.id.item_button);
        }
    }

    @Override
    public final int getItemCount()
    {
        if (filteredItems == null)
            return items.size();
        else
            return filteredItems.size();
    }

    /**
     * Receives the tapped entry's name as stored, not the lowercased label.
     */
    public abstract void onFilterSelected(String area);

    /**
     * Called after onFilterSelected, with the same position.
     */
    public abstract void onIndexSelected(int index);
}
