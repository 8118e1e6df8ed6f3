/*
 * A dialog for picking a card expiry month and year from two spinners, each headed by a
 * placeholder item. It can preselect an "MM/yyyy" value passed under the VALIDADE argument. The
 * host activity must implement ValidadeCartaoDialogListener, which onAttach enforces. onResume
 * replaces the OK button's handler so an incomplete choice shows an error and keeps the dialog
 * open. A valid choice notifies the host, which can then read getValidadeString.
 */
package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ValidadeCartaoDialogFragment extends RalratroPlazaDialogFragment {
    private Spinner comboMes, comboAno;
    private ValidadeCartaoDialogListener mListener;
    private String erro;
    private View view;
    /**
     * Called only after both spinners have a real selection, before the dialog is dismissed.
     */
    public interface ValidadeCartaoDialogListener {
        public void onValidadeConfirmed(ValidadeCartaoDialogFragment dialog);
    }

    /**
     * Argument key for an initial expiry in "MM/yyyy" form.
     */
    public static String VALIDADE = "validade";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String titulo = getString(R.string.validade);
        builder.setTitle(titulo);

		view = getActivity().getLayoutInflater().inflate(R.layout.validade_cartao_dialog, null);
		List<String> itensMeses = new ArrayList<String>();
		List<String> itensAnos = new ArrayList<String>();
        // Position 0 of each spinner is a label, not a value; validadeComErro treats position 0 as
        // "nothing chosen".
        itensMeses.add(getString(R.string.mes));
		DecimalFormat df = new DecimalFormat("00");
		for(int i = 1; i < 13; i++){
			itensMeses.add(df.format(i));
		}
        itensAnos.add(getString(R.string.ano));
		// Lists the current year and the next ten years inclusive, giving 11 year entries after
		// the placeholder.
		int ano, anoAtual = ano = Calendar.getInstance().get(Calendar.YEAR);
		for(;ano <= anoAtual + 10; ano++){
			itensAnos.add(Integer.toString(ano));
		}
		
		comboMes = (Spinner) view.findViewById(R.id.validade_cartao_mes);
		ArrayAdapter<String> adapterMes = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, itensMeses);
        adapterMes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		comboMes.setAdapter(adapterMes);
		comboAno = (Spinner) view.findViewById(R.id.validade_cartao_ano);
		ArrayAdapter<String> adapterAno = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, itensAnos);
        adapterAno.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		comboAno.setAdapter(adapterAno);
		// Missing arguments become an empty string, which leaves both spinners on their
		// placeholders.
		popularCombos(getArguments() != null ? getArguments().getString(VALIDADE) : "");

        builder.setView(view);
        // A placeholder listener is used here because AlertDialog's own handling would close the
        // dialog on any click; the real handler is attached in onResume.
        builder.setPositiveButton(R.string.ok, new NoOpClickListener());
        builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ValidadeCartaoDialogFragment.this.getDialog().cancel();
            }
        });

        return builder.create();
    }

	@SuppressLint("SimpleDateFormat")
	private void popularCombos(String validade) {
		if (!validade.equalsIgnoreCase("")) {
			try {
				// The month is re-formatted as two digits to match the "00" spinner entries. A
				// year outside the listed range finds no match and leaves the placeholder
				// selected.
				String mes = new SimpleDateFormat("MM").format(new SimpleDateFormat("MM/yyyy").parse(validade));
				String ano = new SimpleDateFormat("yyyy").format(new SimpleDateFormat("MM/yyyy").parse(validade));
				for (int indice = 0; indice < comboMes.getCount(); indice++) {
					if (comboMes.getItemAtPosition(indice).toString().equalsIgnoreCase(mes)) {
						comboMes.setSelection(indice);
						break;
					}
				}
				for (int indice = 0; indice < comboAno.getCount(); indice++) {
					if (comboAno.getItemAtPosition(indice).toString().equalsIgnoreCase(ano)) {
						comboAno.setSelection(indice);
						break;
					}
				}
			} catch (ParseException e) {
				// A value that can't be parsed is only logged, and both spinners keep their
				// placeholders.
				e.printStackTrace();
			}
		}		
	}

	/**
	 * Returns the selected items joined with "/". If nothing was chosen, the result contains the
	 * placeholder labels, so callers should rely on it only after onValidadeConfirmed.
	 */
	public String getValidadeString(){
		return comboMes.getSelectedItem()+"/"+comboAno.getSelectedItem();
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails early with a descriptive ClassCastException if the host activity doesn't
            // implement the listener.
            mListener = (ValidadeCartaoDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ValidadeCartaoDialogListener");
        }
    }

	@Override
	public void onResume() {
		super.onResume();
        // The dialog's buttons only exist once it has been shown, which is why the override is set
        // in onResume rather than onCreateDialog.
        AlertDialog d = (AlertDialog) getDialog();
        Button positiveButton = d.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // On invalid input the error text goes into the layout and the dialog stays open
                // for another try.
                if (validadeComErro()) {
                    ((TextView) view.findViewById(R.id.validade_erro)).setText(erro);
                    return;
                }
                mListener.onValidadeConfirmed(ValidadeCartaoDialogFragment.this);
                getDialog().dismiss();
			}
		});
	}

	private boolean validadeComErro() {
		erro = "";
		boolean temErro = false;
		// Both unselected gives the combined mes_ano_vazio message, only the year unselected gives
		// ano_vazio, and only the month unselected gives mes_vazio.
		if (comboMes.getSelectedItemPosition() == 0){
			erro = getString(R.string.mes_vazio);
			temErro = true;
		}
		if (comboAno.getSelectedItemPosition() == 0) {
			temErro = true;
			if(!erro.equalsIgnoreCase(""))
				erro = getString(R.string.mes_ano_vazio);
			else
				erro = getString(R.string.ano_vazio);
		}

		return temErro;
	}
}
