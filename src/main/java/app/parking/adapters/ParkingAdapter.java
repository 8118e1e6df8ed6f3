/*
 * Supplies parking statement rows showing the payment date and the amount paid. Rows are recycled
 * through a holder kept in the view's tag, and the row at selectedPosition gets the selected
 * background.
 */
package app.parking.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.parking.model.ExtratoItem;

public final class ParkingAdapter extends BaseListAdapter {
  public List<ExtratoItem> entries;
  public LayoutInflater inflater;
  public int selectedPosition;

  public final class ParkingViewHolder {
    public TextView dateText;
    public TextView tariffText;

    public ParkingViewHolder(View view) {
      this.dateText = (TextView) view.findViewById(R.id.extrato_lista_celula_data_saida);
      this.tariffText = (TextView) view.findViewById(R.id.extrato_lista_celula_tarifa);
    }
  }

  public ParkingAdapter(FragmentActivity fragmentActivity, ArrayList<ExtratoItem> arrayList) {
    super(fragmentActivity);
    this.entries = arrayList;
    this.inflater = (LayoutInflater) fragmentActivity.getSystemService("layout_inflater");
    // -1 matches no position, so no row starts highlighted.
    this.selectedPosition = -1;
  }

  @Override // android.widget.Adapter
  public int getCount() {
    return this.entries.size();
  }

  @Override // android.widget.Adapter
  public Object getItem(int i) {
    return this.entries.get(i);
  }

  @Override // android.widget.Adapter
  public long getItemId(int i) {
    return i;
  }

  @Override // android.widget.Adapter
  public View getView(int i, View view, ViewGroup viewGroup) {
    ParkingViewHolder parkingViewHolder;
    if (view != null && view.getTag() != null) {
      parkingViewHolder = (ParkingViewHolder) view.getTag();
    } else {
      // The same cell layout and view ids serve the statement and usage adapters as well.
      view = this.inflater.inflate(R.layout.mb_extrato_celula, (ViewGroup) null);
      parkingViewHolder = new ParkingViewHolder(view);
      view.setTag(parkingViewHolder);
    }
    ExtratoItem extratoItem = this.entries.get(i);
    // A new formatter is created for each row and uses the default locale; day and month are
    // zero-padded.
    parkingViewHolder.dateText.setText(new SimpleDateFormat("dd/MM/yyyy").format(extratoItem.dataPago));
    // equals is called on this value directly, so every item needs a non-null payment method.
    String str = extratoItem.formaPagamento;
    // Exempt entries are shown with a zero tariff
    if (str.equals("isento valor pequeno")) {
      // The match is exact and case-sensitive, and the stored valorPago is ignored for these
      // entries.
      parkingViewHolder.tariffText.setText(String.format("R$ %s", String.format("%.02f", Float.valueOf(0.0f))));
    } else {
      // "%.02f" keeps two decimals, so 12.5 becomes "R$ 12.50". The separator follows the default
      // locale, so a Brazilian locale prints "R$ 12,50".
      parkingViewHolder.tariffText.setText(String.format("R$ %s", String.format("%.02f", Float.valueOf(extratoItem.valorPago))));
    }
    if (this.selectedPosition == i) {
      applySelectedBackground(view);
    } else {
      applyDefaultBackground(view);
    }
    return view;
  }
}
