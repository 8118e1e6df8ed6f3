/*
 * Asks for an email for password recovery and hands it to the host LoginMobilicidadeActivity,
 * which is cast without a check and so must be the host. The OK button's click handler is replaced
 * in onResume: an empty field shows a toast and keeps the dialog open, and a filled field calls
 * sendPasswordRecovery and dismisses. An email given through setEmail before the dialog shows is
 * filled in and locked.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import br.com.ralratro.mobitsplaza.LoginMobilicidadeActivity;

public class EsqueciMinhaSenhaMobilicidadeDialogFragment extends RalratroPlazaDialogFragment {

    private EditText editTextEmail;
    private String email;

    private String erro;

    /**
     * Only checks that the field is not empty; erro is reset on each call, so an earlier message
     * is not reused.
     */
    private boolean emailComErro() {
        erro = "";
        boolean existeErro = false;
        if (editTextEmail.length() == 0) {
            existeErro = true;
            erro = getString(R.string.email_preencha);
        }
        return existeErro;
    }

    public static EsqueciMinhaSenhaMobilicidadeDialogFragment newInstance() {
        EsqueciMinhaSenhaMobilicidadeDialogFragment dialogFragment = new EsqueciMinhaSenhaMobilicidadeDialogFragment();
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
            .setTitle(getString(R.string.recuperar_senha))
            .setMessage(R.string.mobilicidade_esqueci_senha_mensagem);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.esqueci_minha_senha_dialog, null);
        editTextEmail = (EditText) view.findViewById(R.id.esqueci_minha_senha_email);

        builder.setView(view)
            .setPositiveButton(R.string.ok, new MobilicidadeOkListener())
            .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EsqueciMinhaSenhaMobilicidadeDialogFragment.this.getDialog().cancel();
                }
            });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A prefilled email is shown but disabled, so the user can only confirm it.
        if (email != null && email.length() > 0) {
            editTextEmail.setText(email);
            editTextEmail.setEnabled(false);
        }
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(emailComErro()) {
                    Toast toast = Toast.makeText(getActivity(), erro, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                } else    {
                    // The typed text overwrites the stored email before it is sent.
                    email = editTextEmail.getText().toString();
                    LoginMobilicidadeActivity loginActivity = ((LoginMobilicidadeActivity) getActivity());
                    loginActivity.sendPasswordRecovery(email);
                    getDialog().dismiss();
                }
            }
        });
    }

    /**
     * Must be called before the dialog resumes for the prefill in onResume to apply.
     */
    public void setEmail(String email) {
        this.email = email;
    }
}
