/*
 * Supplies usage rows that show a transaction date and the amount paid. The raw transaction
 * timestamp is parsed with one of two patterns and reprinted as dd/MM/yyyy, and a parse failure
 * blanks the date and is logged. Rows are recycled through a holder in the view's tag.
 */
package app.parking.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.parking.model.ExtratoNeposItem;

public final class UsageAdapter extends BaseListAdapter {
  public LayoutInflater inflater;
  public int selectedPosition;
  public List<ExtratoNeposItem> usages;

  public final class UsageViewHolder {
    public TextView dateText;
    public TextView tariffText;

    public UsageViewHolder(View view) {
      this.dateText = (TextView) view.findViewById(R.id.extrato_lista_celula_data_saida);
      this.tariffText = (TextView) view.findViewById(R.id.extrato_lista_celula_tarifa);
    }
  }

  public UsageAdapter(FragmentActivity fragmentActivity, ArrayList<ExtratoNeposItem> arrayList) {
    super(fragmentActivity);
    this.usages = arrayList;
    this.inflater = (LayoutInflater) fragmentActivity.getSystemService("layout_inflater");
    // -1 keeps every row unselected until a caller chooses a position.
    this.selectedPosition = -1;
  }

  @Override // android.widget.Adapter
  public int getCount() {
    return this.usages.size();
  }

  @Override // android.widget.Adapter
  public Object getItem(int i) {
    return this.usages.get(i);
  }

  @Override // android.widget.Adapter
  public long getItemId(int i) {
    return i;
  }

  @Override // android.widget.Adapter
  public View getView(int i, View view, ViewGroup viewGroup) {
    UsageViewHolder usageViewHolder;
    if (view != null && view.getTag() != null) {
      usageViewHolder = (UsageViewHolder) view.getTag();
    } else {
      view = this.inflater.inflate(R.layout.mb_extrato_celula, (ViewGroup) null);
      usageViewHolder = new UsageViewHolder(view);
      view.setTag(usageViewHolder);
    }
    // getItem returns Object from the usages list, so the cast back to the item type is needed.
    ExtratoNeposItem extratoNeposItem = (ExtratoNeposItem) getItem(i);
    // The presence of a dot picks the pattern. A value like "...T14:30:00" uses the plain pattern,
    // while one with fractional seconds such as "...T14:30:00.123" must also end in a zone offset
    // or parsing fails. Both parsers use Locale.US; the output formatter uses the default locale.
    try {
      // Timestamps with fractional seconds carry a zone offset as well
      usageViewHolder.dateText.setText(new SimpleDateFormat("dd/MM/yyyy").format((!extratoNeposItem.dataTransacao.contains(".") ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US) : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US)).parse(extratoNeposItem.dataTransacao)));
    } catch (ParseException e) {
      // On a bad date the row's date text is cleared.
      usageViewHolder.dateText.setText("");
      Log.e(UsageAdapter.class.getSimpleName(), "getView: ", e);
    }
    StringBuilder sb = new StringBuilder("R$ ");
    // "%.02f" keeps two decimals, so 3.5 shows as "R$ 3.50", with a locale-dependent separator.
    sb.append(String.format("%.02f", Double.valueOf(extratoNeposItem.valorPago)));
    usageViewHolder.tariffText.setText(sb.toString());
    // Both branches are required because recycled rows keep their last background.
    if (this.selectedPosition == i) {
      applySelectedBackground(view);
    } else {
      applyDefaultBackground(view);
    }
    return view;
  }
}
