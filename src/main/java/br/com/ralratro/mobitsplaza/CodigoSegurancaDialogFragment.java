package br.com.ralratro.mobitsplaza;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Dialog that asks for a card security code and passes it to the host activity only when the code
 * is not empty.
 */
public class CodigoSegurancaDialogFragment extends RalratroPlazaDialogFragment {

    private String erro;
    private View view;
    private String codigoSeguranca;

    public String getCodigoSeguranca() {
        return codigoSeguranca;
    }

    // Define the listener of the interface type
    // listener is the activity itself
    private CodigoSegurancaDialogFragment.CodigoSegurancaDialogListener mListener;

    private EditText editTextCodigo;

    // Override the Fragment.onAttach() method to instantiate the CodigoSegurancaDialogListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the CodigoSegurancaDialogListener so we can send events to the host
            mListener = (CodigoSegurancaDialogFragment.CodigoSegurancaDialogListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement ValidadeCartaoDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.codigo_seguranca));

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with no parent because the AlertDialog provides the container.
        view = inflater.inflate(R.layout.codigo_seguranca_cartao_dialog, null);

        editTextCodigo = (EditText) view.findViewById(R.id.numero_codigo_seguranca);
        builder.setView(view);

        // Add action buttons
        builder.setPositiveButton(R.string.ok, new ConfirmListener());
        builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel, not dismiss, so cancel callbacks run when the user backs out.
                CodigoSegurancaDialogFragment.this.getDialog().cancel();
            }
        });
        return builder.create();
    }

    private boolean codigoComErro() {
        boolean isInvalid = false;
        erro = "";

        /* Valida o código */
        if (editTextCodigo.length() == 0) {
            isInvalid = true;
            erro = getString(R.string.cod_seguranca_vazio);
        }

        return isInvalid;
    }


    /**
     * Override to change the functionality of the positive button,
     * keeping it from automatically closing the dialog
     * and validating the fields on each click.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The dialog is shown by the time onResume runs, so the positive button exists. Replacing
        // its click listener stops the default auto-dismiss, so an invalid code keeps the dialog
        // open.
        final Button positiveButton = ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codigoComErro()) {
                    TextInputLayout layoutErroCodigo = (TextInputLayout) view.findViewById(R.id.codigo_seguranca_layout);
                    layoutErroCodigo.setErrorEnabled(true);
                    layoutErroCodigo.setError(erro);
                } else {
                    // Stored before notifying the host so getCodigoSeguranca returns the new value
                    // inside the callback.
                    codigoSeguranca = editTextCodigo.getText().toString();

                    // Send the positive button event back to the host activity
                    mListener.onCodigoSegurancaConfirmado(CodigoSegurancaDialogFragment.this);
                    getDialog().dismiss();
                }
            }
        });
    }

    // Define the listener of the interface type
    // listener is the host activity
    public interface CodigoSegurancaDialogListener {
        public void onCodigoSegurancaConfirmado(CodigoSegurancaDialogFragment dialog);
    }
}
