/*
 * Collects an email for password recovery and starts a ForgotPasswordRequest on the host
 * LoginNtkActivity, which is cast without a check. The OK handler is swapped in onResume, so an
 * empty field only shows a toast and keeps the dialog open. On a filled field, a non-cancelable
 * progress dialog and the request are stored on the activity, and the request is started before
 * this dialog is dismissed.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ForgotPasswordRequest;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import br.com.ralratro.mobitsplaza.LoginNtkActivity;

public class EsqueciMinhaSenhaNTKDialogFragment extends RalratroPlazaDialogFragment {

    private EditText editTextEmail;
    private String email;

    private String erro;

    private boolean emailComErro() {
        erro = "";
        boolean existeErro = false;
        // An empty field is the only error; erro is cleared first so it holds only the current
        // message.
        if (editTextEmail.length() == 0) {
            existeErro = true;
            erro = getString(R.string.email_preencha);
        }
        return existeErro;
    }

    public static EsqueciMinhaSenhaNTKDialogFragment newInstance() {
        EsqueciMinhaSenhaNTKDialogFragment dialogFragment = new EsqueciMinhaSenhaNTKDialogFragment();
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
            .setTitle(getString(R.string.recuperar_senha))
            .setMessage(R.string.esqueci_senha_mensagem_ntk);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.esqueci_minha_senha_dialog, null);
        editTextEmail = (EditText) view.findViewById(R.id.esqueci_minha_senha_email);

        builder.setView(view)
            .setPositiveButton(R.string.ok, new NtkOkListener())
            .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EsqueciMinhaSenhaNTKDialogFragment.this.getDialog().cancel();
                }
            });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(emailComErro()) {
                    Toast toast = Toast.makeText(getActivity(), erro, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                } else    {
                    email = editTextEmail.getText().toString();
                    LoginNtkActivity loginActivity = ((LoginNtkActivity) getActivity());
                    // The progress dialog and request are kept on the activity, not here, since
                    // this dialog is dismissed right after starting them.
                    loginActivity.progressDialog = ProgressDialog.show(loginActivity, null, loginActivity.getString(R.string.autenticando), true);
                    // Not cancelable, so the user cannot leave the wait with the back key.
                    loginActivity.progressDialog.setCancelable(false);
                    loginActivity.recoveryTask = new ForgotPasswordRequest(loginActivity, email);
                    loginActivity.recoveryTask.start();
                    getDialog().dismiss();
                }
            }
        });
    }
}
