/*
 * Pays a parking ticket by card and handles the result of every payment and ticket-consult
 * request. The ticket arrives as an intent extra and updateTicketView shows it. pagar checks the
 * form, then either gets a token from the registered PaymentCallbacks listener through
 * LinkcListenerTask or calls submitPayment directly. submitPayment asks only for the security code
 * when a card is stored in shared preferences under the client code; otherwise it sends the typed
 * card in a PermanencePaymentRequest. onSuccess and onFailure receive both kinds of request. A
 * successful payment opens ReciboLinkcActivity and finishes, while some failures start a fresh
 * consult of the ticket.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.analytics.ParkingEvent;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.parking.model.ExtratoLinkcItem;
import app.parking.model.Permanencia;
import app.parking.net.BaseRequestTask;
import app.parking.net.MetricsReportRequest;
import app.parking.net.PermanencePaymentRequest;
import app.parking.net.PermanenciaRequest;
import app.parking.net.TokenListener;
import app.parking.session.CardPrefs;
import app.parking.ui.BrandSelectionListener;
import app.parking.ui.CardPaymentActivity;
import app.parking.ui.PaymentCallbacks;

import app.analytics.ParkingEvents;

import app.util.DateFormatter;

import app.util.CurrencyFormatter;

import java.text.ParseException;

import app.analytics.Analytics;

/**
 * The activity is the listener for its own requests, so payment and consult results both come back
 * into onSuccess and onFailure. It also listens to the security-code dialog that submitPayment
 * shows.
 */
public class PagarTicketLinkcActivity extends CardPaymentActivity implements TokenListener,
		CodigoSegurancaDialog.ValidadeCartaoDialogListener {

	/**
	 * Replaced as a whole after each successful consult, keeping the previous ticketNumber.
	 */
	public Permanencia ticket;
	public PermanencePaymentRequest paymentTask;
	public PermanenciaRequest consultTask;
	/**
	 * Held only so onDestroy can cancel the token fetch started by pagar.
	 */
	private AsyncTask<String, Void, String> linkcTask;
	/**
	 * Set from the payment result; its cpfCnpj is overwritten with the typed document, and it is
	 * sent to the receipt screen as "recibo_linkc".
	 */
	public ExtratoLinkcItem linkcResponse;

	/**
	 * Filled by loadSavedCard from shared preferences; the preference reads default to an empty
	 * string when nothing is stored.
	 */
	public String encryptedCard;
	public String maskedCard;
	public String cardHolder;
	public String cardBrand;

	public LinearLayout buttonsLayout;
	public ImageView poweredByView;

	public static final int REQUEST_CODE = 0;

	@Override
	public final void onSuccess(BaseRequestTask request) {
		// The spinner shown before every request is closed first, so the alerts or the receipt
		// screen below are not covered by it.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		ParkingEvent analyticsDialogBuilder;
		// Consult result; any other request type is treated as a payment in the else branch.
		if (request instanceof PermanenciaRequest) {
			Permanencia ticketAtualizado = (Permanencia) request.result;
			// Copies the number onto the refreshed ticket so the view, analytics and metrics below
			// keep the same ticket number.
			ticketAtualizado.ticketNumber = ticket.ticketNumber;
			ticket = ticketAtualizado;
			updateTicketView();
			// The rate is parsed from its string. Zero or less, e.g. "0.00", means nothing is left
			// to pay and shows the paid alert; a positive rate such as "5.00" shows the
			// consulted-ticket error alert instead.
			double valor = Double.parseDouble(ticket.rate);
			if (valor <= 0) {
				showWarningAlert(this, getString(R.string.mb_ticket_pago_com_sucesso));
				analyticsDialogBuilder = ParkingEvents.ticketResult(this, R.string.mb_fb_cat_estacionamento,
						true, ticket.ticketNumber);
				Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento),
						getString(R.string.mb_ga_sucesso_ao_consultar_ticket), null, "" + ticket.ticketNumber, analyticsDialogBuilder);
			}else{
				showWarningAlert(this, getString(R.string.mb_erro_conexao_pagar_ticket_consultado));
			}
			MetricsReportRequest reportRequest;
			// A consult metrics report is sent after every successful consult, whatever the rate.
			final String codigoCliente = MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getCodigoCliente();
			reportRequest = new MetricsReportRequest(PagarTicketLinkcActivity.this, request, "consulta_ticket", codigoCliente, ticket.ticketNumber);
			reportRequest.start();
		} else {
			// The payment result is cast to ExtratoLinkcItem and later passed to the receipt
			// screen.
			linkcResponse = (ExtratoLinkcItem) request.result;
			String documentNumber = documentField.getText().toString();
			linkcResponse.cpfCnpj = documentNumber;
			
			if (request instanceof PermanencePaymentRequest) {
				// The card is stored only when the user ticked the save box and the server
				// returned a non-empty encrypted card, which it does when tokenize was set in
				// submitPayment.
				if (saveCardCheck.isChecked() && !linkcResponse.encryptedCard.equalsIgnoreCase("")) {
					String codigoCliente = MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getCodigoCliente();
					Context context = PagarTicketLinkcActivity.this;
					// Same per-client preferences name that loadSavedCard and updateTicketView
					// read, so the stored card is offered on the next payment.
					String key = "CARTAOLINKC" + String.valueOf(codigoCliente);
					String encryptedCard = linkcResponse.encryptedCard;
					String number = cardNumberField.getText().toString();
					String brand = getCardBrand();
					String cardholderName = holderNameField.getText().toString().trim();

					// save both encrypted and masked versions
					SharedPreferences prefs = context.getSharedPreferences(key, 0);
					// Only the last four digits of the typed number are kept, inside a fixed mask.
					// commit writes synchronously, so the values are in place before the screen
					// finishes.
					prefs.edit()
							.putString("CARTAOCRIPTOGRAFADO", encryptedCard)
							.putString("CARTAOMASCARADO", "XXXX-XXXX-XXXX-" + CardPrefs.lastFourDigits(number))
							.putString("BANDEIRACARTAO", brand)
							.putString("PORTADORCARTAO", cardholderName)
							.commit();
					analyticsDialogBuilder = ParkingEvents.cardSaved(this, true);
					Analytics.trackEvent(PagarTicketLinkcActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_cartao_gravado), null, "" + ticket.ticketNumber, analyticsDialogBuilder);

					// The listener is told about the saved card only after the preferences are
					// written.
					if (MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getLinkcListener() != null) {
						PaymentCallbacks listener = MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getLinkcListener();
						getCardBrand();
						CardPrefs.lastFourDigits(cardNumberField.getText().toString());
						listener.cardSaved();
					}
				}
			}

			// reportPayment is called for every successful payment, whether or not a card was
			// saved.
			if (MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getLinkcListener() != null) {
				PaymentCallbacks listener = MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getLinkcListener();
				Math.round(Float.parseFloat(linkcResponse.valorPago) * 100);
				listener.reportPayment();
			}
			analyticsDialogBuilder = ParkingEvents.paymentResult(this, true, ticket.ticketNumber);
			Analytics.trackEvent(PagarTicketLinkcActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_pagamento_realizado_com_sucesso), null, "" + ticket.ticketNumber, analyticsDialogBuilder);
			String codigoCliente = MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getCodigoCliente();
			final BaseRequestTask task = request;
			// A false flag with a null message marks this as a successful payment; the failure
			// paths in onFailure pass true with a message.
			sendPayment(task, false, null, codigoCliente);
			
			// The receipt screen gets the result and the payment flag, and finish removes this
			// screen so back does not return to a paid form.
			Intent intent = new Intent(getApplicationContext(), ReciboLinkcActivity.class);
			intent.putExtra("recibo_linkc", linkcResponse);
			intent.putExtra("pagamento_linkc", true);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public final void onFailure(BaseRequestTask request) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		ParkingEvent analyticsDialogBuilder;
		if (request instanceof PermanenciaRequest) {
			String message = getString(R.string.mb_erro_conexao_pagar_ticket);
			// The server's message text replaces the generic connection message when it is not
			// empty.
			if (!request.exception.getMessageText().equalsIgnoreCase(""))
				message = request.exception.getMessageText();
			analyticsDialogBuilder = ParkingEvents.ticketResult(this, R.string.mb_fb_cat_estacionamento,
					false, ticket.ticketNumber);
			analyticsDialogBuilder.bundle.putString("mensagem", message);
			Analytics.trackEvent(PagarTicketLinkcActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_consultar_ticket), message, "" + ticket.ticketNumber, analyticsDialogBuilder);
			// Failed consults are the only failures reported to the listener through
			// transactionFailure.
			if (MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getLinkcListener() != null) {
				PaymentCallbacks listener = MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getLinkcListener();
				listener.transactionFailure();
			}

			// The error metrics report is sent only when a tracking id is set, and it carries the
			// error label and the raw response.
			final String trackingId = MBFrameworkEstacionamento.getInstance(this).getTrackingId();
			if (trackingId != null && !trackingId.isEmpty()) {
				String errorLabel = message;
				if (!request.exception.getMessageText().equalsIgnoreCase("")) {
					errorLabel = request.exception.getMessageText();
				}
				String codigoCliente = MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getCodigoCliente();
				MetricsReportRequest reportRequest = new MetricsReportRequest(this, request, "consulta_ticket", codigoCliente, "" + ticket.ticketNumber);
				reportRequest.error = true;
				reportRequest.errorLabel = errorLabel;
				reportRequest.response = request.getResponse();
				reportRequest.start();
			}

		} else {
			// Failure codes are negative. -422 and -502 show the server text; -401 and -400 show
			// the generic connection message; any other code is reported and then the ticket is
			// consulted again.
			final int errorCode = request.exception.code;
			String message;
			if (errorCode == -422
					|| errorCode == -502) {
				message = request.exception.getMessageText();

				analyticsDialogBuilder = ParkingEvents.paymentResult(this, false, ticket.ticketNumber);
				analyticsDialogBuilder.bundle.putString("mensagem", message);
				Analytics.trackEvent(PagarTicketLinkcActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_validar_pagamento), request.exception.getMessageText(), "" + ticket.ticketNumber, analyticsDialogBuilder);

				String codigoCliente1 = MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getCodigoCliente();
				final BaseRequestTask task = request;
				sendPayment(task, true, message, codigoCliente1);
			} else if (errorCode == -401
					|| errorCode == -400) {
				message = getString(R.string.mb_erro_conexao_pagar_ticket);

				analyticsDialogBuilder = ParkingEvents.paymentResult(this, false, ticket.ticketNumber);
				Analytics.trackEvent(PagarTicketLinkcActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_pagar), null, "" + ticket.ticketNumber, analyticsDialogBuilder);

				String codigoCliente = MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getCodigoCliente();
				final BaseRequestTask task = request;
				sendPayment(task, true, message, codigoCliente);
			} else {
				analyticsDialogBuilder = ParkingEvents.paymentResult(this, false, ticket.ticketNumber);
				Analytics.trackEvent(PagarTicketLinkcActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_pagar), null, "" + ticket.ticketNumber, analyticsDialogBuilder);

				String codigoCliente2 = MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getCodigoCliente();
				final BaseRequestTask task = request;
				sendPayment(task, true, getString(R.string.mb_erro_conexao_pagar_ticket_consultado), codigoCliente2);
				// an empty message makes the ticket be consulted again below
				message = "";
			}

			// The message is empty after the last branch, and also after the first branch when the
			// server text is empty; either way the ticket is consulted again instead of showing an
			// alert.
			if (message.isEmpty()) {
				analyticsDialogBuilder = ParkingEvents.ticketQuery(this, ticket.ticketNumber);
				Analytics.trackEvent(PagarTicketLinkcActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_consultar_ticket), null, "" + ticket.ticketNumber, analyticsDialogBuilder);
				// A new spinner is needed because the previous one was dismissed at the top of
				// this method.
				progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
				progressDialog.setMessage(getString(R.string.mb_consultando));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
				// The consult result comes back through the PermanenciaRequest branches of
				// onSuccess or onFailure.
				consultTask = new PermanenciaRequest(getApplication(), this, ticket.ticketNumber);
				consultTask.start();
			} else {
				showWarningAlert(this, message);
			}
		}
	}

	@Override
	public final void onCodigoSegurancaConfirmado(CodigoSegurancaDialog validadeCartaoDialogFragment) {
		// The dialog's identificador holds the security code the user typed for the stored card.
		String securityCode = validadeCartaoDialogFragment.identificador;
		
		progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
		progressDialog.setMessage(getString(R.string.mb_enviando));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		errorsLayout.setVisibility(View.GONE);

		// Pays with the stored token instead of a card number, expiry and brand. encryptedCard and
		// cardHolder were loaded by submitPayment before the dialog was shown.
		paymentTask = new PermanencePaymentRequest(getApplication(), this);
		paymentTask.transactionId = ticket.transactionId;
		paymentTask.cardToken = encryptedCard;
		paymentTask.securityCode = securityCode;
		paymentTask.consumerName = cardHolder;
		paymentTask.taxId = documentField.getText().toString();
		paymentTask.tag = MBFrameworkEstacionamento.getInstance(this).getCodigoCliente();
		
		paymentTask.start();
		
	}

	@Override
	public final void clearErrors() {
	}

	@Override
	public final int getLayoutId() {
		return R.layout.mb_pagar_ticket_estacionamento_linkc;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			// The ticket comes from the "ticketLinkc" extra; when it is null, the layout fields
			// and the brand list stay unset.
			ticket = getIntent().getExtras().getParcelable("ticketLinkc");
			if (ticket == null)
				return;

			buttonsLayout = (LinearLayout) findViewById(R.id.pagamento_wraper_botoes_formulario);
			poweredByView = (ImageView) findViewById(R.id.poweredbyView);
			// The framework setting can hide the powered-by image.
			if (MBFrameworkEstacionamento.getInstance(this).deveEsconderPoweredBy()) {
				poweredByView.setVisibility(View.GONE);
			}

			// Brand choices come from a string array resource, and BrandSelectionListener handles
			// the user's pick.
			final String[] bandeiras = getCardBrands();
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.mb_lista_item, bandeiras);
			brandField.setAdapter(adapter);
			brandField.setOnItemClickListener(new BrandSelectionListener(this));

			updateTicketView();
		}
	}

	@Override
	public final void onDestroy() {
		// Pending payment, consult and token requests are cancelled and dropped when the screen
		// is destroyed. Only the latest of each kind is held.
		if (linkcTask != null) {
			linkcTask.cancel(true);
			linkcTask = null;
		}

		if (paymentTask != null) {
			paymentTask.cancel(true);
			paymentTask = null;
		}

		if (consultTask != null) {
			consultTask.cancel(true);
			consultTask = null;
		}

		// The spinner is closed so it is not left showing for a screen that is gone.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		super.onDestroy();
	}

	/**
	 * Runs on create and after each successful consult, so every view here must reflect the
	 * current ticket.
	 */
	public final void updateTicketView() {
		ticketNumberView.setText(ticket.ticketNumber);

		try {
			// An entry date that cannot be parsed is shown blank instead of failing the screen.
			ticketEntryView.setText(DateFormatter.format(ticket.entryDate));
		} catch (ParseException ex) {
			ticketEntryView.setText("");
		}

		// A rate of zero or less hides both the card form and its buttons, leaving nothing to pay.
		double tarifa = Double.parseDouble(ticket.rate);
		if (tarifa <= 0.0) {
			formLayout.setVisibility(View.GONE);
			buttonsLayout.setVisibility(View.GONE);
		} else {
			formLayout.setVisibility(View.VISIBLE);
			buttonsLayout.setVisibility(View.VISIBLE);
		}

		ticketRateView.setText(CurrencyFormatter.format(tarifa));

		// The stored-card panel replaces the new-card form only when all four stored values are
		// non-empty; otherwise the layouts keep their current visibility.
		loadSavedCard();
		if (!encryptedCard.equalsIgnoreCase("")
				&& !maskedCard.equalsIgnoreCase("")
				&& !cardHolder.isEmpty()
				&& !cardBrand.isEmpty()) {
			savedCardLayout.setVisibility(View.VISIBLE);
			noCardLayout.setVisibility(View.GONE);
			saveCardCheck.setVisibility(View.GONE);
			maskedNumberField.setText(maskedCard);
		}
	}

	public final String[] getCardBrands() {
		Resources res = getResources();
		String[] bandeiras = res.getStringArray(R.array.mb_bandeiras_linkc);
		return bandeiras;
	}

	/**
	 * Sets the card brand used for payments; "Mastercard" is passed on as "Master".
	 * @param brand	the brand name, or null.
	 */
	@Override
	public final void setCardBrand(String brand) {
		if (brand != null) {
			// When the brand is "Mastercard" the parent is set twice, and the later "Master" value
			// is the one kept.
			super.setCardBrand(brand);
			if (brand.equals("Mastercard")) {
				super.setCardBrand("Master");
			}
		} else {
			super.setCardBrand(null);
		}
	}

	@Override
	public final String getPaymentItemName() {
		// Null until onCreate has read the ticket extra.
		if (ticket != null) {
			return ticket.ticketNumber;
		} else {
			return null;
		}
	}

	/**
	 * Click handler for the pay button, with the clicked view passed in.
	 */
	public void pagar(View v) {
		// dismiss keyboard when the button is pressed
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		// Reloads the stored card so the check below matches what is in the preferences right now.
		loadSavedCard();
		errorsLayout.setVisibility(View.GONE);
		errorMessage = "";
		// The card form is validated only when no card is stored; validateForm returning true
		// counts as an error and fills errorMessage.
		boolean hasFormError = encryptedCard.equalsIgnoreCase("") && maskedCard.equalsIgnoreCase("") && validateForm();

		// the document is only validated when the card form has no error
		if (hasFormError || validateDocument(documentField)) {
			errorsLayout.setVisibility(View.VISIBLE);
			errorsText.setText(errorMessage);
			findViewById(R.id.scrollView).scrollTo(0, 0);
			showWarningAlert(this, getString(R.string.mb_campos_cartao_vazios));
		} else {
			// With a listener registered, the token is fetched in the background and this method
			// returns; without one, payment is sent at once.
			if (MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getLinkcListener() != null) {
				AsyncTask<String, Void, String> task = new LinkcListenerTask();
				linkcTask = task;
				progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
				progressDialog.setMessage(getString(R.string.mb_carregando));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
				task.execute(ticket.ticketNumber);
				return;
			} else {
				submitPayment();
			}
		}
	}
	
	/**
	 * Starts a payment; it is called from pagar directly, or else after a token fetch.
	 */
	public final void submitPayment() {
		ParkingEvent analyticsDialogBuilder;

		analyticsDialogBuilder = new ParkingEvent(PagarTicketLinkcActivity.this, "pagar_estacionamento_iniciado", R.string.mb_fb_cat_estacionamento);
		analyticsDialogBuilder.ticket(ticket.ticketNumber);
		Analytics.trackEvent(PagarTicketLinkcActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_pagar), null, "" + ticket.ticketNumber, analyticsDialogBuilder);
		
		// Reloaded so a card saved or removed since the screen opened is taken into account.
		loadSavedCard();

		if (!encryptedCard.equalsIgnoreCase("")
			&& !this.maskedCard.equalsIgnoreCase("")
			&& !this.cardHolder.isEmpty()
			&& !this.cardBrand.isEmpty()) {
		 	// a saved card only asks for the security code
			CodigoSegurancaDialog dialog = new CodigoSegurancaDialog();
			dialog.bandeira = this.cardBrand;
			dialog.show(getSupportFragmentManager(), "CodigoSegurancaDialogFragment");
		} else {
			// submit payment if there's no saved card
			progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
			progressDialog.setMessage(getString(R.string.mb_enviando));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			errorsLayout.setVisibility(View.GONE);
			
			String expiry = new StringBuilder(expiryField.getText().toString()).toString();
			paymentTask = new PermanencePaymentRequest(getApplication(), this);
			paymentTask.transactionId = ticket.transactionId;
			paymentTask.cardNumber = cardNumberField.getText().toString();
			paymentTask.consumerName = holderNameField.getText().toString().trim();
			paymentTask.expiry = expiry;
			paymentTask.securityCode = securityCodeField.getText().toString();
			paymentTask.brand = getCardBrand();
			// When save is ticked, the server is asked to tokenize the card, and onSuccess stores
			// the returned encrypted card.
			paymentTask.tokenize = saveCardCheck.isChecked();
			paymentTask.taxId = documentField.getText().toString();
			paymentTask.tag = MBFrameworkEstacionamento.getInstance(this).getCodigoCliente();
			paymentTask.start();
		}
	}

	
	/**
	 * Fetches the token from the listener off the main thread, and returns null if no listener is
	 * registered by the time it runs.
	 */
	public final class LinkcListenerTask extends AsyncTask<String, Void, String> {				
		public final PagarTicketLinkcActivity activity = PagarTicketLinkcActivity.this;
		@Override
		public final String doInBackground(String... strings) {
			String token;
			if (MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getLinkcListener() != null) {
				//pegar o token
				PaymentCallbacks listener = MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getLinkcListener();
				token = listener.getToken();
			} else {
				token = null;
			}
			return token;
		}		
				
		@Override
		public final void onPostExecute(String token) {
			// The task and the token are handed to LinkcPaymentResultTask on the UI thread.
			runOnUiThread(new LinkcPaymentResultTask(this, token));
		}
	}
		
	/**
	 * Each call reads fresh values from the client's preferences; the brand and the holder default
	 * to empty strings.
	 */
	public final void loadSavedCard() {
		String codigoCliente = MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getCodigoCliente();
		Context context = PagarTicketLinkcActivity.this;
		String key = "CARTAOLINKC" + String.valueOf(codigoCliente);
		SharedPreferences prefs = context.getSharedPreferences(key, 0);
		encryptedCard = prefs.getString("CARTAOCRIPTOGRAFADO", "");

		maskedCard = CardPrefs.getMaskedLinkCard(PagarTicketLinkcActivity.this,String.valueOf(MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getCodigoCliente()));
		cardBrand = getSharedPreferences("CARTAOLINKC" + MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getCodigoCliente(), 0).getString("BANDEIRACARTAO", "");
		cardHolder = getSharedPreferences("CARTAOLINKC" + MBFrameworkEstacionamento.getInstance(PagarTicketLinkcActivity.this).getCodigoCliente(), 0).getString("PORTADORCARTAO", "");
	}

	@Override
	public final void onPaymentConfirmed() {
		// Deletes the stored card for this client and brings back the new-card form and the save
		// option.
		CardPrefs.clearLinkCard(this, String.valueOf(MBFrameworkEstacionamento.getInstance(this).getCodigoCliente()));
		savedCardLayout.setVisibility(View.GONE);
		noCardLayout.setVisibility(View.VISIBLE);
		saveCardCheck.setVisibility(View.VISIBLE);
		ParkingEvent analyticsDialogBuilder = ParkingEvents.itemRemoved(this, R.string.mb_fb_item_tipo_cartao_de_credito);
		Analytics.trackEvent(PagarTicketLinkcActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_cartao_credito_estacionamento_apagado), null, PagarTicketLinkcActivity.this.ticket.ticketNumber + "", analyticsDialogBuilder);
	}

	@Override
	public final boolean isSecurityCodeRequired() {
		// The security code is always required by this screen.
		return true;
	}
}
