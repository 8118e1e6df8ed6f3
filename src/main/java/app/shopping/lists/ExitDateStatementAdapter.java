/*
 * Lists fiscal receipts as rows showing the payment date and the paid value after an "R$ " prefix,
 * recycling row views through a tagged ViewHolder. The row at selectedPosition gets the selected
 * background from the inherited helpers, and every other row gets the transparent one.
 */
package app.shopping.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.model2.FiscalReceipt;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.List;

public final class ExitDateStatementAdapter extends SelectableBaseAdapter {

    public List<FiscalReceipt> items;
    public LayoutInflater inflater;
    /**
     * Starts at -1, which matches no row position, so until it is changed every row is drawn
     * transparent.
     */
    public int selectedPosition;

    public ExitDateStatementAdapter(FragmentActivity activity, List<FiscalReceipt> items) {
        super(activity);
        this.items = items;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The id is just the position, so ids shift when items are added or removed before a row.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;

        // Views without a ViewHolder tag get a freshly inflated cell; a tagged one is reused and
        // refilled below.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.extrato_nepos_celula, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        FiscalReceipt item = (FiscalReceipt) items.get(position);
        vh.exitDate.setText(item.paymentDate);
        // paidValue is appended without any formatting, in whatever string form it has, after "R$
        // ".
        vh.fee.setText(new StringBuilder("R$ ").append(item.paidValue).toString());

        // Both branches set the background, because a reused row may still show the selection of
        // the row it held before.
        if (selectedPosition == position) {
            this.applySelectedBackground(convertView);
        } else {
            this.applyTransparentBackground(convertView);
        }

        return convertView;
    }

    public final class ViewHolder {

        public TextView exitDate, fee;

        public ViewHolder(View view) {
            this.exitDate = (TextView) view.findViewById(R.id.extrato_lista_celula_data_saida);
            this.fee = (TextView) view.findViewById(R.id.extrato_lista_celula_tarifa);
        }
    }
}
