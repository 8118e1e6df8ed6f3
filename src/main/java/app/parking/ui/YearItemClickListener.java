package app.parking.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Clears the year field when the list's first entry, the "year" label, is picked; other picks keep
 * the text the list selection wrote.
 */
public final class YearItemClickListener implements AdapterView.OnItemClickListener {
    public final ValidadeCartaoDialog dialog;

    public YearItemClickListener(ValidadeCartaoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The first entry is the "year" label, so picking it clears the field
        if (position == ValidadeCartaoDialog.defaultIndex) {
            // Passing false as the filter flag keeps the dropdown from reopening.
            this.dialog.yearField.setText(null, false);
        }
    }
}
