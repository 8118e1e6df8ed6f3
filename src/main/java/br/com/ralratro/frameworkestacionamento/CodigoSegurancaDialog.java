/*
 * Asks for a card security code in a modal dialog and hands the confirmed dialog back to the host
 * activity. onAttach binds the host as the listener. onCreateDialog builds the view and picks the
 * input limit from the "bandeira" argument. onResume runs once the dialog is showing, makes it
 * non-cancelable and swaps in the button click handlers.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import app.parking.session.CardPrefs;
import app.parking.ui.DialogActionListener2;
import app.parking.ui.DialogCodeListener;
import app.parking.ui.MultiActionClickListener;
import app.parking.ui.ViewActionListener;

public class CodigoSegurancaDialog extends DialogFragment {

	/**
	 * Action code given to each of the four button listeners this dialog creates.
	 */
	public static final int NONE = 0;
	
	/**
	 * Set in onAttach; the callback receives the whole dialog, so a receiver can reach public
	 * fields such as codigoSegurancaField.
	 */
	public ValidadeCartaoDialogListener listener;
	public EditText codigoSegurancaField;
	public String valor;
	public String identificador;
	public View dialogView;
	public String bandeira;
	
	public interface ValidadeCartaoDialogListener {
		void onCodigoSegurancaConfirmado(CodigoSegurancaDialog dialog);
	}

	/**
	 * A host without the interface is rejected as soon as it attaches, with the host named in the
	 * exception message.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the ValidadeCartaoDialogListener so we can send events to the
			// host
			listener = (ValidadeCartaoDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement ValidadeCartaoDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Build the dialog and set up the button click handlers
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());

		String titulo = getString(R.string.mb_codigo_seguranca_titulo);
		builder.setTitle(titulo);
		dialogView = getActivity().getLayoutInflater().inflate(
				R.layout.mb_codigo_seguranca_cartao_dialog, null);
		codigoSegurancaField = (EditText) dialogView
				.findViewById(R.id.numero_codigo_seguranca);
		
		if (getArguments() != null) {
			bandeira = getArguments().getString("bandeira");
		}
		
		// Passes 4 to limitLength when bandeira is "Amex" in any letter case, and 3 otherwise;
		// calling equalsIgnoreCase on the literal sends a missing or null bandeira to the 3 branch
		// instead of throwing.
		if("Amex".equalsIgnoreCase(bandeira)){
			CardPrefs.limitLength(codigoSegurancaField, 4);
		}else{			
			CardPrefs.limitLength(codigoSegurancaField, 3);
		}
		
		builder.setView(dialogView);
		builder.setPositiveButton(R.string.mb_ok,
				new DialogCodeListener(NONE));

		builder.setNegativeButton(R.string.mb_cancelar,
				new DialogActionListener2(NONE, this));
		return builder.create();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		AlertDialog d =
				(AlertDialog)getDialog();
		// getDialog and its buttons exist here because DialogFragment shows the dialog in onStart,
		// before onResume; the keyboard is forced open so the code can be typed at once.
		d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		d.setCancelable(false);
		// Setting the Button's own click listener replaces AlertDialog's internal handler, so a
		// tap no longer dismisses the dialog by itself; closing is up to these listeners.
		d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ViewActionListener(NONE, this));
	    d.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new MultiActionClickListener(this,NONE));
	}
}
