/*
 * Supplies statement rows that show a payment date and the amount paid. Dates are converted by
 * DateFormatter, and a conversion failure is logged and leaves that row's date blank. Rows are
 * recycled through the holder in the view's tag, and selectedPosition picks the highlighted row.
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
import java.util.ArrayList;
import java.util.List;

import app.parking.model.ExtratoLinkcItem;
import app.util.DateFormatter;

public final class StatementAdapter extends BaseListAdapter {
  public LayoutInflater inflater;
  public List<ExtratoLinkcItem> statements;
  public int selectedPosition;

  public final class StatementViewHolder {
    public TextView dateText;
    public TextView tariffText;

    public StatementViewHolder(View view) {
      this.dateText = (TextView) view.findViewById(R.id.extrato_lista_celula_data_saida);
      this.tariffText = (TextView) view.findViewById(R.id.extrato_lista_celula_tarifa);
    }
  }

  public StatementAdapter(FragmentActivity fragmentActivity, ArrayList<ExtratoLinkcItem> arrayList) {
    super(fragmentActivity);
    this.statements = arrayList;
    this.inflater = (LayoutInflater) fragmentActivity.getSystemService("layout_inflater");
    // -1 matches no list position, so no row starts highlighted.
    this.selectedPosition = -1;
  }

  @Override // android.widget.Adapter
  public int getCount() {
    return this.statements.size();
  }

  @Override // android.widget.Adapter
  public Object getItem(int i) {
    return this.statements.get(i);
  }

  @Override // android.widget.Adapter
  public long getItemId(int i) {
    return i;
  }

  @Override // android.widget.Adapter
  public View getView(int i, View view, ViewGroup viewGroup) {
    StatementViewHolder statementViewHolder;
    if (view != null && view.getTag() != null) {
      statementViewHolder = (StatementViewHolder) view.getTag();
    } else {
      view = this.inflater.inflate(R.layout.mb_extrato_celula, (ViewGroup) null);
      statementViewHolder = new StatementViewHolder(view);
      view.setTag(statementViewHolder);
    }
    // getItem reads from the same statements list and returns Object, which is why the cast is
    // needed.
    ExtratoLinkcItem extratoLinkcItem = (ExtratoLinkcItem) getItem(i);
    try {
      // The catch shows that DateFormatter.format can throw ParseException. A malformed
      // dataPagamento therefore fails only its own row, not the whole list.
      statementViewHolder.dateText.setText(DateFormatter.format(extratoLinkcItem.dataPagamento));
    } catch (ParseException e) {
      Log.e(StatementAdapter.class.getSimpleName(), "getView: ", e);
      // The text is cleared so a recycled row does not keep the previous statement's date.
      statementViewHolder.dateText.setText("");
    }
    StringBuilder sb = new StringBuilder("R$ ");
    // Two decimals through "%.02f", so a value of 7 gives "R$ 7.00". The decimal separator follows
    // the default locale.
    sb.append(String.format("%.02f", Double.valueOf(extratoLinkcItem.valorPago)));
    statementViewHolder.tariffText.setText(sb.toString());
    // Runs on every bind, since a recycled view keeps its previous background.
    if (this.selectedPosition == i) {
      applySelectedBackground(view);
    } else {
      applyDefaultBackground(view);
    }
    return view;
  }
}
