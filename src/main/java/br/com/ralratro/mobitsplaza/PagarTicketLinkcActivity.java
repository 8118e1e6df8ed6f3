/*
 * Lets the user pay a parking ticket passed in the launching intent, either with a card typed in
 * or read by the camera, or with a card token saved earlier under the current user's id. onCreate
 * binds the views and input watchers, then updateTicketView shows the ticket and switches to
 * saved-card mode when a stored token, mask and holder all exist. pagar validates the form and
 * either asks for the security code in a dialog (saved card) or starts a PaymentPermanenceRequest
 * with the typed fields. Results return through conexaoRetornouComSucesso and
 * conexaoRetornouComErro: success can store the returned token and opens the receipt, while an
 * error with no message starts a profile and ticket-stay query to learn whether the payment went
 * through.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.ParkingStayRequest;
import app.api.request.PaymentPermanenceRequest;
import app.api.request.ProfileRequest;
import app.api.request.MetricsRequest;
import app.api.request.RequestListener;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.Customer;
import app.model2.ParkingTicket;
import app.model2.ParkingTicket2;

import app.navigation.AccountPrefs;
import app.navigation.AppVersionChecker;
import app.navigation.CardHelper;

import app.util.CpfValidator;
import app.util.DateFormatter;
import app.util.CurrencyFormatter;
import app.analytics.Analytics;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.ParseException;

import app.ui3.BaseActivity;
import app.ui3.NoOpCancelListener;
import app.ui3.TicketCardRemovalListener;

/**
 * Receives request callbacks as RequestListener and the confirmations from the expiry and
 * security-code dialogs.
 */
public class PagarTicketLinkcActivity extends BaseActivity implements RequestListener, ValidadeCartaoDialogFragment.ValidadeCartaoDialogListener, CodigoSegurancaDialogFragment.CodigoSegurancaDialogListener {

	/**
	 * Request code that onActivityResult uses to recognise the card.io scan; the terms screen uses
	 * 107 and the camera permission request uses 1.
	 */
	private final int SCAN_REQUEST = 5465;
	/**
	 * Non-cancelable progress dialog shown while a payment or query runs; the request callbacks
	 * and onDestroy dismiss it.
	 */
	public ProgressDialog progresso;
	/**
	 * Ticket read from the intent extra "ticketLinkc"; after a stay query it is replaced by the
	 * queried ticket, which keeps the original ticket number.
	 */
	public ParkingTicket2 ticket;
	
	/**
	 * Read from the activity's manifest meta-data; it shows or hides the terms link and decides
	 * whether checking the save-card box first requires accepting the terms.
	 */
	public boolean termAvailable;
	
	/**
	 * These three are filled by loadSavedCard, with empty strings when nothing is stored;
	 * saved-card mode needs all three non-empty.
	 */
	public String maskedCard;
	public String encryptedCard;
	public String cardHolder;
	
	public Customer userSession;
	
	public LinearLayout formLayout;
	public LinearLayout errorLayout;
	public LinearLayout savedCardLayout;
	public LinearLayout noCardLayout;
	
	public TextView errorText;
	public TextView ticketNumberText;
	public TextView entryText;
	public TextView tariffText;
	public TextView termLinkText;
	
	public Spinner flagSpinner;
	
	public EditText cardHolderInput;
	public EditText cardNumberInput;
	public EditText maskedCardInput;
	public EditText expiryInput;
	public EditText securityCodeInput;
	public EditText documentInput;
	
	public CheckBox saveCardCheckBox;
	
	public Button scannerButton;
	
	/**
	 * Collects validation messages separated by newlines; pagar resets it and validateDocument
	 * appends to it.
	 */
	public String errorMessage;
	/**
	 * Analytics label for whether a saved card was shown; it starts as the "no" string and
	 * updateTicketView switches it to "yes".
	 */
	public String savedCardStatus;
	
	/**
	 * Lets the anonymous listeners pass the activity as a Context or Activity.
	 */
	public PagarTicketLinkcActivity self = this;

	/**
	 * Kept in fields so that session expiry and onDestroy can cancel them.
	 */
	public PaymentPermanenceRequest paymentTask;
	public ProfileRequest profileTask;
	public ParkingStayRequest consultTask;
	
	public ParkingTicket receipt;



	/**
	 * Logs a scan event, then starts card.io with an expiry date required and its confirmation and
	 * manual-entry screens skipped; the card returns in onActivityResult under SCAN_REQUEST. Both
	 * callers run it only once camera permission is granted.
	 */
	public void scan() {

		Bundle gaBundle = new Bundle();
		gaBundle.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
		gaBundle.putString("item_tipo", truncateText(getString(R.string.ga_cartao)));
		analytics.logEvent("escanear_item", gaBundle);

		Intent scanIntent = new Intent(this, CardIOActivity.class);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);

		startActivityForResult(scanIntent, SCAN_REQUEST);
	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pagar_ticket_estacionamento_linkc);
		
		// Defaults to "no saved card" until updateTicketView finds one.
		savedCardStatus = getString(R.string.ga_sucesso_nao);
		
		// The customer's id names the saved-card preferences file, and its uuid is sent as the
		// consumer id and in metrics.
		userSession = new Customer(this);
    	
    	try {
			// If anything here throws, for example a missing meta-data bundle making b.getBoolean
			// fail, the catch block turns the terms feature off.
			ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			
	    	Bundle b = ai.metaData;
	    	
	    	termAvailable = b.getBoolean("TERMO_DISPONIVEL", false);
	    	
		} catch (Exception e) {

			termAvailable = false;
		
			e.printStackTrace();
			
		}

		
		
		// All view binding and the first updateTicketView happen only inside this branch.
		if (getIntent() != null) {
	
			Intent i = getIntent();
			
			Bundle b = i.getExtras();
			
			// updateTicketView reads this ticket directly, so the extra must be present.
			ticket = (ParkingTicket2) b.getParcelable("ticketLinkc");
			
			formLayout = (LinearLayout)findViewById(R.id.pagamento_formulario);
			
			errorLayout = (LinearLayout)findViewById(R.id.pagamento_layout_erros);
			savedCardLayout = (LinearLayout)findViewById(R.id.pagamento_layout_cartao_salvo);
			noCardLayout = (LinearLayout)findViewById(R.id.pagamento_layout_sem_cartao);
			errorText = (TextView)findViewById(R.id.pagamento_texto_erros);
			
			termLinkText = (TextView)findViewById(R.id.pagamento_link_termo);
			
			cardHolderInput = (EditText)findViewById(R.id.pagamento_nome_cartao);
			cardNumberInput = (EditText)findViewById(R.id.pagamento_numero_cartao);


			// Runs for each change to the card number. Only lengths 13 to 16 trigger detection;
			// any other length resets the brand spinner to the placeholder at position 0.
			cardNumberInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					String number = s.toString();

					int length = number.length();

					if((length >= 13) && (length <= 16)) {

						String[] items = CardHelper.getSpinnerItems(flagSpinner);

						String brand = CardHelper.detectCardBrand(number);

						// The length cap is 16 for every brand except AMEX, which gets 15; once
						// the field reaches the cap, focus jumps to the security code. For
						// example, a 15-digit AMEX number selects AMEX, caps the field at 15 and
						// moves focus.
						int maxLength = 16;

						// "INDETERMINADA" is the result when no brand is recognised, and it resets
						// the spinner to the placeholder.
						if (!brand.equalsIgnoreCase("INDETERMINADA")) {

							if ("AMEX".equals(brand)) {
								maxLength = 15;
							}

							// Picks the first spinner entry that matches the brand, ignoring case;
							// if none matches, the current selection stays.
							for (int i = 0; i < items.length; i++) {
								if (items[i].equalsIgnoreCase(brand)) {
									flagSpinner.setSelection(i);
									break;
								}
							}

						} else {

							flagSpinner.setSelection(0);

						}

						CardHelper.setMaxLength(cardNumberInput, maxLength);

						if (number.length() == maxLength) {
							securityCodeInput.requestFocus();
						}
					} else {

						flagSpinner.setSelection(0);

					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {}
			});
			

			expiryInput = (EditText)findViewById(R.id.pagamento_validade_cartao);
			
			
			securityCodeInput = (EditText)findViewById(R.id.pagamento_codigo_cartao);


			// When CardHelper judges the security code long enough for the selected brand, focus
			// moves on to the document field.
			securityCodeInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					String flag = (String)flagSpinner.getSelectedItem();

					if(CardHelper.validateCvvLength(securityCodeInput, flag)) {

						documentInput.requestFocus();

					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {}
			});
			
			
			documentInput = (EditText)findViewById(R.id.pagamento_documento_cartao);

			maskedCardInput = (EditText)findViewById(R.id.pagamento_numero_cartao_mascarado);
			
			saveCardCheckBox = (CheckBox)findViewById(R.id.pagamento_guardar_cartao_check);
			
			// Checking the box when the terms are enabled and not yet accepted opens the terms
			// screen for a result (107); onActivityResult stores the acceptance or unchecks the
			// box.
			saveCardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					if (isChecked) {
						if (!getSharedPreferences("TERMODEUSOLINKC", MODE_PRIVATE).getBoolean("ACEITETERMOLINKCV1", false) && termAvailable) {
							
							// The concrete terms activity class comes from the application's
							// screen factory.
							Intent verTermo = new Intent (getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(TermoDeUsoActivity.class).getClass());
							verTermo.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
							startActivityForResult(verTermo, 107);
							
						}
				    }
				}
				
			});
			
			// Brand list from bandeiras_linkc; pagar treats position 0 as "no brand chosen".
			flagSpinner = (Spinner)findViewById(R.id.pagamento_bandeira_cartao);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.bandeiras_linkc));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			flagSpinner.setAdapter(adapter);
			
			// Any brand selection clears the security code, because the valid code length depends
			// on the brand.
			flagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					securityCodeInput.setText("");
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
			});
			
			ticketNumberText = (TextView)findViewById(R.id.pagamento_numero_ticket);
			entryText = (TextView)findViewById(R.id.pagamento_entrada_ticket);
			tariffText = (TextView)findViewById(R.id.pagamento_tarifa_ticket);
			
			//Se for com leitura habilita botão de scanner se possível
			int scannerResId = getResources().getIdentifier("botao_scanner_cartao", "id", getPackageName());
			if (scannerResId > 0) {
				if (findViewById(scannerResId) != null) {
					
					scannerButton = (Button)findViewById(scannerResId);
					if (scannerButton != null) {
						//O card.io tem uma biblioteca para ler o cartão pela câmera, vamos tentar usá-la
						if (CardIOActivity.canReadCardWithCamera()) {
							scannerButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									
									// Scans right away if the camera is already allowed; otherwise
									// it asks with request code 1, and onRequestPermissionsResult
									// starts the scan if the user grants it.
									if (ContextCompat.checkSelfPermission(self, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
										scan();
									} else {
										ActivityCompat.requestPermissions(self, new String[]{Manifest.permission.CAMERA}, 1);
									}

								}
								
							});
						} else {
							//Se não conseguirmos usar a câmera ocultamos o botão de scanner e fazemos o campo ocupar o espaço dele
							scannerButton.setVisibility(View.GONE);
							// Widening the number field assumes it sits in a LinearLayout.
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cardNumberInput.getLayoutParams();
							lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
							cardNumberInput.setLayoutParams(lp);
						}
					}
					
				}
			}
			
			updateTicketView();
		
		}

	}
	
	
	/**
	 * Called from onCreate and again after each successful stay query, so it rebinds the expiry
	 * listener and reloads the saved card every time.
	 */
	public void updateTicketView() {
		
		ticketNumberText.setText(ticket.ticket);
		
		try {
			entryText.setText(DateFormatter.formatDateTime(ticket.entryDateTime));
		} catch (ParseException e) {
			entryText.setText("");
		}
		
		// dueValue must parse as a number. Zero or a negative amount shows as 0 and hides the
		// payment form; for example "-2.5" displays a zero amount with no form.
		double value = Double.parseDouble(ticket.dueValue);
		if (value <= 0) {
			value = 0;
			formLayout.setVisibility(View.GONE);
		} else {
			formLayout.setVisibility(View.VISIBLE);
		}
		
		tariffText.setText(CurrencyFormatter.format(value));

		// Opens the month/year dialog prefilled with the current text; the chosen value comes back
		// through onValidadeConfirmed.
		expiryInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ValidadeCartaoDialogFragment vDialog = new ValidadeCartaoDialogFragment();

				Bundle arguments = new Bundle();

				arguments.putString(ValidadeCartaoDialogFragment.VALIDADE, expiryInput.getText().toString());

				vDialog.setArguments(arguments);
				
				vDialog.show(getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
				
			}
		});
		
		if (termAvailable) {
			termLinkText.setVisibility(View.VISIBLE);
		} else {
			termLinkText.setVisibility(View.GONE);
		}

		loadSavedCard();

		// Switches to saved-card mode: the masked number is shown, and the manual form and save
		// checkbox are hidden. Nothing here reverts to manual mode once the card is gone.
		if (!encryptedCard.equalsIgnoreCase("") && !maskedCard.equalsIgnoreCase("") && !cardHolder.isEmpty()) {
            savedCardLayout.setVisibility(View.VISIBLE);
            noCardLayout.setVisibility(View.GONE);
            saveCardCheckBox.setVisibility(View.GONE);
            savedCardStatus = getString(R.string.ga_sucesso_sim);
            maskedCardInput.setText(maskedCard);
        }
		
	}

	/**
	 * The preferences file is "CARTAO_LINKC" plus the user id, so each user has a separate saved
	 * card; missing keys read as empty strings.
	 */
	public void loadSavedCard() {

	    encryptedCard = getSharedPreferences("CARTAO_LINKC" + String.valueOf(userSession.getId()), MODE_PRIVATE).getString("CARTAOCRIPTOGRAFADO", "");
        maskedCard = CardHelper.getMaskedLinkcCard(this, String.valueOf(userSession.getId()));
        getSharedPreferences("CARTAO_LINKC" + String.valueOf(userSession.getId()), MODE_PRIVATE).getString("BANDEIRACARTAO", "");
        cardHolder = getSharedPreferences("CARTAO_LINKC" + String.valueOf(userSession.getId()), MODE_PRIVATE).getString("PORTADORCARTAO", "");

	}

	/**
	 * Asks for confirmation; TicketCardRemovalListener handles "yes" and NoOpCancelListener
	 * handles "no".
	 */
	public void apagarCartao(View v) {
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle(R.string.titulo_confirmar_apagar);

        // Setting Dialog Message
        alertDialog.setMessage(R.string.mensagem_confirmar_apagar);


        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton(R.string.sim, new TicketCardRemovalListener(this));

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton(R.string.nao, new NoOpCancelListener());

        // Showing Alert Message
        alertDialog.show();
		
	}
	
	/**
	 * Returns true when the document is invalid and appends the error to errorMessage. An empty
	 * field passes; any other text must be a valid CPF or CNPJ, so "123" adds the message and
	 * returns true.
	 */
	public boolean validateDocument() {
		
		if (errorMessage == null) {
			errorMessage = "";
		}
		
		if (documentInput.length() != 0 && !CpfValidator.isValidCpf(documentInput.getText().toString()) && !CpfValidator.isValidCnpj(documentInput.getText().toString())) {
			
			if (!errorMessage.equalsIgnoreCase("")) {
				errorMessage += "\n";				
			}
			
			errorMessage += getString(R.string.cpf_cnpj_invalido);
			
			return true;
			
		} else {
			
			return false;
			
		}
		
	}

	/**
	 * The saved-card path validates only the document and asks for the security code; the manual
	 * path validates every field and sends the payment directly.
	 */
	public void pagar(View v) {

		// Reloaded so that a card deleted since the screen opened is no longer used.
		loadSavedCard();
		
		Bundle gaBundle = new Bundle();
		gaBundle.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
		gaBundle.putString("cartao_credito_gravado", truncateText(savedCardStatus));
		gaBundle.putString("ticket", truncateText(ticket.ticket));
		analytics.logEvent("pagar_estacionamento_iniciado", gaBundle);
		
		errorMessage = "";
		
		boolean error = false;
		
		// Saved-card payment continues in onCodigoSegurancaConfirmado once the user enters the
		// security code.
		if (!encryptedCard.equalsIgnoreCase("") && !maskedCard.equalsIgnoreCase("") && !cardHolder.isEmpty()) {

            if (validateDocument()) {
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setText(errorMessage);
				Snackbar.make(
						findViewById(R.id.pagar_estacionamento_linkc_layout),
						R.string.campos_cartao_vazios,
						Snackbar.LENGTH_SHORT
				).show();
			} else {
				CodigoSegurancaDialogFragment csDialog = new CodigoSegurancaDialogFragment();
				csDialog.show(getSupportFragmentManager(), "CodigoSegurancaDialogFragment");
			}
			
		} else {
			
			// Each empty field adds its own line, and the document check runs last, so all
			// problems appear together in errorText.
			if (cardHolderInput.length() == 0) {
				error = true;
				errorMessage = getString(R.string.nome_cartao_vazio);
			}
			
			if (cardNumberInput.length() == 0) {
				
				if (!errorMessage.equals("")) {
					errorMessage += "\n";
				}
				
				error = true;
				errorMessage += getString(R.string.numero_cartao_vazio);
				
			}
			
			if (expiryInput.length() == 0) {
				
				if (!errorMessage.equalsIgnoreCase("")) {
					errorMessage += "\n";
				}
				
				error = true;
				errorMessage += getString(R.string.validade_vazio);
				
			}
			
			// Position 0 is the placeholder that the number watcher selects when no brand is
			// known.
			if (flagSpinner.getSelectedItemPosition() == 0) {
				
				if (!errorMessage.equalsIgnoreCase("")) {
					errorMessage += "\n";
				}
				
				error = true;
				errorMessage += getString(R.string.bandeira_vazia);
				
			}
			
			if (securityCodeInput.length() == 0) {
				
				if (!errorMessage.equalsIgnoreCase("")) {
					errorMessage += "\n";
				}
				
				error = true;
				errorMessage += getString(R.string.cod_seguranca_vazio);
				
			}
			
			if (validateDocument()) {
				error = true;
			}
			
			if (error) {
				errorLayout.setVisibility(View.VISIBLE);
				errorText.setText(errorMessage);
				Snackbar.make(
						findViewById(R.id.pagar_estacionamento_linkc_layout),
						R.string.campos_cartao_vazios,
						Snackbar.LENGTH_SHORT
				).show();
			} else {
				// Stays on screen until a request callback dismisses it.
				progresso = ProgressDialog.show(this, null, getString(R.string.enviando), true);
				progresso.setCancelable(false);
				errorLayout.setVisibility(View.GONE);
				
				String expiry = expiryInput.getText().toString();
				
				paymentTask = new PaymentPermanenceRequest(this, getApplication());
				
				// Taken from the current ticket, which after a stay query is the queried one.
				String transactionType = ticket.transaction;

				paymentTask.transactionType = transactionType;

				paymentTask.cardNumber = cardNumberInput.getText().toString();
				paymentTask.holderName = cardHolderInput.getText().toString().toUpperCase();
				paymentTask.expiry = expiry;
				paymentTask.securityCode = securityCodeInput.getText().toString();
				paymentTask.brand = flagSpinner.getSelectedItem().toString();
				// Asks the server for a card token; conexaoRetornouComSucesso stores it only if
				// the box is still checked and the token is not empty.
				paymentTask.tokenize = saveCardCheckBox.isChecked();
				paymentTask.document = documentInput.getText().toString();
				paymentTask.consumerId = userSession.getUuid();

				paymentTask.start();
			}

		}
		
	}
	
	/**
	 * Does nothing for a null task; on error it marks the metric as failed with the given message
	 * as its label.
	 */
	public void sendPaymentMetrics(ApiTask requestTask, boolean requestHasError, String message) {
		
		if (requestTask != null) {
			MetricsRequest metricsTask = new MetricsRequest(requestTask, "pagamento_ticket", userSession.getUuid(), ticket.ticket);
			if (requestHasError) {
				metricsTask.failed = true;
				metricsTask.errorLabel = message;
			}
			metricsTask.start();
		}
		
	}

	/**
	 * Opens the terms read-only with the VERTERMO flag; unlike the checkbox flow it expects no
	 * result.
	 */
	public void verTermo(View v) {
		
		Intent verTermo = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(TermoDeUsoActivity.class).getClass());
		verTermo.putExtra("VERTERMO", true);
		verTermo.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
		startActivity(verTermo);
		
	}
	
	@Override
	public void onResume() {

		super.onResume();

		Analytics.trackScreen(this, getString(R.string.ga_pagar_estacionamento));

	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// RESULT_OK records acceptance with a synchronous commit, and RESULT_CANCELED unchecks the
		// box; any other result code leaves both unchanged.
		if (requestCode == 107) {
			if (resultCode == RESULT_OK) {
				
				SharedPreferences defaultPreferences = getSharedPreferences("TERMODEUSOLINKC", MODE_PRIVATE);
	    	    SharedPreferences.Editor preferencesEditor = defaultPreferences.edit();
	    	    preferencesEditor.putBoolean("ACEITETERMOLINKCV1", true);
	    	    preferencesEditor.commit();
			} 
			
			if(resultCode == RESULT_CANCELED){
				
				saveCardCheckBox.setChecked(false);
	    	    
			}
		} else if (requestCode == SCAN_REQUEST) {

			// Setting the number triggers the number watcher, so the brand and length cap are
			// applied before the expiry date is filled.
			if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {

				CreditCard scanResult = (CreditCard) data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

				cardNumberInput.setText(scanResult.cardNumber);
				
				// The expiry is written only when both parts are positive; month 3 becomes "03",
				// then "/" and the year as card.io reports it.
				if (scanResult.expiryMonth > 0 && scanResult.expiryYear > 0) {
					String month = scanResult.expiryMonth < 10 ? "0" + String.valueOf(scanResult.expiryMonth) : String.valueOf(scanResult.expiryMonth);
					expiryInput.setText(month + "/" + String.valueOf(scanResult.expiryYear));
				}

				if (cardNumberInput.getText().length() > 0) {
					securityCodeInput.requestFocus();
				}

			} else if (resultCode != RESULT_CANCELED && resultCode != CardIOActivity.RESULT_ENTRY_CANCELED) {
				
				Snackbar.make(
						findViewById(R.id.pagar_estacionamento_linkc_layout),
						R.string.erro_leitura_cartao_credito,
						Snackbar.LENGTH_SHORT
				).show();
				
			}
			
		}

	}

	/**
	 * Pays with the stored token instead of a card number. The brand, expiry and tokenize flag are
	 * not set here, and the holder comes from preferences while the document comes from the form.
	 */
	@Override
	public void onCodigoSegurancaConfirmado(CodigoSegurancaDialogFragment dialog) {
		
		String cvv = dialog.getCodigoSeguranca();

		progresso = ProgressDialog.show(this, null, getString(R.string.enviando), true);
		progresso.setCancelable(false);
		
		errorLayout.setVisibility(View.GONE);
		
		paymentTask = new PaymentPermanenceRequest(this, getApplication());
		
		paymentTask.transactionType = ticket.transaction;

		paymentTask.token = encryptedCard;
		paymentTask.securityCode = cvv;
		paymentTask.holderName = cardHolder;
		paymentTask.document = documentInput.getText().toString();
		paymentTask.consumerId = userSession.getUuid();

		paymentTask.start();
		
	}

	@Override
	public void onValidadeConfirmed(ValidadeCartaoDialogFragment dialog) {
		
		expiryInput.setText(dialog.getValidadeString());
		
	}
	
	/**
	 * A profile result only saves the refreshed customer and leaves the progress dialog alone,
	 * because the stay query started with it still owns the dialog.
	 */
	@Override
	public void conexaoRetornouComSucesso(ApiTask requester) {

		if (requester instanceof ProfileRequest) {
			Customer receivedCustomer = (Customer)requester.getResult();
			receivedCustomer.save(this);
		} else {
			
			if (progresso.isShowing()) {
				progresso.dismiss();
			}

			/*
			* Se a requisição de consultar tiver sucesso, atualizar a view com os dados
			*/
			if (requester instanceof ParkingStayRequest) {
				
				ParkingTicket2 consultedTicket = (ParkingTicket2)requester.getResult();
				// The queried ticket takes over but keeps the ticket number the screen started
				// with.
				consultedTicket.ticket = ticket.ticket;
				ticket = consultedTicket;
				
				updateTicketView();
				
				// A positive amount still due after the query means the failed payment did not go
				// through; zero or less means it did, and a success is logged.
				if (Double.parseDouble(ticket.dueValue) > 0) {
					Snackbar.make(
							findViewById(R.id.pagar_estacionamento_linkc_layout),
							R.string.erro_conexao_pagar_ticket_consultado,
							Snackbar.LENGTH_SHORT
					).show();
				} else {
					
					Snackbar.make(
							findViewById(R.id.pagar_estacionamento_linkc_layout),
							R.string.ticket_pago_com_sucesso,
							Snackbar.LENGTH_SHORT
					).show();
					
					Bundle gaBundle = new Bundle();
					gaBundle.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
					gaBundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
					gaBundle.putString("ticket", truncateText(ticket.ticket));
					analytics.logEvent("consultar_item_concluido", gaBundle);
					
				}
			
			} else {
				
				/*
				* Caso contrário, o pagamento foi concluído e mostramos o recibo
				*/
				receipt = (ParkingTicket)requester.getResult();
				// The receipt carries the typed document so the receipt screen can show it.
				receipt.extra = documentInput.getText().toString();
				
	    	    // The card is saved from the current input fields, with the mask built from the
	    	    // last four digits of the typed number; this happens only for a payment request
	    	    // whose returned token is not empty.
	    	    if (requester instanceof PaymentPermanenceRequest && saveCardCheckBox.isChecked() && !receipt.cardToken.equalsIgnoreCase("")) {
	    	    	
	    	    	SharedPreferences.Editor cardEditor = getSharedPreferences("CARTAO_LINKC" + String.valueOf(userSession.getId()), MODE_PRIVATE).edit();
	    	    	cardEditor.putString("CARTAOCRIPTOGRAFADO", receipt.cardToken);
	    	    	cardEditor.putString("CARTAOMASCARADO", "XXXX-XXXX-XXXX-" + CardHelper.lastFourDigits(cardNumberInput.getText().toString()));
	    	    	cardEditor.putString("BANDEIRACARTAO", flagSpinner.getSelectedItem().toString());
	    	    	cardEditor.putString("PORTADORCARTAO", cardHolderInput.getText().toString());
	    	    	cardEditor.apply();

    					Bundle gaBundle = new Bundle();
                        gaBundle.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
                        gaBundle.putString("item_tipo", truncateText(getString(R.string.ga_cartao)));
                        gaBundle.putString("ticket", truncateText(ticket.ticket));
                        analytics.logEvent("salvar_item", gaBundle);
	    	    
	    	    }
				
				Bundle gaBundle = new Bundle();
				gaBundle.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
				gaBundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
				gaBundle.putString("ticket", truncateText(ticket.ticket));
				gaBundle.putString("cartao_credito_gravado", truncateText(savedCardStatus));
				analytics.logEvent("pagar_estacionamento_concluido", gaBundle);
				
				sendPaymentMetrics(requester, false, null);
				
				// Opens the receipt with a flag marking it as coming from a payment, then closes
				// this screen so the user cannot pay again.
				Intent verRecibo = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ReciboLinkcActivity.class).getClass());
				verRecibo.putExtra("recibo_linkc", receipt);
				verRecibo.putExtra("pagamento_linkc",true);
				startActivity(verRecibo);
				
				finish();
				
			}
			
		}
		
	}
	
	@Override
	public void conexaoRetornouComErro(ApiTask requester) {

		// A profile error other than -401 leaves the progress dialog to the consult result.
		if (requester instanceof ProfileRequest && requester.error.getCode() != -401) {
			return;
		}
		
		if (progresso.isShowing()) {
			progresso.dismiss();
		}
		
		// A -401 on the profile request means the session expired: the pending requests are
		// cancelled, the user is logged out at once, and the OK button hands over to
		// tratarSessaoExpirada.
		if (requester instanceof ProfileRequest && requester.error.getCode() == -401) {
			
			consultTask.cancelRequest();
			paymentTask.cancelRequest();
			
			AlertDialog.Builder alerta = new AlertDialog.Builder(this);
			alerta.setTitle(R.string.aviso);
			alerta.setMessage(R.string.erro_sessao_expirada);
			alerta.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					tratarSessaoExpirada(self);
					
				}
			});
			alerta.create();
			alerta.show();
			
			AccountPrefs.logout(this);
			
		} else {
			
			String message;
			
			// A failed stay query shows the server's message when it is not empty, otherwise a
			// generic payment error.
			if (requester instanceof ParkingStayRequest) {
				
				message = getString(R.string.erro_conexao_pagar_ticket);
				
				if (!requester.error.getMessage().equalsIgnoreCase("")) {
					message = requester.error.getMessage();
				}
				
				Bundle gaBundle = new Bundle();
				gaBundle.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
				gaBundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
				gaBundle.putString("ticket", truncateText(ticket.ticket));
				analytics.logEvent("consultar_item_concluido", gaBundle);
				
				Snackbar.make(
						findViewById(R.id.pagar_estacionamento_linkc_layout),
						message,
						Snackbar.LENGTH_SHORT
				).show();
				
			} else {
				
				AppVersionChecker.saveErrorTime(this);
				
				// Codes -422 and -502 show the server's message, and every other code gets the
				// generic text. Because getString never returns null, only a null server message
				// from those two codes reaches the query branch below.
				switch (requester.error.getCode()) {
					case -422:
						message = requester.error.getMessage();
					break;
					case -502:
						message = requester.error.getMessage();
					break;
					default:
						message = getString(R.string.erro_conexao_pagar_ticket);
					break;
				}
				
				Bundle gaBundle = new Bundle();
				gaBundle.putString("categoria", truncateText(getString(R.string.ga_estacionamento)));
				gaBundle.putString("sucesso", truncateText(getString(R.string.ga_sucesso_nao)));
				gaBundle.putString("ticket", truncateText(ticket.ticket));
				analytics.logEvent("pagar_estacionamento_concluido", gaBundle);
				
				sendPaymentMetrics(requester, true, message);
				
				if (message == null) {
					// The profile refresh and the stay query run together: the profile result
					// saves the customer or reports expiry, and the stay result decides whether
					// the ticket was paid.
					progresso = ProgressDialog.show(this, null, getString(R.string.consultando), true);
					progresso.setCancelable(false);

					profileTask = new ProfileRequest(this, AccountPrefs.getCookie(this));
					profileTask.start();

					consultTask = new ParkingStayRequest(this, getApplication(), ticket.ticket);
					
					consultTask.start();
				} else {
					
					Snackbar.make(
							findViewById(R.id.pagar_estacionamento_linkc_layout),
							message,
							Snackbar.LENGTH_SHORT
					).show();
					
				}
				
			}
			
		}
		
	}

	/**
	 * Cancels and drops each pending request and closes any open progress dialog before the
	 * activity goes away.
	 */
	@Override
	public void onDestroy() {

		if (paymentTask != null) {
			paymentTask.cancelRequest();
			paymentTask = null;
		}
		
		if (profileTask != null) {
			profileTask.cancelRequest();
			profileTask = null;
		}

		if (consultTask != null) {
		    consultTask.cancelRequest();
		    consultTask = null;
		}
		
		if (progresso != null && progresso.isShowing()) {
			progresso.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {

			// Code 1 comes from the scanner button; granting starts the scan, and refusing
			// explains that the camera permission is needed.
			case 1: {

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					scan();

				} else {

					AlertDialog.Builder alerta = new AlertDialog.Builder(this);
					alerta.setMessage(R.string.sem_permissao_camera);
					alerta.setPositiveButton(R.string.ok, null);
					alerta.show();

				}

				return;
			}

			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}

		}

	}


}
