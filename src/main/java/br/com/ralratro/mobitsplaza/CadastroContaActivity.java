/*
 * Account registration screen. It reads the Facebook id and partner flags from the intent, shows
 * the fields listed in resource arrays, and tags the required ones with a Boolean that
 * isCampoObrigatorio reads back. cadastrar validates every field into one newline-joined message,
 * then either shows that message or fills a ClientRequest, opens the progress dialog and starts
 * the request. The RequestListener callbacks dismiss that dialog and then save the login or show
 * errors. The DateSource methods give the birth-date picker its starting calendar, its bounds and
 * a way to write back the label.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.analytics.Analytics;

import app.api.request.ApiTask;
import app.api.request.ClientRequest;
import app.api.request.RequestListener;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import app.util.DateFormatter;

import androidx.core.content.res.ResourcesCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.model2.Customer;

import org.json.JSONException;

import app.ui3.BaseActivity;
import app.ui3.CadastroCheckboxListener;
import app.ui3.CadastroTermsClickListener;
import app.ui3.DatePickerClickListener;

import app.navigation.AccountPrefs;
import app.navigation.DateSource;
import app.navigation.IntentHelper;

import app.util.CpfValidator;

/**
 * Acts as the listener for its own ClientRequest and as the DateSource handed to
 * DatePickerClickListener in onCreate.
 */
public class CadastroContaActivity extends BaseActivity implements RequestListener, DateSource {
    public static final int DEFAULT_FLAG = 0;
    public TextView titulo;
    public EditText cpf;
    public EditText nome;
    public EditText senha;
    public EditText confirmaSenha;
    public EditText nascimento;
    public TextView hintSenha;
    public Spinner sexo;
    public EditText email;
    public CheckBox termoCheck;
    public Button botaoCadastrar;
    public TextView textoTermo;
    public LinearLayout layoutErros;
    public TextView textoErros;
    public ClientRequest requisicao;
    public ProgressDialog progresso;
    public Calendar calendario;
    /**
     * An empty string means this is not a Facebook signup; onCreate never leaves it null.
     */
    public String facebookId = "";
    /**
     * Built in onCreate to prefill the form and to supply partner codes and tokens in cadastrar;
     * the success callback uses its own local of the same name taken from the API result, not this
     * field.
     */
    public Customer usuario;
    /**
     * Partner signup flags from the intent. Any of them, or a non-empty facebookId, hides the
     * password fields and skips the password checks.
     */
    public boolean ntk;
    public boolean mobilicidade;
    public boolean nepos;

    /**
     * Reset at the start of each cadastrar call; each error is appended on its own line.
     */
    public String mensagemErro;

    public EditText telefone;
    public EditText ddd;
    public EditText cep;

    @Override
    public final void onCreate(Bundle estadoSalvo) {
        super.onCreate(estadoSalvo);

        /* Tenta obter o ID do Facebook e os tipos de cadastro por parceiro.
         * Se o ID não existir, seta uma String vazia. */
        try {
            // Each extra falls back to its default (null for the id, false for the flags) when
            // absent.
            if (getIntent() != null) {
                facebookId = getIntent().getStringExtra("cadastro_facebook");
                ntk = getIntent().getBooleanExtra("cadastro_ntk", false);
                mobilicidade = getIntent().getBooleanExtra("cadastro_mobilcidade", false);
                nepos = getIntent().getBooleanExtra("cadastro_nepos", false);
            }

            // getStringExtra returns null when the extra is missing, and later code calls
            // equalsIgnoreCase on this field, so it must be non-null.
            if (facebookId == null) {
                facebookId = "";
            }
        } catch (Exception e) {
            // Any failure while reading extras still leaves a usable empty id.
            facebookId = "";
        }

        usuario = new Customer(this);

        /* Seta o layout */
        setContentView(R.layout.cadastro_conta);

        /* Exibe os campos configurados como visíveis e marca com a tag os obrigatórios. */
        TypedArray resources = getResources().obtainTypedArray(R.array.conta_cadastro_campos_visiveis);
        // Two parallel resource arrays: fields to show and fields that are required.
        TypedArray recurso = getResources().obtainTypedArray(R.array.conta_cadastro_campos_obrigatorios);
        // A field is tagged required only if it appears in both arrays, so a required id that is
        // not in the visible list is never tagged. Views absent from the visible list keep
        // whatever visibility the layout gives them.
        for (int i = 0; i < resources.length(); i++) {
            int id = resources.getResourceId(i, 0);
            View v = findViewById(id);
            // getResourceId returns the default 0 for entries that are not resource references,
            // and such entries are skipped.
            if (v != null && id > 0) {
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < recurso.length(); j++) {
                    int idObrigatorio = recurso.getResourceId(j, 0);
                    if (idObrigatorio > 0 && idObrigatorio == id) {
                        v.setTag(true);
                        break;
                    }
                }
            }
        }

        // TypedArrays from obtainTypedArray must be recycled once read.
        resources.recycle();
        recurso.recycle();

        /* Inicializa as views */
        layoutErros = (LinearLayout) findViewById(R.id.cadastro_conta_layout_erros);
        textoErros = (TextView) findViewById(R.id.cadastro_conta_texto_erros);

        titulo = (TextView) findViewById(R.id.cadastro_conta_titulo);

        cpf = (EditText) findViewById(R.id.cadastro_conta_cpf);
        nome = (EditText) findViewById(R.id.cadastro_conta_nome);
        senha = (EditText) findViewById(R.id.cadastro_conta_senha);
        confirmaSenha = (EditText) findViewById(R.id.cadastro_conta_confirma_senha);
        nascimento = (EditText) findViewById(R.id.cadastro_conta_nascimento);
        hintSenha = (TextView) findViewById(R.id.cadastro_conta_hint_senha);
        email = (EditText) findViewById(R.id.cadastro_conta_email);
        textoTermo = (TextView) findViewById(R.id.cadastro_conta_termo);
        telefone = (EditText) findViewById(R.id.cadastro_conta_telefone);
        ddd = (EditText) findViewById(R.id.cadastro_conta_ddd);
        cep = (EditText) findViewById(R.id.cadastro_conta_cep);

        // Atualiza as fontes para corresponder à fonte utilizada em todo o app.
        try {
            // If the font resource cannot be found, the fields keep their default typeface.
            senha.setTypeface(ResourcesCompat.getFont(this, R.font.font_primaria));
            confirmaSenha.setTypeface(ResourcesCompat.getFont(this, R.font.font_primaria));
        } catch (Resources.NotFoundException e) {
            // Do nothing.
        }
        // Masks the typed characters in both password fields.
        senha.setTransformationMethod(new PasswordTransformationMethod());
        confirmaSenha.setTransformationMethod(new PasswordTransformationMethod());

        termoCheck = (CheckBox) findViewById(R.id.cadastro_conta_termo_check);
        botaoCadastrar = (Button) findViewById(R.id.cadastro_conta_cadastrar);

        // The hint label stays hidden unless the configured hint text is non-empty.
        if (!IntentHelper.getPasswordHint(this).equals("")) {
            hintSenha.setVisibility(View.VISIBLE);
            hintSenha.setText(IntentHelper.getPasswordHint(this));
        }

        sexo = (Spinner) findViewById(R.id.cadastro_conta_sexo);
        // Spinner labels come from R.array.sexo; cadastrar later maps the selected label text to a
        // gender code.
        ArrayAdapter<CharSequence> adapterSexo = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sexo));
        adapterSexo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexo.setAdapter(adapterSexo);

        textoTermo.setOnClickListener(new CadastroTermsClickListener(this));

        termoCheck.setOnClickListener(new CadastroCheckboxListener(this));

        /* O campo nascimento não recebe digitação, apenas cliques */
        nascimento.setCursorVisible(false);
        // Not focusable, so tapping never opens the keyboard; the click goes to the date picker
        // listener, which is given this activity and its DateSource methods below.
        nascimento.setFocusable(false);
        nascimento.setClickable(true);
        nascimento.setOnClickListener(new DatePickerClickListener(this));

        /* Cadastro por Facebook ou parceiro não usa senha */
        if (!facebookId.equalsIgnoreCase("") || ntk || mobilicidade || nepos) {
            titulo.setText(getResources().getString(R.string.cadastro_conta_complete_cadastro));
            senha.setVisibility(View.GONE);
            confirmaSenha.setVisibility(View.GONE);
            cpf.setText(usuario.getCpf());
            nome.setText(usuario.getName());
            email.setText(usuario.getEmail());
            nascimento.setText(usuario.getBirthDate());

            // The spinner positions used here (1 female, 2 male, 3 prefer not to say, 0 otherwise)
            // assume that order in the sexo array.
            if (usuario.getGenderRes().equals(R.string.cadastro_masculino))
                sexo.setSelection(2);
            else if (usuario.getGenderRes().equals(R.string.cadastro_feminino))
                sexo.setSelection(1);
            else if (usuario.getGenderRes().equals(R.string.cadastro_prefiro_nao_informar))
                sexo.setSelection(3);
            else
                sexo.setSelection(0);
        }
    }

    @Override
    public final void onDestroy() {
        // Cancels a signup request that is still pending and drops the reference before the
        // activity goes away.
        if (requisicao != null) {
            requisicao.cancelRequest();
            requisicao = null;
        }

        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed first.
        if (progresso != null && progresso.isShowing()) {
            progresso.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Logs a screen view on every resume, including returns from other screens.
        Analytics.trackScreen(this, getString(R.string.ga_cadastro_conta));
    }

    @Override
    public final void conexaoRetornouComSucesso(ApiTask tarefaApi) {
        // progresso is never null here: cadastrar creates it before it starts the request that
        // triggers this callback.
        if (progresso.isShowing())
            progresso.dismiss();

        Bundle evento = new Bundle();
        evento.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
        analytics.logEvent("cadastrar_conta_concluido", evento);

        // The API result is expected to be a Customer; this local shadows the usuario field.
        Customer usuario = (Customer) tarefaApi.getResult();

        /* Salva o cookie de login e os dados do usuário */
        AccountPrefs.saveLogin(this, tarefaApi.cookie);
        usuario.save(this);

        Toast toast = Toast.makeText(this, R.string.cadastrado_com_sucesso, Toast.LENGTH_SHORT);
        toast.show();
        IntentHelper.hideKeyboard(this);
        // Tells the calling screen that signup succeeded, then closes this one.
        setResult(Activity.RESULT_OK);

        finish();
    }

    @Override
    public final void conexaoRetornouComErro(ApiTask tarefaApi) {
        if (progresso.isShowing())
            progresso.dismiss();

        Bundle evento = new Bundle();
        evento.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
        analytics.logEvent("cadastrar_conta_concluido", evento);

        // A missing body is treated as empty so the contains check below cannot fail on null.
        String responseBody = tarefaApi.responseBody == null ? "" : tarefaApi.responseBody;
        // If the server response mentions the password, both password fields are cleared so they
        // must be typed again.
        if (responseBody.contains("senha")) {
            senha.setText("");
            confirmaSenha.setText("");
        }

        // Two specific error codes get modal dialogs. An empty error message means a connection
        // problem, shown as a snackbar. Any other message is shown as the server's validation
        // list.
        if (tarefaApi.error.getCode() == -409) {
            mostrarErro(getString(R.string.erro_nao_foi_possivel_criar_conta));
        }
        else if (tarefaApi.error.getCode() == -423){
            mostrarErro(getString(R.string.erro_conta_ja_cadastrada));
        }
        else if (tarefaApi.error.getMessage().equalsIgnoreCase("")) {
            Snackbar.make(findViewById(R.id.cadastro_conta_layout), R.string.erro_conexao_conta, Snackbar.LENGTH_SHORT).show();
            return;
        } else {
            mostrarErrosValidacao(tarefaApi.error.getMessage());
        }
    }

    /**
     * Modal alert with a single OK button; DismissListener does nothing, so the button only closes
     * the dialog.
     */
    public final void mostrarErro(String mensagem) {
        AlertDialog.Builder dialogoErro = new AlertDialog.Builder(this);
        dialogoErro.setIcon(android.R.drawable.ic_dialog_alert);
        dialogoErro.setMessage(mensagem);
        dialogoErro.setNeutralButton(android.R.string.ok, new DismissListener());
        AlertDialog alerta = dialogoErro.create();
        alerta.show();
    }

    /**
     * Scrolls to (0, 0) so the top of the form is in view, shows the error text block, and adds a
     * short snackbar.
     */
    public final void mostrarErrosValidacao(String mensagem) {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.smoothScrollTo(0, 0);
        layoutErros.setVisibility(View.VISIBLE);
        textoErros.setText(mensagem);
        Snackbar.make(findViewById(R.id.cadastro_conta_layout), R.string.campos_cadastro_invalidos, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Reads the tag set in onCreate; an untagged view, or one with a non-Boolean tag, counts as
     * optional.
     */
    public final boolean isCampoObrigatorio(View view) {
        if (view.getTag() != null && view.getTag() instanceof Boolean) {
            return (Boolean) view.getTag();
        }
        return false;
    }

    @Override
    public final void setLabel(String label) {
        // Receives the date text chosen in the picker; cadastrar and getCalendar later parse it as
        // dd/MM/yyyy.
        nascimento.setText(label);
    }

    @Override
    public final Calendar getCalendar() {
        // A fresh Calendar each call: the current date when the field is empty, otherwise the
        // field's text parsed as dd/MM/yyyy, e.g. "05/03/1990" gives 5 March 1990 at midnight. A
        // parse failure is rethrown unchecked as the original ParseException.
        calendario = Calendar.getInstance();
        if (!nascimento.getText().toString().equalsIgnoreCase("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                calendario.setTime(sdf.parse(nascimento.getText().toString()));
            } catch (ParseException e) {
                // Repassa a exceção sem declará-la na assinatura
                throw CadastroContaActivity.<RuntimeException>sneakyThrow(e);
            }
        }
        return calendario;
    }

    @Override
    public final Date getMaxBirthDate() {
        Calendar lastDate = Calendar.getInstance();
        // Today minus 18 years at the current time of day, e.g. 10 June 2024 14:00 gives 10 June
        // 2006 14:00. Calendar is lenient by default, so 29 February rolls to 1 March in a
        // non-leap year.
        lastDate.set(lastDate.get(Calendar.YEAR) - 18, lastDate.get(Calendar.MONTH), lastDate.get(Calendar.DAY_OF_MONTH));
        return lastDate.getTime();
    }

    @Override
    public final Date getMinBirthDate() {
        // 1 January 1900 at the current time of day. cadastrar rejects birth dates before it.
        Calendar earliest = Calendar.getInstance();
        earliest.set(1900, Calendar.JANUARY, 1);
        return earliest.getTime();
    }

    @Override
    public final boolean isValid(String dataNascimento) {
        // Returns true unless the parsed date is later than getMaxBirthDate, i.e. the person is
        // under 18; in that case a snackbar explains why.
        boolean valida = false;
        /* Valida a data de nascimento */
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date dataDeNascimento = null;

        try {
            // A parse failure is only logged, so the method goes on with a null date.
            dataDeNascimento = sdf.parse(dataNascimento);
        } catch (ParseException pe) {
            Log.e("CadastroContaActivity", "Erro na conversão de data.", pe);
        }

        if (getMaxBirthDate().before(dataDeNascimento)) {
            Snackbar.make(findViewById(R.id.cadastro_conta_layout), R.string.data_nascimento_menor_dezoito, Snackbar.LENGTH_SHORT).show();
        } else
            valida = true;

        return valida;
    }

    /**
     * Envia requisição ao servidor para efetuar cadastro caso tudo certo.
     */
    public void cadastrar(View v) {
        // Picks one method label for analytics, in this order: Facebook, ntk, mobilicidade, nepos,
        // then email. A Facebook id together with ntk=true logs "facebook".
        Bundle evento = new Bundle();
        String metodoLogin = "";
        if (!facebookId.equalsIgnoreCase(""))
            metodoLogin = "facebook";
        else if (ntk)
            metodoLogin = "ntk";
        else if (mobilicidade)
            metodoLogin = "mobilicidade";
        else if (nepos)
            metodoLogin = "nepos";
        else
            metodoLogin = "email";

        evento.putString("categoria", truncateText(metodoLogin));
        analytics.logEvent("cadastrar_conta_iniciado", evento);

        /* Validadores */
        boolean isInvalid = false;
        mensagemErro = "";
        Date dataDeNascimento = null;


        // Only one CPF message is produced: the empty message when the field is required and
        // empty, otherwise CpfValidator decides.
        if (cpf.length() == 0 && isCampoObrigatorio(cpf)) {
            isInvalid = true;
            mensagemErro = getString(R.string.cpf_vazio);
        } else if (!CpfValidator.isValid(cpf.getText().toString())) {
            isInvalid = true;
            mensagemErro = getString(R.string.cpf_invalido);
        }

        // Each later check adds a newline only if a message already exists. With required CPF and
        // name both empty, the result is the CPF-empty text, a newline, then the name-empty text.
        if (nome.length() == 0 && isCampoObrigatorio(nome)) {
            isInvalid = true;
            if (!mensagemErro.equalsIgnoreCase(""))
                mensagemErro += "\n";
            mensagemErro += getString(R.string.nome_vazio);
        }

        if (email.length() == 0 && isCampoObrigatorio(email)) {
            isInvalid = true;
            if (!mensagemErro.equalsIgnoreCase(""))
                mensagemErro += "\n";
            mensagemErro += getString(R.string.email_vazio);

        }

        if (nascimento.length() == 0 && isCampoObrigatorio(nascimento)) {
            isInvalid = true;
            if (!mensagemErro.equalsIgnoreCase(""))
                mensagemErro += "\n";
            mensagemErro += getString(R.string.nascimento_vazio);
        }

        /* Valida a data de nascimento */
        String validacaoData = null;
        // The birth date is validated whether or not the field is required. A null result means
        // empty or badly formatted text; an empty required field was already reported as empty.
        dataDeNascimento = DateFormatter.parse(nascimento.getText().toString());


        // The lower bound is checked first. A date before 1900 gets the invalid-date message, and
        // a date less than 18 years ago gets the under-18 message.
        if (dataDeNascimento != null) {
            if (getMinBirthDate().after(dataDeNascimento)) {
                validacaoData = getString(R.string.data_nascimento_invalida);
            } else if (getMaxBirthDate().before(dataDeNascimento)) {
                validacaoData = getString(R.string.data_nascimento_menor_dezoito);
            }
        } else {
            /* Se estiver nula a data não tem o formato certo. */
            validacaoData = getString(R.string.data_nascimento_invalida);

        }
        // Clearing the date result here leaves only the nascimento_vazio message for an empty
        // required birth date.
        if (nascimento.length() == 0 && isCampoObrigatorio(nascimento)) {
            validacaoData = null;
        }

        if (validacaoData != null) {
            isInvalid = true;
            if (!mensagemErro.equalsIgnoreCase(""))
                mensagemErro += "\n";
            mensagemErro += validacaoData;

        }

        if (ddd.length() == 0 && isCampoObrigatorio(ddd)) {
            isInvalid = true;
            if (!mensagemErro.equalsIgnoreCase(""))
                mensagemErro += "\n";
            mensagemErro += getString(R.string.ddd_vazio);
        }

        if (telefone.length() == 0 && isCampoObrigatorio(telefone)) {
            isInvalid = true;
            if (!mensagemErro.equalsIgnoreCase(""))
                mensagemErro += "\n";
            mensagemErro += getString(R.string.telefone_vazio);
        }

        if (cep.length() == 0 && isCampoObrigatorio(cep)) {
            isInvalid = true;
            if (!mensagemErro.equalsIgnoreCase(""))
                mensagemErro += "\n";
            mensagemErro += getString(R.string.cep_vazio);
        }

        // Password checks run only for a plain email signup, the opposite of the condition used in
        // onCreate to hide the password fields.
        if (facebookId.equalsIgnoreCase("") && !ntk && !mobilicidade && !nepos) {
            boolean senhaVazia = false;

            if (senha.length() == 0 && isCampoObrigatorio(senha)) {
                isInvalid = true;
                senhaVazia = true;
                if (!mensagemErro.equalsIgnoreCase(""))
                    mensagemErro += "\n";
                mensagemErro += getString(R.string.senha_vazio);
            }

            /* Validador de confirmação de senha */
            if (confirmaSenha.length() == 0 && isCampoObrigatorio(confirmaSenha)) {
                isInvalid = true;
                senhaVazia = true;
                if (!mensagemErro.equalsIgnoreCase(""))
                    mensagemErro += "\n";
                mensagemErro += getString(R.string.confirmacao_senha_nova_vazia);
            }

            // A mismatch is reported only when neither field was flagged empty. For example, "abc"
            // with an empty required confirmation yields just the empty-confirmation message.
            if (!senha.getText().toString().equals(confirmaSenha.getText().toString()) && !senhaVazia) {
                isInvalid = true;
                if (!mensagemErro.equalsIgnoreCase(""))
                    mensagemErro += "\n";
                mensagemErro += getString(R.string.senhas_nao_conferem);
            }
        }

        // Any collected message stops here without sending a request; only a clean form hides the
        // error block and goes on.
        if (isInvalid) {
            mostrarErrosValidacao(mensagemErro);
            return;
        } else {
            layoutErros.setVisibility(View.GONE);
            // Indeterminate and not cancelable, so the user cannot dismiss it while the request
            // runs; both callbacks dismiss it.
            progresso = ProgressDialog.show(CadastroContaActivity.this, null, getString(R.string.cadastrando), true);
            progresso.setCancelable(false);

            // The current cookie is passed along with this activity as the context and as the
            // listener that receives the result.
            requisicao = new ClientRequest(this, this, AccountPrefs.getCookie(this));
            requisicao.cpf = cpf.getText().toString();
            requisicao.name = nome.getText().toString();
            requisicao.email = email.getText().toString();
            getString(R.string.cadastro_sexo);
            // Compares the selected label with the female and male strings, ignoring case: female
            // gives "F", male gives "M", and any other choice, including prefer-not-to-say, sends
            // an empty string.
            requisicao.gender = (sexo.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_feminino)))
                    ? "F" : (sexo.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.cadastro_masculino)))
                    ? "M" : "";
            requisicao.birthDate = nascimento.getText().toString();
            requisicao.token = RalratroPlazaApplication.getGcmToken(this);

            // DDD, phone and CEP are sent only when onCreate made them visible from the configured
            // field list.
            if (ddd.getVisibility() == View.VISIBLE) {
                requisicao.ddd = ddd.getText().toString();
            }

            if (telefone.getVisibility() == View.VISIBLE) {
                requisicao.phone = telefone.getText().toString();
            }

            if (cep.getVisibility() == View.VISIBLE) {
                requisicao.zipCode = cep.getText().toString();
            }

            // Same precedence as the analytics label. Only one credential set is attached, and the
            // password is sent only for an email signup.
            if (!facebookId.equalsIgnoreCase("")) {
                requisicao.facebookId = facebookId;
            } else if (ntk) {
                requisicao.ntkCode = usuario.getNtkCode();
                requisicao.ntkToken = usuario.getNtkToken();
                requisicao.ntkKey = usuario.getNtkKey();
            } else if (mobilicidade) {
                requisicao.mobilicidadeCode = usuario.getMobilityCode();
                requisicao.mobilicidadeToken = usuario.getMobilityToken();
                String refreshToken = "";
                try {
                    // The refresh token is read from the customer's raw JSON. A missing object, a
                    // null or empty token, or a JSONException all leave it as an empty string.
                    if (!usuario.data.isNull("identidade_mobilicidade")
                            && !usuario.data.getJSONObject("identidade_mobilicidade").isNull("refresh_token")
                            && !usuario.data.getJSONObject("identidade_mobilicidade").getString("refresh_token")
                            .equalsIgnoreCase("")) {
                        refreshToken = usuario.data.getJSONObject("identidade_mobilicidade").getString("refresh_token");
                    }
                } catch (JSONException e) {
                    // Sem refresh token, envia vazio.
                }
                requisicao.mobilicidadeRefreshToken = refreshToken;
            } else if (nepos) {
                requisicao.neposCode = usuario.getNeposCode();
                requisicao.neposToken = usuario.getNeposToken();
                requisicao.neposKey = usuario.getNeposKey();
            } else {
                requisicao.password = senha.getText().toString();
            }
            requisicao.email = email.getText().toString();
            // The outcome arrives at conexaoRetornouComSucesso or conexaoRetornouComErro.
            requisicao.start();
        }

    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
