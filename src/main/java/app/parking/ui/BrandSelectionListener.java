/*
 * Click listener for the brand list that clears the owning payment screen's card brand when the
 * first entry is picked; other positions do nothing.
 */
package app.parking.ui;

import android.view.View;
import android.widget.AdapterView;

public final class BrandSelectionListener implements AdapterView.OnItemClickListener {
    public final CardPaymentActivity owner;

    public BrandSelectionListener(CardPaymentActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            this.owner.setCardBrand(null);
        }
    }
}
