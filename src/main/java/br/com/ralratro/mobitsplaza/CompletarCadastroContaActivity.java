/*
 * Lets a signed-in user complete an account: onCreate fills the form from the "DADOS_CLIENTE_JSON"
 * extra and keeps that raw JSON in dadosClienteJson. cadastrar checks the form, gathers every
 * problem into one newline-separated message, and only when there are none writes the edited
 * fields into that JSON's "cliente" object and starts a CompleteAccountRequest with the saved
 * cookie and push token. The request answers through conexaoRetornouComSucesso or
 * conexaoRetornouComErro, which close the progress dialog, log analytics and then save the login
 * or show an error. As DateSource it gives the birth-date picker listener its starting calendar,
 * its bounds, validation and label.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import app.api.request.ApiTask;
import app.api.request.CompleteAccountRequest;
import app.api.request.RequestListener;

import app.model2.Customer;

import app.navigation.AccountPrefs;
import app.navigation.DateSource;
import app.navigation.IntentHelper;

import app.ui3.BaseActivity;
import app.ui3.CompletarCheckboxListener;
import app.ui3.CompletarTermsClickListener;
import app.ui3.DatePickerClickListener2;

import app.util.DateFormatter;

import app.util.CpfValidator;

import app.analytics.Analytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.appcompat.app.AlertDialog;

public class CompletarCadastroContaActivity extends BaseActivity implements
		RequestListener, DateSource {

	public static final int DEFAULT_INT = 0;
	/**
	 * Self-reference handed to the click listeners and to tratarSessaoExpirada, which take the
	 * activity as an argument.
	 */
	public CompletarCadastroContaActivity activity = this;

	public EditText cpfEditText;
	public EditText nomeEditText;
	public EditText emailEditText;
	public EditText nascimentoEditText;
	public Spinner sexoSpinner;
	public CheckBox termoCheckBox;
	public LinearLayout errosLayout;
	public TextView textoErros;
	public Button cadastrarButton;
	/**
	 * Raw customer JSON from the launching intent; cadastrar parses it again and overwrites only
	 * cpf, nome, sexo and data_nascimento, so every other key, e-mail included, is sent as
	 * received.
	 */
	public String dadosClienteJson;
	public Calendar calendar;
	public ProgressDialog progressDialog;
	/**
	 * Kept so onDestroy can cancel a request still in flight.
	 */
	public CompleteAccountRequest requisicao;
	public String mensagemErro;

	@Override
	public Calendar getCalendar() {
		// Also stores the result in the calendar field, so each call replaces it.
		calendar = Calendar.getInstance();

		// An empty field leaves the calendar at the current moment; otherwise the text is read as
		// day/month/year and the calendar is set to that day at midnight.
		if (!nascimentoEditText.getText().toString().equalsIgnoreCase("")) {
			DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
			try {
				calendar.setTime(formatter.parse(nascimentoEditText.getText().toString()));
			} catch (ParseException ex) {
				// getCalendar() cannot declare ParseException, so it is rethrown unchecked
				throw sneakyThrow(ex);
			}
		}

		return calendar;
	}

	/**
	 * Plain alert whose OK button is a NoOpClickListener, so pressing it only closes the dialog.
	 */
	public void mostrarErroDialogo(String mensagem) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(mensagem);
		builder.setPositiveButton(android.R.string.ok, new NoOpClickListener());
		builder.create().show();
	}

	/**
	 * Scrolls the form back to the top, puts the message in the error panel and adds a short
	 * snackbar pointing at invalid fields.
	 */
	public void mostrarErrosFormulario(String mensagem) {
		((ScrollView) findViewById(R.id.scrollView)).smoothScrollTo(0, 0);
		errosLayout.setVisibility(View.VISIBLE);
		textoErros.setText(mensagem);
		Snackbar.make(findViewById(R.id.completar_cadastro_conta_layout),
						R.string.campos_cadastro_invalidos,
						Snackbar.LENGTH_SHORT).show();
	}

	/**
	 * Matches the spinner text against the localized labels, ignoring case: feminine gives "F",
	 * masculine "M", prefer-not-to-say "". Any other item, such as the placeholder, returns the
	 * cadastro_sexo string itself.
	 */
	public String getSexoSelecionado() {
		String sexo = getString(R.string.cadastro_sexo);

		if (sexoSpinner.getSelectedItem().toString()
				.equalsIgnoreCase(getString(R.string.cadastro_feminino))) {
			sexo = "F";
		} else if (sexoSpinner.getSelectedItem().toString()
				.equalsIgnoreCase(getString(R.string.cadastro_prefiro_nao_informar))) {
			sexo = "";
		} else if (sexoSpinner.getSelectedItem().toString()
				.equalsIgnoreCase(getString(R.string.cadastro_masculino))) {
			sexo = "M";
		}

		return sexo;
	}

	@Override
	public Date getMinBirthDate() {
		// Calendar.set changes only year, month and day, so the minimum keeps the current time of
		// day.
		Calendar calendar = Calendar.getInstance();
		calendar.set(1900, Calendar.JANUARY, 1);
		Date minDate = calendar.getTime();

		return minDate;
	}

	public void cadastrar(View v) {
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncateText(getString(R.string.ga_cadastro_conta)));
		analytics.logEvent("cadastrar_conta_iniciado", bundle);
		// Errors pile up in mensagemErro; each later check adds a newline only if text is already
		// there. So an empty name plus an empty birth date gives the two messages on two lines
		// with no leading blank line.
		boolean exibirErros = false;
		mensagemErro = "";

		// The CPF checks exclude each other: an empty field reports only cpf_vazio, and the
		// validator runs only on non-empty text.
		if (cpfEditText.length() == 0) {
			exibirErros = true;
			mensagemErro = getString(R.string.cpf_vazio);
		} else if (!CpfValidator.isValidCpf(cpfEditText.getText().toString())) {
			exibirErros = true;
			mensagemErro = getString(R.string.cpf_invalido);
		}

		if (nomeEditText.length() == 0) {
			exibirErros = true;
			mensagemErro = (!mensagemErro.equalsIgnoreCase("")) ? mensagemErro + "\n" : mensagemErro;
			mensagemErro = mensagemErro + getString(R.string.nome_vazio);
		}

		// Position 0 of the sex spinner counts as nothing chosen.
		if (sexoSpinner.getSelectedItemPosition() == 0) {
			exibirErros = true;
			mensagemErro = (!mensagemErro.equalsIgnoreCase("")) ? mensagemErro + "\n" : mensagemErro;
			mensagemErro = mensagemErro + getString(R.string.sexo_vazio);
		}

		if (nascimentoEditText.length() == 0) {
			exibirErros = true;
			mensagemErro = (!mensagemErro.equalsIgnoreCase("")) ? mensagemErro + "\n" : mensagemErro;
			mensagemErro = mensagemErro + getString(R.string.nascimento_vazio);
		}

		// Parsed even when the field is empty; the chain below skips the date errors in that case,
		// so nascimento_vazio is not joined by a second date message.
		Date nascimento = DateFormatter.parse(nascimentoEditText.getText().toString());
		String erroData = null;

		if (nascimentoEditText.length() == 0) {
			erroData = null;
		} else if (nascimento == null) {
			erroData = getString(R.string.data_nascimento_invalida);
		} else if (getMinBirthDate().after(nascimento)) {
			erroData = getString(R.string.data_nascimento_invalida);
		} else if (getMaxBirthDate().before(nascimento)) {
			erroData = getString(R.string.data_nascimento_menor_dezoito);
		}

		if (erroData != null) {
			exibirErros = true;
			mensagemErro = (!mensagemErro.equalsIgnoreCase("")) ? mensagemErro + "\n" : mensagemErro;
			mensagemErro = mensagemErro + erroData;
		}

		if (exibirErros) {
			mostrarErrosFormulario(mensagemErro);
		} else {
			errosLayout.setVisibility(View.GONE);
			JSONObject json;

			try {
				// A malformed string or a missing "cliente" object ends here in the error dialog,
				// and no request is sent.
				json = new JSONObject(dadosClienteJson);

				JSONObject cliente = json.getJSONObject("cliente");
				cliente.put("cpf", cpfEditText.getText().toString());
				cliente.put("nome", nomeEditText.getText().toString());
				cliente.put("sexo", getSexoSelecionado());
				cliente.put("data_nascimento", nascimentoEditText.getText().toString());
			} catch (JSONException ex) {
				mostrarErroDialogo(getString(R.string.erro_nao_foi_possivel_criar_conta));
				return;
			}

			// Non-cancelable, so the user cannot resubmit; one of the two callbacks or onDestroy
			// dismisses it.
			progressDialog = ProgressDialog.show(this, null, getString(R.string.cadastrando), true);
			progressDialog.setCancelable(false);

			requisicao = new CompleteAccountRequest(this, this, AccountPrefs.getCookie(this),
					json.toString());

			// The token must be set on the request before start.
			String gcmToken = RalratroPlazaApplication.getGcmToken(this);
			requisicao.token = gcmToken;
			requisicao.start();
		}
	}

	@Override
	public void conexaoRetornouComErro(ApiTask apiTask) {
		// progressDialog was created in cadastrar before the request was started, so it exists by
		// the time a callback runs.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		Bundle bundle = new Bundle();
		bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
		analytics.logEvent("cadastrar_conta_concluido", bundle);

		// -401: logs out, shows a non-cancelable notice and hands the activity to
		// tratarSessaoExpirada. -409: shows the server message, and OK closes this screen. -423:
		// account already registered. Any other code shows a generic connection snackbar when the
		// message is empty, or puts the server message in the form error panel.
		if (apiTask.error.getCode() == -401) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_sessao_expirada);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setCancelable(false);
			builder.show();

			AccountPrefs.logout(this);
			tratarSessaoExpirada(activity);
		} else if (apiTask.error.getCode() == -409) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			String errorMessage = apiTask.error.getMessage();
			builder.setMessage(errorMessage);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.create().show();
		} else if (apiTask.error.getCode() == -423) {
			mostrarErroDialogo(getString(R.string.erro_conta_ja_cadastrada));
		} else {
			if (apiTask.error.getMessage().equalsIgnoreCase("")) {
				Snackbar.make(findViewById(R.id.completar_cadastro_conta_layout),
								R.string.erro_conexao_conta,
								Snackbar.LENGTH_SHORT).show();
			} else {
				mostrarErrosFormulario(apiTask.error.getMessage());
			}
		}
	}

	@Override
	public void conexaoRetornouComSucesso(ApiTask apiTask) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		Bundle bundle = new Bundle();
		bundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
		analytics.logEvent("cadastrar_conta_concluido", bundle);
		// The login cookie from the task is saved before the customer record is, then RESULT_OK
		// tells the caller the account is complete.
		Customer customer = (Customer) apiTask.getResult();

		AccountPrefs.saveLogin(this, apiTask.cookie);
		customer.save(this);

		Toast.makeText(this, R.string.cadastrado_com_sucesso, Toast.LENGTH_SHORT).show();

		IntentHelper.hideKeyboard(this);
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void setLabel(String text) {
		// The birth-date field is not focusable, so its text comes only from onCreate's prefill or
		// from here.
		nascimentoEditText.setText(text);
	}

	@Override
	public Date getMaxBirthDate() {
		Calendar calendar = Calendar.getInstance();
		// 1, 2 and 5 are the values of Calendar.YEAR, MONTH and DAY_OF_MONTH, so this is today's
		// date eighteen years back, at the current time of day. A birth date after it means under
		// eighteen; with the default lenient calendar, a February 29 target in a non-leap year
		// rolls over to March 1.
		calendar.set((calendar.get(1) - 18), calendar.get(2), calendar.get(5));
		Date maxDate = calendar.getTime();

		return maxDate;
	}

	@Override
	public boolean isValid(String nascimento) {
		Date dataNasc = null;
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		try {
			dataNasc = formatter.parse(nascimento);
		} catch (ParseException ex) {
			Log.e("CompletarCadastroContaActivity", "Erro na conversão de data.", ex);
		}

		if (getMaxBirthDate().before(dataNasc)) {
			Snackbar.make(findViewById(R.id.completar_cadastro_conta_layout),
							R.string.data_nascimento_menor_dezoito,
							Snackbar.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.completar_cadastro_conta);

		errosLayout = (LinearLayout) findViewById(R.id.cadastro_conta_layout_erros);
		textoErros = (TextView) findViewById(R.id.cadastro_conta_texto_erros);
		cpfEditText = (EditText) findViewById(R.id.cadastro_conta_cpf);
		emailEditText = (EditText) findViewById(R.id.cadastro_conta_email);
		nomeEditText = (EditText) findViewById(R.id.cadastro_conta_nome);
		nascimentoEditText = (EditText) findViewById(R.id.cadastro_conta_nascimento);
		termoCheckBox = (CheckBox) findViewById(R.id.cadastro_conta_termo_check);
		cadastrarButton = (Button) findViewById(R.id.cadastro_conta_cadastrar);
		sexoSpinner = (Spinner) findViewById(R.id.cadastro_conta_sexo);

		// When isLoginCpfOnly is true the CPF field is locked and focus goes to the name;
		// otherwise the e-mail field is locked and focus goes to the CPF.
		boolean emailObrigatorio = RalratroPlazaApplication.isLoginCpfOnly();

		if (emailObrigatorio) {
			cpfEditText.setEnabled(false);
			nomeEditText.requestFocus();
		} else {
			emailEditText.setEnabled(false);
			cpfEditText.requestFocus();
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sexo));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexoSpinner.setAdapter(adapter);

		TextView mLinkTerms = (TextView) findViewById(R.id.cadastro_conta_termo);
		mLinkTerms.setOnClickListener(new CompletarTermsClickListener(activity));

		termoCheckBox.setOnClickListener(new CompletarCheckboxListener(activity));

		// The field cannot be typed into; a tap opens the picker listener, which receives this
		// activity.
		nascimentoEditText.setCursorVisible(false);
		nascimentoEditText.setFocusable(false);
		nascimentoEditText.setClickable(true);
		nascimentoEditText.setOnClickListener(new DatePickerClickListener2(activity));

		Intent intent = getIntent();

		if (intent != null) {
			dadosClienteJson = intent.getStringExtra("DADOS_CLIENTE_JSON");

			// Fields are filled in order and any parse failure is only printed, so a missing
			// data_nascimento key throws before sex is read and leaves the spinner at its first
			// item.
			try {
				JSONObject json = new JSONObject(dadosClienteJson);
				JSONObject cliente = json.getJSONObject("cliente");

				if (!cliente.isNull("cpf")) {
					cpfEditText.setText(cliente.getString("cpf"));
				}

				if (!cliente.isNull("nome")) {
					nomeEditText.setText(cliente.getString("nome"));
				}

				if (!cliente.isNull("email")) {
					emailEditText.setText(cliente.getString("email"));
				}

				// The stored birth date goes through DateFormatter's parseDate and then format
				// before it is shown.
				nascimentoEditText.setText(DateFormatter.format(DateFormatter.parseDate(cliente.getString("data_nascimento"))));

				String sexo = cliente.getString("sexo");

				// Positions 2, 1 and 3 are taken to be the masculine, feminine and
				// prefer-not-to-say items of R.array.sexo, the reverse of getSexoSelecionado. Any
				// other code selects 0, which cadastrar rejects as unset.
				if (sexo.equalsIgnoreCase("M")) {
					sexoSpinner.setSelection(2);
				} else if (sexo.equalsIgnoreCase("F")) {
					sexoSpinner.setSelection(1);
				} else if (sexo.equalsIgnoreCase("")) {
					sexoSpinner.setSelection(3);
				} else {
					sexoSpinner.setSelection(0);
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancels the pending request and drops the reference, then dismisses a dialog still
		// showing so it is not left attached to a destroyed window.
		if (requisicao != null) {
			requisicao.cancelRequest();
			requisicao = null;
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to the screen logs another screen view.
		Analytics.trackScreen(this, getString(R.string.ga_cadastro_conta));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
