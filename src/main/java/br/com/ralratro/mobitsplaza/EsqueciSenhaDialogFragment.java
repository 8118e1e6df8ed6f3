/*
 * Password recovery dialog whose input mode depends on configuration. It uses email only when the
 * login_somente_email resource is true, otherwise CPF only when isLoginCpfOnly holds, and
 * otherwise email or CPF. The same order is checked in onCreateDialog for the hint, input type and
 * message, and in emailComErro for the error text, so they agree. The OK handler set in onResume
 * shows the error inline on the TextInputLayout and keeps the dialog open. Otherwise it logs an
 * analytics event, shows a progress dialog and starts a PasswordRecoveryRequest with the stored
 * cookie on the host EntrarContaActivity.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.PasswordRecoveryRequest;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.textfield.TextInputLayout;

import app.navigation.AccountPrefs;

public class EsqueciSenhaDialogFragment extends RalratroPlazaDialogFragment {

    private EditText editTextEmail;
    private String email;

    private String erro;

    /**
     * Returns true only for an empty field; the message then matches the login mode, so CPF-only
     * mode gives cpf_preencha.
     */
    private boolean emailComErro() {
        erro = "";
        boolean existeErro = false;
        if (editTextEmail.length() == 0) {
            existeErro = true;
            if (RalratroPlazaApplication.appContext.getResources().getBoolean(R.bool.login_somente_email)) {
                erro = getString(R.string.email_preencha);
            } else if (RalratroPlazaApplication.isLoginCpfOnly()) {
                erro = getString(R.string.cpf_preencha);
            } else {
                erro = getString(R.string.email_cpf_preencha);
            }
        }
        return existeErro;
    }

    public static EsqueciSenhaDialogFragment newInstance() {
        return new EsqueciSenhaDialogFragment();
    }

    /**
     * Kept so onResume can look up the TextInputLayout in the dialog's content view.
     */
    private View view;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        int mensagem;
        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.esqueci_minha_senha_dialog, null);
        editTextEmail = view.findViewById(R.id.esqueci_minha_senha_email);


        if (RalratroPlazaApplication.appContext.getResources().getBoolean(R.bool.login_somente_email)) {
            mensagem = R.string.esqueci_senha_mensagem_informe_email;
            editTextEmail.setHint(R.string.conta_email);
            editTextEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (RalratroPlazaApplication.isLoginCpfOnly()) {
            mensagem = R.string.esqueci_senha_mensagem_informe_cpf;
            // CPF mode uses a numeric keyboard; the other two modes use an email keyboard.
            editTextEmail.setInputType(InputType.TYPE_CLASS_NUMBER);
            editTextEmail.setHint(R.string.conta_cpf);
        } else {
            mensagem = R.string.esqueci_senha_mensagem;
            editTextEmail.setHint(R.string.conta_email_ou_cpf);
            editTextEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        builder
                .setTitle(getString(R.string.recuperar_senha))
                .setMessage(mensagem);

        builder.setView(view)
                .setPositiveButton(R.string.ok, new SenhaOkListener())
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EsqueciSenhaDialogFragment.this.getDialog().cancel();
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
                    int textInputLayoutResId = R.id.esqueci_minha_senha_layout;
                    TextInputLayout inputLayout = view.findViewById(textInputLayoutResId);
                    // The error appears under the field instead of as a toast.
                    inputLayout.setErrorEnabled(true);
                    inputLayout.setError(erro);
                } else    {
                    email = editTextEmail.getText().toString();
                    // The host must be EntrarContaActivity. The progress dialog and request are
                    // stored there because this dialog is dismissed right after.
                    EntrarContaActivity activity = (EntrarContaActivity) getActivity();
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", activity.truncateText(activity.getString(R.string.ga_conta_shopping)));
                    activity.analytics.logEvent("recuperar_senha", bundle);
                    activity.progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.enviando), true);
                    activity.progressDialog.setCancelable(false);
                    // The cookie from AccountPrefs is sent with the request.
                    activity.recuperarSenhaRequest = new PasswordRecoveryRequest(activity, email, AccountPrefs.getCookie(activity));
                    activity.recuperarSenhaRequest.start();
                    getDialog().dismiss();
                }
            }
        });
    }
}
