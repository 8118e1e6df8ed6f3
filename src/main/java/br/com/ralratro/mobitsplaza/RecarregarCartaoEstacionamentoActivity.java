/*
 * Recharges a prepaid parking card with a credit card payment. onCreate reads the card from the
 * cartao_pre_pago extra, shows its number, holder and balance, and adds watchers that format the
 * amount as reais, pick the brand from the card number and move focus forward. efetuarRecarga
 * validates the form and then fills in and starts a ParkingPaymentRequest. Success opens the
 * recharge receipt with the returned balance and finishes this screen; errors are logged, and only
 * -422 messages are shown to the user. An optional camera path asks for permission, runs card.io
 * and copies the number and expiry back into the form.
 */
package br.com.ralratro.mobitsplaza;

import app.analytics.Analytics;
import app.api.request.ApiTask;
import app.api.request.ParkingPaymentRequest;
import app.api.request.RequestListener;
import app.util.CurrencyFormatter;
import app.model2.CardBalance;
import app.model2.Customer;
import app.ui3.BaseActivity;
import app.ui3.DismissDialogClickListener2;
import br.com.ralratro.mobitsplaza.RechargeReceiptActivity;
import app.ui3.ValidadeCartaoClickListener2;
import app.navigation.CardHelper;
import app.util.CpfValidator;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

public final class RecarregarCartaoEstacionamentoActivity extends BaseActivity implements RequestListener,
		ValidadeCartaoDialogFragment.ValidadeCartaoDialogListener {

	public EditText valorRecarga;
	public EditText numeroCartao;
	public EditText validade;
	public EditText codigoSeguranca;
	public EditText documento;
	public Spinner bandeiraSpinner;
	public TextView numeroCartaoTexto;
	public TextView nomeTitular;
	public TextView saldo;
	public LinearLayout layoutErros;
	public TextView textoErros;
	/**
	 * Collects the validation messages in efetuarRecarga, one per line.
	 */
	public String mensagemErro;
	/**
	 * Starts as the card from the intent and is replaced by the balance the server returns on
	 * success.
	 */
	public CardBalance cartaoPrePago;
	public ProgressDialog progressDialog;
	public ParkingPaymentRequest recargaRequest;
	public Button scannerButton;

	public Customer usuario;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.recarregar_cartao_estacionamento);

		this.usuario = new Customer(this);

		try {
			ActivityInfo info = this.getPackageManager().getActivityInfo(this.getComponentName(),
					PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
		} catch(final PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}

		if (this.getIntent() != null) {
			// The extra must be present, because its card and holder fields are read below without
			// a null check.
			this.cartaoPrePago = this.getIntent().getExtras().getParcelable("cartao_pre_pago");

			this.layoutErros = (LinearLayout) this.findViewById(R.id.pagamento_layout_erros);
			this.textoErros = (TextView) this.findViewById(R.id.pagamento_texto_erros);

			this.valorRecarga = (EditText) this.findViewById(R.id.valor_recarga);
			this.valorRecarga.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
					//do nothing
				}

				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
					//do nothing
				}

				@Override
				public void afterTextChanged(final Editable s) {
					// The watcher removes itself before setText so that the reformat does not
					// trigger itself again, and it puts the cursor back at the end. Example: "R$
					// 0,01" plus a typed 5 gives "R$ 0,015", whose digits 15 become "R$ 0,15".
					if (s.length() > 0) {
						String str = s.toString();
						RecarregarCartaoEstacionamentoActivity.this.valorRecarga.removeTextChangedListener(this);
						str = formatPrice(str);
						RecarregarCartaoEstacionamentoActivity.this.valorRecarga.setText(str);
						RecarregarCartaoEstacionamentoActivity.this.valorRecarga.setSelection(str.length());
						RecarregarCartaoEstacionamentoActivity.this.valorRecarga.addTextChangedListener(this);
					}
				}
			});

			this.numeroCartao = (EditText) this.findViewById(R.id.pagamento_numero_cartao);
			this.numeroCartao.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
					//do nothing
				}

				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
					// Every edit reruns brand detection, which also resets the spinner and the
					// maximum length.
					detectCardNumber(s.toString());
				}

				@Override
				public void afterTextChanged(final Editable s) {
					//do nothing
				}
			});

			this.validade = (EditText) this.findViewById(R.id.pagamento_validade_cartao);
			this.codigoSeguranca = (EditText) this.findViewById(R.id.pagamento_codigo_cartao);
			this.codigoSeguranca.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
					// do nothing
				}

				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
					String bandeira = (String) RecarregarCartaoEstacionamentoActivity.this.bandeiraSpinner
							.getSelectedItem();

					// Once CardHelper accepts the code's length for the selected brand, focus
					// moves on to the document field.
					if (CardHelper.validateCvvLength(RecarregarCartaoEstacionamentoActivity.this.codigoSeguranca, bandeira)) {
						RecarregarCartaoEstacionamentoActivity.this.documento.requestFocus();
					}
				}

				@Override
				public void afterTextChanged(final Editable s) {
					// do nothing
				}
			});

			this.documento = (EditText) this.findViewById(R.id.pagamento_documento_cartao);

			// Define a lista de bandeiras disponíveis
			this.bandeiraSpinner = (Spinner) this.findViewById(R.id.pagamento_bandeira_cartao);
			ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
					this.getResources().getStringArray(R.array.bandeiras_cartao));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.bandeiraSpinner.setAdapter(adapter);
			this.bandeiraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
						final long id) {
					// The CVV is cleared on a brand change because its length check above depends
					// on the brand.
					RecarregarCartaoEstacionamentoActivity.this.codigoSeguranca.setText("");
				}

				@Override
				public void onNothingSelected(final AdapterView<?> parent) {
					// do nothing
				}
			});

			this.numeroCartaoTexto = (TextView) this.findViewById(R.id.recarga_numero_cartao_pre_pago);
			this.nomeTitular = (TextView) this.findViewById(R.id.recarga_nome_titular);
			this.saldo = (TextView) this.findViewById(R.id.recarga_saldo_cartao_pre_pago);

			// The button is looked up by name; a layout without botao_scanner_cartao gives 0, and
			// the scanner setup is skipped.
			int moboDotScanBtnId = this.getResources().getIdentifier("botao_scanner_cartao", "id", this.getPackageName());
			if (moboDotScanBtnId > 0) {
				this.scannerButton = (Button) this.findViewById(moboDotScanBtnId);

				if (this.scannerButton != null) {
					// Without camera card reading, the button is hidden and the number field is
					// widened to fill the row.
					if (CardIOActivity.canReadCardWithCamera()) {
						this.scannerButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(final View v) {
								requestCameraPermissions();
							}
						});
					} else {
						this.scannerButton.setVisibility(View.GONE);

						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) RecarregarCartaoEstacionamentoActivity.this.numeroCartao
								.getLayoutParams();
						lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
						RecarregarCartaoEstacionamentoActivity.this.numeroCartao.setLayoutParams(lp);
					}
				}
			}

			this.numeroCartaoTexto.setText(this.cartaoPrePago.card);
			if ((this.cartaoPrePago.holder != null) && (!this.cartaoPrePago.holder.isEmpty())) {
				this.nomeTitular.setText(this.cartaoPrePago.holder);
			} else {
				this.nomeTitular.setText(this.getString(R.string.nao_informado));
			}

			// Atualiza o saldo atual do cartão
			double saldoCartao = this.cartaoPrePago.balance;
			// A negative balance is shown as zero.
			if (saldoCartao < 0.0) {
				saldoCartao = 0.0;
			}
			this.saldo.setText(CurrencyFormatter.format(saldoCartao));

			// Tapping the expiry field opens a dialog, and its value comes back through
			// onValidadeConfirmed.
			this.validade.setOnClickListener(new ValidadeCartaoClickListener2(this));
		}
	}

	@Override
	public void onDestroy() {
		if (this.recargaRequest != null) {
			this.recargaRequest.cancelRequest();
			this.recargaRequest = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.trackScreen(this, getString(R.string.ga_recarga_cartao_estacionamento));
	}

	/**
	 * Click handler for the recharge button. Every check runs, so all empty or invalid fields are
	 * reported together, each appending its message on a new line and clearing recarregar.
	 */
	public void efetuarRecarga(final View view) {
		// Log
		Bundle b = new Bundle();
		b.putString("categoria", truncateText(getString(R.string.ga_cartao_pre_pago_estacionamento)));
		analytics.logEvent("pagar_estacionamento_iniciado", b);

		this.mensagemErro = "";
		boolean recarregar = true;
		if (this.valorRecarga.length() == 0) {
			this.mensagemErro = this.getString(R.string.preencha_valor_recarga);
			recarregar = false;
		}
		if (this.numeroCartao.length() == 0) {
			if (!this.mensagemErro.equalsIgnoreCase("")) {
				this.mensagemErro += "\n";
			}
			this.mensagemErro += this.getString(R.string.numero_cartao_vazio);
			recarregar = false;
		}
		if (this.validade.length() == 0) {
			if (!this.mensagemErro.equalsIgnoreCase("")) {
				this.mensagemErro += "\n";
			}
			this.mensagemErro += this.getString(R.string.validade_vazio);
			recarregar = false;
		}
		// Spinner position 0 counts as no brand; detectCardNumber also falls back to 0 when the
		// brand is unknown.
		if (this.bandeiraSpinner.getSelectedItemPosition() == 0) {
			if (!this.mensagemErro.equalsIgnoreCase("")) {
				this.mensagemErro += "\n";
			}
			this.mensagemErro += this.getString(R.string.bandeira_vazia);
			recarregar = false;
		}

		if (this.codigoSeguranca.length() == 0) {
			if (!this.mensagemErro.equalsIgnoreCase("")) {
				this.mensagemErro += "\n";
			}
			this.mensagemErro += this.getString(R.string.cod_seguranca_vazio);
			recarregar = false;
		}

		// The document is optional. It is checked only when filled in and must pass as either a
		// CPF or a CNPJ.
		if (this.documento.length() != 0) {
			if ((!CpfValidator.isValidCpf(this.documento.getText().toString()))
					&& (!CpfValidator.isValidCnpj(this.documento.getText().toString()))) {
				if (!this.mensagemErro.equalsIgnoreCase("")) {
					this.mensagemErro += "\n";
				}
				this.mensagemErro += this.getString(R.string.cpf_cnpj_invalido);
				recarregar = false;
			}
		}

		// On failure, the errors are logged and listed in layoutErros, and a centered toast is
		// shown.
		if (!recarregar) {
			// Log
			b = new Bundle();
			b.putString("categoria", truncateText(getString(R.string.ga_cartao_pre_pago_estacionamento)));
			b.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
			b.putString("mensagem", truncateText("dados do cartao inválidos"));
			analytics.logEvent("pagar_estacionamento_concluido", b);

			this.layoutErros.setVisibility(View.VISIBLE);
			this.textoErros.setText(this.mensagemErro);

			Toast toast = Toast.makeText(this, R.string.campos_vazios_recarga_cartao_pre_pago, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// The dialog cannot be cancelled, so it stays up until one of the callbacks dismisses
			// it.
			this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.enviando), true);
			this.progressDialog.setCancelable(false);
			this.layoutErros.setVisibility(View.GONE);

			String cpfCnpj = this.documento.getText().toString();
			// An empty document is sent as "0".
			if (this.documento.length() == 0) {
				cpfCnpj = "0";
			}

			String validadeData = this.validade.getText().toString();
			// The expiry is parsed as MM/yyyy and sent without the slash, as six digits. If
			// parsing fails, an empty string is sent.
			SimpleDateFormat sdf1 = new SimpleDateFormat("MM/yyyy");
			String expiryDateString = "";
			try {
				Date validDate = sdf1.parse(validadeData);

				// Convert the time in the new date format.
				SimpleDateFormat sdf2 = new SimpleDateFormat("MMyyyy");
				expiryDateString = sdf2.format(validDate);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			int valorRecarga;
			if ((this.valorRecarga.getText() != null) && !this.valorRecarga.getText().toString().isEmpty()) {
				// Non-digits are stripped, so the amount is sent in cents: "R$ 12,50" becomes
				// 1250.
				valorRecarga = Integer.valueOf(this.valorRecarga.getText().toString().replaceAll("\\D", ""));
			} else {
				valorRecarga = 0;
			}

			this.recargaRequest = new ParkingPaymentRequest(this, this.cartaoPrePago.card);
			this.recargaRequest.valor = String.valueOf(valorRecarga);
			this.recargaRequest.cartaoDeCredito = this.numeroCartao.getText().toString();
			this.recargaRequest.validade = expiryDateString;
			this.recargaRequest.codigoDeSeguranca = this.codigoSeguranca.getText().toString();
			this.recargaRequest.cpfCnpj = cpfCnpj;
			// The brand is sent as the spinner text in lower case.
			this.recargaRequest.bandeira = this.bandeiraSpinner.getSelectedItem().toString().toLowerCase();
			this.recargaRequest.udid = this.usuario.getUuid();
			// The transaction id concatenates the device uuid, the current epoch milliseconds and
			// a fixed suffix.
			this.recargaRequest.idTransacao = this.recargaRequest.udid + new Date().getTime() + "42";
			// Spaces in the customer's name are replaced with '+'.
			this.recargaRequest.portador = this.usuario.getName().replace(" ", "+");
			this.recargaRequest.start();
		}
	}

	@Override
	public void conexaoRetornouComSucesso(final ApiTask apiTask) {
		if (this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}

		// The returned balance takes the holder and card number from the on-screen texts before it
		// is passed to the receipt screen.
		this.cartaoPrePago = (CardBalance) apiTask.getResult();
		this.cartaoPrePago.holder = this.nomeTitular.getText().toString();
		this.cartaoPrePago.card = this.numeroCartaoTexto.getText().toString();

		// Log
		Bundle b = new Bundle();
		b.putString("categoria", truncateText(getString(R.string.ga_cartao_pre_pago_estacionamento)));
		b.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
		analytics.logEvent("pagar_estacionamento_concluido", b);

		CardBalance cartaoPrePago = this.cartaoPrePago;

		Intent intent = new Intent(this,
				RalratroPlazaApplication.screenFactory.createActivity(RechargeReceiptActivity.class).getClass());
		intent.putExtra("cartao_pre_pago", cartaoPrePago);
		this.startActivity(intent);
		// Finishing means Back from the receipt does not return to the filled payment form.
		this.finish();
	}

	@Override
	public void conexaoRetornouComErro(final ApiTask apiTask) {
		if (this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}

		// Log
		Bundle b = new Bundle();
		b.putString("categoria", truncateText(getString(R.string.ga_cartao_pre_pago_estacionamento)));
		b.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
		b.putString("mensagem", truncateText(apiTask.error.getMessage()));
		analytics.logEvent("pagar_estacionamento_concluido", b);

		// Only -422 errors are shown to the user, with the server message as the dialog text;
		// other errors are only logged.
		if (apiTask.error.getCode() == -422) {
			String titulo = apiTask.error.getMessage();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			AlertDialog.Builder params = builder;
			params.setTitle(null);
			params.setMessage(titulo);
			builder.setPositiveButton(this.getString(R.string.ok), new DismissDialogClickListener2());
			builder.create().show();
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
			final int[] grantResults) {
		// Request code 1 matches the one used in requestCameraPermissions.
		switch (requestCode) {
		case 1: {

			// An empty grantResults array is treated as a denial.
			if ((grantResults.length != 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

				this.abrirScanner();
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.sem_permissao_camera);
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
			}

			break;
		}
		default: {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		}
	}

	private void requestCameraPermissions() {
		if (this.lacksPermission(Manifest.permission.CAMERA)) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
		} else {
			this.abrirScanner();
		}
	}

	public void abrirScanner() {
		// Log
		Bundle b = new Bundle();
		b.putString("categoria", truncateText(getString(R.string.ga_cartao_pre_pago_estacionamento)));
		analytics.logEvent("escanear_item", b);
		Intent scanIntent = new Intent(this, CardIOActivity.class);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
		// Request code 5465 is matched in onActivityResult. The extras require an expiry date and
		// skip card.io's confirmation and manual-entry screens.
		this.startActivityForResult(scanIntent, 5465);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		if (requestCode == 5465) {

			// Obtain the card scan result parcelable from the intent
			if ((intent != null) && intent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
				CreditCard scanResult = intent.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

				// Setting the number fires the watcher, so the brand is detected just as when
				// typing.
				this.numeroCartao.setText(scanResult.cardNumber);

				String mes = String.valueOf(scanResult.expiryMonth);
				String ano = String.valueOf(scanResult.expiryYear);

				// The expiry is copied only when both parts are positive, with a single-digit
				// month padded: month 3 becomes "03".
				if ((scanResult.expiryMonth > 0) && (scanResult.expiryYear > 0)) {
					if (scanResult.expiryMonth < 10) {
						mes = (new StringBuilder()).append("0").append(String.valueOf(scanResult.expiryMonth))
								.toString();
					}
					this.validade.setText(mes + "/" + ano);
				}

				if (this.numeroCartao.getText().length() > 0) {
					this.codigoSeguranca.requestFocus();
				}
			} else if ((resultCode != Activity.RESULT_CANCELED)
					&& (resultCode != CardIOActivity.RESULT_ENTRY_CANCELED)) {
				// Reached when there is no scan result and the user did not cancel.
				Toast.makeText(this, this.getString(R.string.erro_leitura_cartao_credito), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Only lengths from 13 to 16 are examined, and any other length resets the brand to position
	 * 0. The maximum is 15 for AMEX and 16 otherwise, so a 15-digit AMEX number reaches its limit
	 * and moves focus to the CVV.
	 */
	private void detectCardNumber(final String result) {
		int limit = result.length();

		if ((limit >= 13) && (limit <= 16)) {
			String[] banks = CardHelper.getSpinnerItems(this.bandeiraSpinner);
			int currentBankIndex = 0;
			int maxCardLength = 16;

			String currentBank = CardHelper.detectCardBrand(result);
			if (!currentBank.equalsIgnoreCase("INDETERMINADA")) {

				if ("AMEX".equals(currentBank)) {
					maxCardLength = 15;
				}

				// Adjust spinner and max length:
				while (currentBankIndex < banks.length) {
					// The post-increment leaves the index one past the match, hence the -1. A
					// brand with no matching spinner item leaves the selection unchanged.
					if (banks[currentBankIndex++].equalsIgnoreCase(currentBank)) {
						this.bandeiraSpinner.setSelection(currentBankIndex - 1);
						break;
					}
				}

			} else {
				this.bandeiraSpinner.setSelection(0);
			}

			CardHelper.setMaxLength(this.numeroCartao, maxCardLength);

			if (result.length() == maxCardLength) {
				this.codigoSeguranca.requestFocus();
			}
		} else {
			this.bandeiraSpinner.setSelection(0);
		}
	}

	/**
	 * Reads all digits as cents and formats them as reais in pt-BR. A value of 0 gives "", which
	 * clears the field. If parsing fails, for example with no digits or too many for an int, the
	 * last character is dropped instead.
	 */
	private static String formatPrice(final String str) {
		String priceString = "";
		int len = str.length();

		try {
			long price = Integer.valueOf(str.replaceAll("\\D", ""));
			if (price > 0) {
				priceString = NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(price / 100.0);
			}
		} catch (Exception e) {
			priceString = str.substring(0, len - 1);
		}

		return priceString;
	}

	private boolean lacksPermission(final String permission) {

		return ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onValidadeConfirmed(final ValidadeCartaoDialogFragment dialog) {
		// The dialog's string becomes the field text, which efetuarRecarga later parses as
		// MM/yyyy.
		this.validade.setText(dialog.getValidadeString());
	}
}
