package app.parking.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Clears the month field when the list's first entry, the "month" label, is picked; other picks
 * keep the chosen value.
 */
public final class MonthItemClickListener implements AdapterView.OnItemClickListener {
    public final ValidadeCartaoDialog dialog;

    public MonthItemClickListener(ValidadeCartaoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The first entry is the "month" label, so picking it clears the field
        if (position == ValidadeCartaoDialog.defaultIndex) {
            // Passing false as the filter flag keeps the dropdown from reopening.
            this.dialog.monthField.setText(null, false);
        }
    }
}
