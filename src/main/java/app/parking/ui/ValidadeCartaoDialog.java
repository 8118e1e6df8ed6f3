/*
 * Dialog fragment for picking a card's expiry month and year from two drop-down fields.
 * onCreateDialog fills the month list with a label and 01 to 12, and the year list with a label
 * and two-digit years. It keeps the four-digit years in a parallel list and pre-fills both fields
 * from a "validade" argument. Picking a label row clears its field through the item click
 * listeners, and onResume replaces the positive button's handler. The host context must implement
 * ValidadeCartaoDialogListener, which onAttach checks.
 */
package app.parking.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ValidadeCartaoDialog extends DialogFragment {
    /**
     * Position of the label row in both lists; the item click listeners clear a field when this
     * row is picked.
     */
    public static final int defaultIndex = 0;
    /**
     * Holds the four-digit years with no label row, so yearLabels position i matches fullYears
     * position i - 1.
     */
    public ArrayList<String> fullYears;
    public ValidadeCartaoDialogListener listener;
    public View dialogView;
    public ArrayList<String> yearLabels;
    public AutoCompleteTextView monthField;
    public AutoCompleteTextView yearField;
    public String validade;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host doesn't implement the listener, attaching fails with a
            // ClassCastException that names the context.
            this.listener = (ValidadeCartaoDialogListener) context;
        } catch (ClassCastException unused) {
            throw new ClassCastException(context.toString() + " must implement ValidadeCartaoDialogListener");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String string = getString(R.string.mb_validade);
        builder.setTitle(string);
        this.dialogView = getActivity().getLayoutInflater().inflate(R.layout.mb_validade_cartao_dialog, null);
        this.monthField = this.dialogView.findViewById(R.id.validade_cartao_mes);
        this.yearField = this.dialogView.findViewById(R.id.validade_cartao_ano);
        ArrayList arrayList = new ArrayList();
        arrayList.add(getString(R.string.mb_mes));
        DecimalFormat decimalFormat = new DecimalFormat("00");
        // DecimalFormat("00") pads each month, so 1 becomes "01", and the list holds 13 entries
        // counting the label.
        for (int i = 1; i < 13; i++) {
            arrayList.add(decimalFormat.format(i));
        }
        this.monthField.setAdapter(new ArrayAdapter(getContext(), R.layout.mb_lista_item, arrayList));
        this.monthField.setOnItemClickListener(new MonthItemClickListener(this));
        this.yearLabels = new ArrayList<>();
        this.fullYears = new ArrayList<>();
        this.yearLabels.add(getString(R.string.mb_ano));
        // Calendar field 1 is YEAR. The loop adds 11 years, so yearLabels ends with 12 entries and
        // fullYears with 11.
        int i2 = Calendar.getInstance().get(1);
        // Lists the current year and the next ten, shown with two digits
        for (int i3 = i2; i3 <= i2 + 10; i3++) {
            String num = Integer.toString(i3);
            // Keeps the last two characters of the year string.
            String substring = num.substring(num.length() - 2);
            this.yearLabels.add(substring);
            this.fullYears.add(Integer.toString(i3));
        }
        this.yearField.setAdapter(new ArrayAdapter(getContext(), R.layout.mb_lista_item, this.yearLabels));
        this.yearField.setOnItemClickListener(new YearItemClickListener(this));
        if (getArguments() != null) {
            String string2 = getArguments().getString("validade");
            // An empty argument leaves both fields blank.
            if (!string2.equalsIgnoreCase("")) {
                try {
                    // The argument is read as MM/yyyy. The month is formatted back to two digits,
                    // and the year is parsed again with MM/yy and formatted as yy, which matches
                    // the year labels. A parse error is only logged, and the fields stay empty.
                    Date parse = new SimpleDateFormat("MM/yyyy").parse(string2);
                    String month = new SimpleDateFormat("MM").format(parse);
                    String year = new SimpleDateFormat("yy").format(new SimpleDateFormat("MM/yy").parse(string2));
                    // Passing false sets the text without running the drop-down filter.
                    this.monthField.setText(month, false);
                    this.yearField.setText(year, false);
                } catch (Exception e) {
                    Log.e("", "Erro ao recuperar mês e ano da validade passada como parametro");
                }
            }
        }
        builder.setView(this.dialogView);
        builder.setPositiveButton(R.string.mb_ok, new DialogActionListener3(1));
        builder.setNegativeButton(R.string.mb_cancelar, new DialogActionListener(1, this));
        return builder.create();
    }

    /**
     * Runs after the dialog is shown, so the positive button (-1) exists. Setting its click
     * listener directly replaces the builder's handler, along with the automatic dismiss on tap.
     */
    @Override
    public final void onResume() {
        super.onResume();
        ((AlertDialog) getDialog()).getButton(-1).setOnClickListener(new MultiActionClickListener(this, 2));
    }

    public interface ValidadeCartaoDialogListener {
        void onValidadeSelected(ValidadeCartaoDialog validadeCartaoDialog);
    }
}
