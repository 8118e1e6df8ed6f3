/*
 * Lists parking tickets as rows with a formatted register date and a two-decimal fee, recycling
 * rows through a tagged ViewHolder. Items come straight from the list given to the constructor.
 * The row whose index equals selectedPosition gets the selected background, and all others are
 * made transparent.
 */
package app.shopping.lists;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.model2.ParkingTicket;
import app.util.DateFormatter;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.text.ParseException;
import java.util.List;

public final class LinkedStatementAdapter extends SelectableBaseAdapter {

    public List<ParkingTicket> items;
    public LayoutInflater inflater;
    public int selectedPosition;

    public LinkedStatementAdapter(FragmentActivity context, List<ParkingTicket> items) {
        super(context);
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // -1 matches no position, so no row is highlighted until the field is changed.
        this.selectedPosition = -1;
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;

        // Missing or untagged views are inflated anew; tagged ones keep their holder and are
        // refilled below.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.extrato_linkc_celula, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Only the date formatting is guarded. The fee parse below is outside the try, so a
        // paidValue that is not a number throws NumberFormatException out of getView.
        ParkingTicket item = (ParkingTicket) getItem(position);
        try {
            // A date that fails to parse is logged and the row is still returned. The date view's
            // text is then cleared.
            vh.paymentDate.setText(DateFormatter.format(item.registerDateTime));
        } catch (ParseException e) {
            vh.paymentDate.setText("");
            Log.e(LinkedStatementAdapter.class.getSimpleName(), "getView: ", e);
        }
        // "%.02f" rounds to two decimals, so 7.5 becomes "7.50". The default locale may make the
        // separator a comma ("7,50"). paidValue is the answer's text ("15.00"), read as a number for %f.
        vh.fee.setText(new StringBuilder("R$ ").append(String.format("%.02f", Double.valueOf(item.paidValue))).toString());

        // Setting both states matters, because a reused row may keep the highlight of the row it
        // showed before.
        if (selectedPosition == position) {
            this.applySelectedBackground(convertView);
        } else {
            this.applyTransparentBackground(convertView);
        }

        return convertView;
    }

    public final class ViewHolder {

        public TextView paymentDate, fee;

        public ViewHolder(View view) {
            this.paymentDate = (TextView) view.findViewById(R.id.extrato_lista_celula_data_pagamento);
            this.fee = (TextView) view.findViewById(R.id.extrato_lista_celula_tarifa);
        }
    }
}
