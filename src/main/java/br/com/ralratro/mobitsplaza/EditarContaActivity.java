/*
 * Loads the signed-in customer's profile into an editable form, checks the user's edits, and sends
 * them back to the server. onCreate binds the views and shows only the fields listed in a resource
 * array. It marks the listed required ones with a Boolean tag, then opens a cancellable wait
 * dialog and starts a ProfileRequest with the saved cookie. Both the fetch and the later
 * UpdateClientRequest report to conexaoRetornouComSucesso or conexaoRetornouComErro, which dismiss
 * the shared progress dialog first. onClickSalvar gathers every validation message into one
 * newline-joined text for showErrors, or builds and starts the update. The DateSource methods give
 * the birth date picker its current value, its bounds and a place to write the chosen date.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.ProfileRequest;
import app.api.request.RequestListener;
import app.api.request.UpdateClientRequest;
import app.model2.Customer;
import app.navigation.AccountPrefs;
import app.navigation.DateSource;
import app.ui3.BaseActivity;
import app.ui3.EditarContaCancelListener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import app.util.DateFormatter;
import app.util.CpfValidator;
import app.analytics.Analytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both of its requests and as the DateSource for the birth date picker;
 * onDestroy cancels whichever request is still held.
 */
public class EditarContaActivity extends BaseActivity implements RequestListener, DateSource {
    /**
     * Replaced by the result of each successful fetch or update, and read by fillFields;
     * onActivityResult builds one from this context if it is still null.
     */
    public Customer userAccount;
    /**
     * Kept after start so onDestroy can cancel a fetch that is still running.
     */
    public ProfileRequest accountFetchRequest;
    /**
     * Set only in onClickSalvar when validation passes, and cancelled in onDestroy if the screen
     * closes first.
     */
    public UpdateClientRequest accountUpdateRequest;
    public EditText inputName;
    public EditText inputCpf;
    public EditText inputRg;
    public EditText inputBirthDate;
    public EditText inputEmail;
    public EditText inputPhone;
    public EditText inputDdd;
    public EditText inputAddress;
    public EditText inputStreet;
    public EditText inputComplement;
    public EditText inputNeighborhood;
    public EditText inputCity;
    public EditText inputZipCode;
    public EditText inputNumber;
    public Spinner stateSpinner;
    public Spinner genderSpinner;
    public LinearLayout errorLayout;
    public TextView errorText;
    /**
     * Shared by loading and saving: onCreate creates a cancellable one and onClickSalvar replaces
     * it with a non-cancellable one. Each callback dismisses whichever is current.
     */
    public ProgressDialog progressDialog;
    /**
     * Rebuilt from an empty string on every save attempt, so messages from an earlier attempt
     * never carry over.
     */
    public String errorMessage;
    /**
     * Recreated on every getCalendar call, so it holds no value between picker openings.
     */
    public Calendar mCalendar;
    /**
     * Lets the anonymous dialog listener in conexaoRetornouComErro pass this activity to
     * tratarSessaoExpirada.
     */
    public EditarContaActivity activity = this;

    @Override
    public final Calendar getCalendar() {
        // Starts from the current instant, which is what the picker gets when the birth field is
        // still empty.
        this.mCalendar = Calendar.getInstance();
        if (!this.inputBirthDate.getText().toString().equalsIgnoreCase("")) {
            // The pattern matches the one isValid uses; text in any other shape fails to parse and
            // reaches the catch below.
            SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Date data = null;

            try {
                data = formato.parse(this.inputBirthDate.getText().toString());
            } catch (ParseException e) {
                // The parse failure is passed on to the caller unchecked.
                throw sneakyThrow(e);
            }

            // A successful parse replaces the date and sets the time to midnight, because the
            // pattern has no time part.
            this.mCalendar.setTime(data);
        }

        return this.mCalendar;
    }

    // Required fields are marked with a Boolean tag in onCreate.
    public final boolean isTaggedRequired(View field) {
        // A view not listed as visible in onCreate never gets a tag, so its emptiness is never
        // reported as an error here.
        return field.getTag() != null && field.getTag() instanceof Boolean ? (Boolean) field.getTag() : false;
    }

    /**
     * Also used by onCreate for an "erros" intent extra and by conexaoRetornouComErro for server
     * validation errors, so the panel can open before any save.
     */
    public final void showErrors(String errors) {
        ((ScrollView) this.findViewById(R.id.scrollView)).smoothScrollTo(0, 0);
        // The hidden panel becomes visible before its text changes, and a scroll to the top is
        // requested both before and after, so the message list at the top is in view.
        this.errorLayout.setVisibility(View.VISIBLE);
        this.errorText.setText(errors);
        ((ScrollView) this.findViewById(R.id.scrollView)).smoothScrollTo(0, 0);
        final Snackbar snackbar = Snackbar.make(this.findViewById(R.id.editar_conta_layout), R.string.erro_alterar_dados, Snackbar.LENGTH_SHORT);

        snackbar.show();
    }

    /**
     * Copies userAccount into every input. The mapping mirrors onClickSalvar: inputStreet holds
     * the address type and inputAddress the street, which are sent back as tipoLogradouro and
     * logradouro.
     */
    public final void fillFields() {
        this.inputName.setText(this.userAccount.getName());
        this.inputCpf.setText(this.userAccount.getCpf());
        String rg;
        try {
            // RG is read straight from the customer's JSON. A missing key, a JSON null or a
            // JSONException all leave the field empty.
            if (!this.userAccount.data.isNull("rg")) {
                rg = this.userAccount.data.getString("rg");
            } else {
                rg = "";
            }
        } catch (JSONException e) {
            rg = "";
        }
        this.inputRg.setText(rg);
        this.inputBirthDate.setText(this.userAccount.getBirthDate());
        this.inputEmail.setText(this.userAccount.getEmail());
        this.inputPhone.setText(this.userAccount.getPhone());
        this.inputDdd.setText(this.userAccount.getDdd());
        this.inputStreet.setText(this.userAccount.getAddressType());
        this.inputAddress.setText(this.userAccount.getStreet());
        this.inputComplement.setText(this.userAccount.getComplement());
        this.inputNeighborhood.setText(this.userAccount.getNeighborhood());
        this.inputCity.setText(this.userAccount.getCity());
        this.inputZipCode.setText(this.userAccount.getZipCode());
        this.inputNumber.setText(this.userAccount.getNumber());
        // Gender maps to spinner positions 1, 2 or 3 by its string resource. Anything else selects
        // position 0, which onClickSalvar rejects as no choice.
        if (this.userAccount.getGenderRes().equals(R.string.cadastro_feminino)) {
            this.genderSpinner.setSelection(1);
        } else if (this.userAccount.getGenderRes().equals(R.string.cadastro_prefiro_nao_informar)) {
            this.genderSpinner.setSelection(3);
        } else if (this.userAccount.getGenderRes().equals(R.string.cadastro_masculino)) {
            this.genderSpinner.setSelection(2);
        } else {
            this.genderSpinner.setSelection(0);
        }

        int i;
        // The loop does not stop at a match, so with duplicate entries the last equal one wins.
        // With no match, the spinner keeps whatever it already showed.
        for (i = 0; i < this.stateSpinner.getCount(); ++i) {
            if (this.stateSpinner.getItemAtPosition(i).toString().equals(this.userAccount.getState())) {
                this.stateSpinner.setSelection(i);
            }
        }

    }

    /**
     * Returns null when the date is acceptable, otherwise one message. Dates that do not parse,
     * and dates before the getMinBirthDate bound, give the invalid-date text. Dates after the getMaxBirthDate
     * bound give the under-eighteen text.
     */
    public final String validateBirthDate() {
        // The checks run in a fixed order: unparsable, then too early, then too late. A date that
        // fails more than one check still gets only the first message.
        Date nascimento = DateFormatter.parse(this.inputBirthDate.getText().toString());
        if (nascimento == null) {
            return this.getString(R.string.data_nascimento_invalida);
        } else if (this.getMinBirthDate().after(nascimento)) {
            return this.getString(R.string.data_nascimento_invalida);
        } else {
            // A date equal to the upper bound passes, because only a date strictly after it counts
            // as under eighteen.
            return this.getMaxBirthDate().before(nascimento) ? this.getString(R.string.data_nascimento_menor_dezoito) : null;
        }
    }

    // Earliest accepted birth date.
    @Override
    public final Date getMinBirthDate() {
        // Only the year, month and day are replaced, so the bound keeps the current time of day.
        Calendar earliest = Calendar.getInstance();
        earliest.set(1900, Calendar.JANUARY, 1);
        return earliest.getTime();
    }

    @Override
    public final void conexaoRetornouComErro(ApiTask request) {
        // The dialog can already be gone, for example after the user cancels the loading dialog,
        // so it is dismissed only while showing.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        // On an expired session the account is logged out and result 1 is set right away, while
        // the dialog is still open. The dialog button only re-runs tratarSessaoExpirada with this
        // activity.
        if (request.error.getCode() == -401) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(17039370, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditarContaActivity.this.tratarSessaoExpirada(EditarContaActivity.this.activity);
                }
            });
            builder.create();
            builder.show();
            AccountPrefs.logout(this);
            this.setResult(1);
        } else if (request.error.getCode() == -422) {
            // The server's own message is put in the error panel unchanged, with the same scroll
            // and snackbar as local validation errors.
            this.showErrors(request.error.getMessage());
        } else {
            // Any other error code only shows a short snackbar; the form and userAccount stay as
            // they were.
            final Snackbar snackbar = Snackbar.make(this.findViewById(R.id.editar_conta_layout), R.string.erro_conexao_conta, Snackbar.LENGTH_SHORT);

            snackbar.show();
        }

    }

    @Override
    public final void conexaoRetornouComSucesso(ApiTask request) {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        // The request type alone decides the branch: a fetch only refreshes the form, while an
        // update also reports back and closes the screen.
        if (request instanceof ProfileRequest) {
            this.userAccount = (Customer) request.getResult();
            // The fetched customer is saved before the form is filled, so the stored copy matches
            // what the user sees.
            this.userAccount.save(this);
            this.fillFields();
        } else if (request instanceof UpdateClientRequest) {
            this.userAccount = (Customer) request.getResult();
            this.userAccount.save(this);
            Bundle params = new Bundle();
            // Both values go through truncateText before logging, as in the start event in
            // onClickSalvar.
            params.putString("categoria", this.truncateText(this.getString(R.string.ga_conta_shopping)));
            params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_sim)));
            this.analytics.logEvent("editar_conta_concluido", params);
            Toast.makeText(this, R.string.dados_alterados_sucesso, Toast.LENGTH_SHORT).show();
            // The cpf returned to the caller is taken from the JSON kept under cliente_objeto in
            // these preferences, not from the form.
            SharedPreferences clientPrefs = this.getSharedPreferences("cliente", 0);

            JSONObject cliente;
            try {
                cliente = new JSONObject(clientPrefs.getString("cliente_objeto", ""));
            } catch (JSONException e) {
                // Missing or unparsable stored text gives an empty object, so the code below falls
                // back to an empty cpf.
                cliente = new JSONObject();
            }

            Intent intent = new Intent();
            // The caller gets the session cookie as tokenUsuario and the stored cpf as cpfUsuario,
            // with RESULT_OK.
            intent.putExtra("tokenUsuario", AccountPrefs.getCookie(this));
            String cpf = "";

            try {
                if (!cliente.isNull("cpf")) {
                    cpf = cliente.getString("cpf");
                }
            } catch (JSONException e) {
            }

            intent.putExtra("cpfUsuario", cpf);
            this.setResult(Activity.RESULT_OK, intent);
            this.finish();
        }

    }

    @Override
    public final void setLabel(String label) {
        // The birth field cannot take focus or a cursor, so text reaches it only through code such
        // as this method and fillFields.
        this.inputBirthDate.setText(label);
    }

    @Override
    public final Date getMaxBirthDate() {
        // set(year, month, day) gets the current day and month with 18 subtracted from the year.
        // Birth dates after that point are treated as under eighteen.
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(maxDate.get(1) - 18, maxDate.get(2), maxDate.get(5));
        return maxDate.getTime();
    }

    @Override
    public final boolean isValid(String dateStr) {
        // Only the upper bound is checked here. The lower bound is enforced only by
        // validateBirthDate when the user saves.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date sourceDate = null;

        try {
            sourceDate = sdf.parse(dateStr);
        } catch (ParseException e) {
            // A parse failure is only logged, and sourceDate stays null for the comparison below.
            Log.e("EditarContaActivity", "Erro na convers\u00e3o de data.", e);
        }

        if (this.getMaxBirthDate().before(sourceDate)) {
            final Snackbar snackbar = Snackbar.make(this.findViewById(R.id.cadastro_conta_layout), R.string.data_nascimento_menor_dezoito, Snackbar.LENGTH_SHORT);

            snackbar.show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK refreshes the form; every other result is ignored
        // here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (this.userAccount == null) {
                // When no profile has arrived yet, a Customer built from this context supplies the
                // values for fillFields.
                this.userAccount = new Customer(this);
            }

            this.fillFields();
        }
    }

    public void onClickSalvar(View view) {
        // The start event is logged before validation, so every tap on save counts, even one that
        // only shows errors.
        Bundle params = new Bundle();
        params.putString("categoria", this.truncateText(this.getString(R.string.ga_conta_shopping)));
        this.analytics.logEvent("editar_conta_iniciado", params);
        this.errorLayout.setVisibility(View.GONE);
        this.errorMessage = "";
        boolean hasError = false;
        // An empty CPF gives the empty-field message only when the field is tagged required.
        // Otherwise, empty input also goes to CpfValidator, and the outcome for it depends on that
        // validator.
        if (this.inputCpf.length() == 0 && this.isTaggedRequired(this.inputCpf)) {
            this.errorMessage = this.getString(R.string.cpf_vazio);
            hasError = true;
        } else if (!CpfValidator.isValid(this.inputCpf.getText().toString())) {
            this.errorMessage = this.getString(R.string.cpf_invalido);
            hasError = true;
        }

        // Each later check adds a newline only when a message is already present. For example, an
        // invalid CPF plus an empty required name gives the CPF text, a newline, then the name
        // text.
        if (this.inputName.length() == 0 && this.isTaggedRequired(this.inputName)) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage = this.errorMessage + "\n";
            }

            this.errorMessage = this.errorMessage + this.getString(R.string.nome_vazio);
            hasError = true;
        }

        // Gender is always checked, with or without a tag, because position 0 is never accepted.
        if (this.genderSpinner.getSelectedItemPosition() == 0) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage = this.errorMessage + "\n";
            }

            this.errorMessage = this.errorMessage + this.getString(R.string.sexo_vazio);
            hasError = true;
        }

        if (this.inputEmail.length() == 0 && this.isTaggedRequired(this.inputEmail)) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage = this.errorMessage + "\n";
            }

            this.errorMessage = this.errorMessage + this.getString(R.string.email_vazio);
            hasError = true;
        }

        if (this.inputBirthDate.length() == 0 && this.isTaggedRequired(this.inputBirthDate)) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage = this.errorMessage + "\n";
            }

            this.errorMessage = this.errorMessage + this.getString(R.string.nascimento_vazio);
            hasError = true;
        }

        // The birth date range check runs whether or not the field is required, except on an empty
        // required field, which was already reported as empty.
        String outError = (this.inputBirthDate.length() == 0 && this.isTaggedRequired(this.inputBirthDate)) ? null : this.validateBirthDate();
        if (outError != null) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage = this.errorMessage + "\n";
            }

            this.errorMessage = this.errorMessage + outError;
            hasError = true;
        }

        if (this.inputDdd.length() == 0 && this.isTaggedRequired(this.inputDdd)) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage = this.errorMessage + "\n";
            }

            this.errorMessage = this.errorMessage + this.getString(R.string.ddd_vazio);
            hasError = true;
        }

        if (this.inputPhone.length() == 0 && this.isTaggedRequired(this.inputPhone)) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage = this.errorMessage + "\n";
            }

            this.errorMessage = this.errorMessage + this.getString(R.string.telefone_vazio);
            hasError = true;
        }

        if (this.inputStreet.length() == 0 && this.isTaggedRequired(this.inputStreet)) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage = this.errorMessage + "\n";
            }

            this.errorMessage = this.errorMessage + this.getString(R.string.logradouro_vazio);
            hasError = true;
        }

        if (this.inputAddress.length() == 0 && this.isTaggedRequired(this.inputAddress)) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage = this.errorMessage + "\n";
            }

            this.errorMessage = this.errorMessage + this.getString(R.string.endereco_vazio);
            hasError = true;
        }

        if (this.inputNumber.length() == 0 && this.isTaggedRequired(this.inputNumber)) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage = this.errorMessage + "\n";
            }

            this.errorMessage = this.errorMessage + this.getString(R.string.numero_vazio);
            hasError = true;
        }

        if (this.inputNeighborhood.length() == 0 && this.isTaggedRequired(this.inputNeighborhood)) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage = this.errorMessage + "\n";
            }

            this.errorMessage = this.errorMessage + this.getString(R.string.bairro_vazio);
            hasError = true;
        }

        if (this.inputCity.length() == 0 && this.isTaggedRequired(this.inputCity)) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage = this.errorMessage + "\n";
            }

            this.errorMessage = this.errorMessage + this.getString(R.string.cidade_vazio);
            hasError = true;
        }

        if (this.inputComplement.length() == 0 && this.isTaggedRequired(this.inputComplement)) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage = this.errorMessage + "\n";
            }

            this.errorMessage = this.errorMessage + this.getString(R.string.complemento_vazio);
            hasError = true;
        }

        if (this.inputZipCode.length() == 0 && this.isTaggedRequired(this.inputZipCode)) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage = this.errorMessage + "\n";
            }

            this.errorMessage = this.errorMessage + this.getString(R.string.cep_vazio);
            hasError = true;
        }

        // For the state spinner, position 0 counts as empty in the same way as a zero-length text
        // field.
        if (this.stateSpinner.getSelectedItemPosition() == 0 && this.isTaggedRequired(this.stateSpinner)) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage = this.errorMessage + "\n";
            }

            this.errorMessage = this.errorMessage + this.getString(R.string.estado_vazio);
            hasError = true;
        }

        // No request is sent while any check fails; the whole joined message is shown at once.
        if (hasError) {
            this.showErrors(this.errorMessage);
        } else {
            // Unlike the loading dialog, this one cannot be cancelled, so the user waits for the
            // update callback.
            this.progressDialog = ProgressDialog.show(this, (CharSequence) null, this.getString(R.string.salvando), true);
            this.progressDialog.setCancelable(false);
            this.accountUpdateRequest = new UpdateClientRequest(this, this, AccountPrefs.getCookie(this));
            String sexo = String.valueOf(R.string.cadastro_sexo);
            // The chosen label is compared, ignoring case, with the three gender strings: feminine
            // gives "F", masculine "M" and prefer-not-to-say an empty string.
            if (this.genderSpinner.getSelectedItem().toString().equalsIgnoreCase(this.getString(R.string.cadastro_feminino))) {
                sexo = "F";
            } else if (this.genderSpinner.getSelectedItem().toString().equalsIgnoreCase(this.getString(R.string.cadastro_prefiro_nao_informar))) {
                sexo = "";
            } else if (this.genderSpinner.getSelectedItem().toString().equalsIgnoreCase(this.getString(R.string.cadastro_masculino))) {
                sexo = "M";
            }

            this.accountUpdateRequest.sexo = sexo;
            this.accountUpdateRequest.nome = this.inputName.getText().toString();
            this.accountUpdateRequest.cpf = this.inputCpf.getText().toString();
            this.accountUpdateRequest.rg = this.inputRg.getText().toString();
            this.accountUpdateRequest.email = this.inputEmail.getText().toString();
            this.accountUpdateRequest.logradouro = this.inputAddress.getText().toString();
            this.accountUpdateRequest.tipoLogradouro = this.inputStreet.getText().toString();
            this.accountUpdateRequest.numero = this.inputNumber.getText().toString();
            this.accountUpdateRequest.complemento = this.inputComplement.getText().toString();
            this.accountUpdateRequest.bairro = this.inputNeighborhood.getText().toString();
            this.accountUpdateRequest.cidade = this.inputCity.getText().toString();
            // Position 0 of the state spinner is sent as an empty string instead of its label.
            this.accountUpdateRequest.estado = this.stateSpinner.getSelectedItemPosition() != 0 ? this.stateSpinner.getSelectedItem().toString() : "";
            this.accountUpdateRequest.cep = this.inputZipCode.getText().toString();
            this.accountUpdateRequest.telefone = this.inputPhone.getText().toString();
            this.accountUpdateRequest.ddd = this.inputDdd.getText().toString();
            // The birth date goes as the text shown in the field, in the dd/MM/yyyy form that the
            // parsers in this class expect.
            this.accountUpdateRequest.dataNascimento = this.inputBirthDate.getText().toString();
            // The outcome arrives in conexaoRetornouComSucesso or conexaoRetornouComErro, which
            // close the dialog opened above.
            this.accountUpdateRequest.start();
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.editar_conta);
        this.errorLayout = (LinearLayout) this.findViewById(R.id.editar_conta_layout_erros);
        this.errorText = (TextView) this.findViewById(R.id.editar_conta_texto_erros);
        // Errors passed in the "erros" extra are shown before the inputs are bound, so the screen
        // opens with the panel already visible.
        if (this.getIntent() != null) {
            String error = this.getIntent().getStringExtra("erros");
            if (error != null) {
                this.showErrors(error);
            }
        }

        this.inputName = (EditText) this.findViewById(R.id.editar_conta_nome);
        this.inputCpf = (EditText) this.findViewById(R.id.editar_conta_cpf);
        this.inputRg = (EditText) this.findViewById(R.id.editar_conta_rg);
        this.inputBirthDate = (EditText) this.findViewById(R.id.editar_conta_nascimento);
        this.inputEmail = (EditText) this.findViewById(R.id.editar_conta_email);
        this.inputPhone = (EditText) this.findViewById(R.id.editar_conta_telefone);
        this.inputDdd = (EditText) this.findViewById(R.id.editar_conta_ddd);
        this.inputAddress = (EditText) this.findViewById(R.id.editar_conta_endereco);
        this.inputStreet = (EditText) this.findViewById(R.id.editar_conta_logradouro);
        this.inputComplement = (EditText) this.findViewById(R.id.editar_conta_complemento);
        this.inputNeighborhood = (EditText) this.findViewById(R.id.editar_conta_bairro);
        this.inputCity = (EditText) this.findViewById(R.id.editar_conta_cidade);
        this.inputZipCode = (EditText) this.findViewById(R.id.editar_conta_cep);
        this.inputNumber = (EditText) this.findViewById(R.id.editar_conta_numero);
        this.genderSpinner = (Spinner) this.findViewById(R.id.editar_conta_sexo);
        // The first entry of R.array.sexo is the one onClickSalvar treats as no choice.
        ArrayAdapter genderAdapter = new ArrayAdapter(this, 17367048, this.getResources().getStringArray(R.array.sexo));
        genderAdapter.setDropDownViewResource(17367049);
        this.genderSpinner.setAdapter(genderAdapter);
        this.stateSpinner = (Spinner) this.findViewById(R.id.editar_conta_uf);
        // The state list comes from R.array.estados; fillFields matches its entries as text
        // against the customer's state.
        ArrayAdapter stateAdapter = new ArrayAdapter(this, 17367048, this.getResources().getStringArray(R.array.estados));
        stateAdapter.setDropDownViewResource(17367049);
        this.stateSpinner.setAdapter(stateAdapter);
        // With no cursor and no focus, typing is blocked, and a tap is the only way to change the
        // date.
        this.inputBirthDate.setCursorVisible(false);
        this.inputBirthDate.setFocusable(false);
        this.inputBirthDate.setClickable(true);
        this.inputBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not stay over the picker dialog.
                InputMethodManager inputMethodManager = (InputMethodManager) EditarContaActivity.this.getSystemService("input_method");
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.show(EditarContaActivity.this.getSupportFragmentManager(), "datePicker");
            }
        });
        // Both arrays hold view ids: the first lists the fields to show, the second those that
        // must be filled.
        TypedArray fields = this.getResources().obtainTypedArray(R.array.conta_edicao_campos_visiveis);
        TypedArray rFields = this.getResources().obtainTypedArray(R.array.conta_edicao_campos_obrigatorios);
        int i;
        // When there are more required ids than visible ones, the loop is skipped, so no field is
        // shown or tagged and no emptiness check can fire.
        if (rFields.length() > fields.length()) {
            Log.e("EditarContaActivity", "N\u00famero de campos obrigatorios est\u00e1 maior do que os n\u00famero de campos vis\u00edveis. Verifique as configura\u00e7\u00f5es realizadas");
        } else {
            for (i = 0; i < fields.length(); ++i) {
                int visibleField = fields.getResourceId(i, 0);
                View v = this.findViewById(visibleField);
                // Entries that are not resources read as 0 and are skipped, as are ids with no
                // view in this layout.
                if (v != null && visibleField > 0) {
                    v.setVisibility(View.VISIBLE);
                    View related;
                    // A visible phone or area code field also shows the phone title and its
                    // layout, which hold both inputs.
                    if (visibleField == R.id.editar_conta_ddd || visibleField == R.id.editar_conta_telefone) {
                        related = this.findViewById(R.id.editar_conta_titulo_telefone);
                        if (related != null) {
                            related.setVisibility(View.VISIBLE);
                        }

                        related = this.findViewById(R.id.editar_conta_layout_telefone);
                        if (related != null) {
                            related.setVisibility(View.VISIBLE);
                        }
                    }

                    // Any visible address field shows the address title and the street, number and
                    // state layouts together.
                    if (visibleField == R.id.editar_conta_logradouro || visibleField == R.id.editar_conta_bairro || visibleField == R.id.editar_conta_numero
                            || visibleField == R.id.editar_conta_endereco || visibleField == R.id.editar_conta_cep || visibleField == R.id.editar_conta_cidade
                            || visibleField == R.id.editar_conta_uf || visibleField == R.id.editar_conta_complemento) {
                        related = this.findViewById(R.id.editar_conta_titulo_endereco);
                        if (related != null) {
                            related.setVisibility(View.VISIBLE);
                        }

                        related = this.findViewById(R.id.editar_conta_layout_logradouro);
                        if (related != null) {
                            related.setVisibility(View.VISIBLE);
                        }

                        related = this.findViewById(R.id.editar_conta_layout_numero);
                        if (related != null) {
                            related.setVisibility(View.VISIBLE);
                        }

                        related = this.findViewById(R.id.editar_conta_layout_uf);
                        if (related != null) {
                            related.setVisibility(View.VISIBLE);
                        }
                    }

                    // A view is tagged required only when its id appears in both arrays. Required
                    // ids missing from the visible list never get a tag.
                    for (int j = 0; j < rFields.length(); ++j) {
                        int requiredField = rFields.getResourceId(j, 0);
                        if (requiredField > 0 && requiredField == visibleField) {
                            v.setTag(java.lang.Boolean.TRUE);
                            break;
                        }
                    }
                }
            }
        }

        // Both typed arrays are released once every view has its visibility and tag.
        fields.recycle();
        rFields.recycle();

        // The loading dialog can be cancelled, and EditarContaCancelListener receives this
        // activity to handle that.
        this.progressDialog = ProgressDialog.show(this, (CharSequence) null, this.getString(R.string.aguarde), true);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setOnCancelListener(new EditarContaCancelListener(this));
        // The fetch uses the stored cookie; its result fills the form in
        // conexaoRetornouComSucesso.
        this.accountFetchRequest = new ProfileRequest(this, AccountPrefs.getCookie(this));
        this.accountFetchRequest.start();
    }

    @Override
    public final void onDestroy() {
        // Each pending request is cancelled and cleared before the activity goes away.
        if (this.accountUpdateRequest != null) {
            this.accountUpdateRequest.cancelRequest();
            this.accountUpdateRequest = null;
        }

        if (this.accountFetchRequest != null) {
            this.accountFetchRequest.cancelRequest();
            this.accountFetchRequest = null;
        }

        // onCreate always assigns progressDialog before any request starts, so this check needs no
        // null guard.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The screen view is recorded on every resume, not only on first creation.
        Analytics.trackScreen(this, this.getString(R.string.ga_edicao_de_perfil_conta));
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original checked exception propagates
        // unchanged. The declared return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
