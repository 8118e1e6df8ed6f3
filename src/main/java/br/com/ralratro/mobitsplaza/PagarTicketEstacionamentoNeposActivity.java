/*
 * Lets a user pay a parking ticket passed in the launching intent, either with a card saved from
 * an earlier payment or with card details typed in or scanned with the camera. onCreate binds the
 * views, shows the ticket and its tariff through refreshTicketView and checks for a saved card;
 * pagar validates the input and hands the card data to sendPayment, which starts a
 * NeposPaymentRequest unless the screen has been open past a time limit. Results arrive in
 * conexaoRetornouComSucesso and conexaoRetornouComErro. On success the card is stored if asked and
 * the receipt screen opens; after an unclear payment failure, paymentAttempted is set and
 * consultTicket re-queries the ticket to learn whether it was paid. onDestroy cancels any request
 * still running.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.ApiTask;
import app.api.request.MetricsRequest;
import app.api.request.NeposParkingRequest;
import app.api.request.NeposPaymentRequest;
import app.api.request.PlanMappings;
import app.api.request.ProfileRequest;
import app.api.request.RequestListener;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import app.model2.FiscalReceipt;
import app.model2.Customer;
import app.model2.ParkingTicket3;

import app.navigation.AccountPrefs;
import app.navigation.AppVersionChecker;
import app.navigation.CardHelper;

import app.util.CpfValidator;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.ui3.ActivityRetryListener;
import app.ui3.BaseActivity;
import app.ui3.ConfirmDialogClickListener;
import app.ui3.DeleteCardDialogListener;
import app.ui3.EmptyDialogListener;
import app.ui3.NoOpConfirmListener;
import br.com.ralratro.mobitsplaza.ReciboNeposActivity2;
import app.ui3.ValidadeCartaoClickListener;

import app.analytics.Analytics;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Acts as the RequestListener for every network task it starts, so each task reports back through
 * the two conexao callbacks, and as the listener for the expiry picker dialog.
 */
public final class PagarTicketEstacionamentoNeposActivity extends BaseActivity implements RequestListener, ValidadeCartaoDialogFragment.ValidadeCartaoDialogListener {

    /**
     * Analytics value telling whether a saved card is in use; starts as the "no" string and
     * switches to "yes" in onCreate only when a saved card is shown.
     */
    public String savedCardFlag;
    /**
     * Lets the anonymous listeners reach the activity, for example when the session-expired dialog
     * passes it to tratarSessaoExpirada.
     */
    public PagarTicketEstacionamentoNeposActivity self;
    public ProgressDialog progressDialog;
    public AlertDialog alertDialog;
    public Spinner brandSpinner;
    public EditText cardNumberInput;
    public EditText maskedCardInput;
    public EditText securityCodeInput;
    public EditText documentInput;
    public EditText expiryInput;
    public TextView ticketNumberText;
    public TextView tariffText;
    public TextView entryText;
    public TextView errorText;
    public TextView termLinkText;
    public ParkingTicket3 ticket;
    public Customer session;
    /**
     * Random id created once per activity instance and sent as neposId with every payment, so a
     * retry from the same screen carries the same id.
     */
    public String requestToken;
    public String errorMessage;
    public String savedCardMask;
    public CheckBox saveCardCheckBox;
    public LinearLayout savedCardLayout;
    public LinearLayout noCardLayout;
    public LinearLayout formLayout;
    public LinearLayout errorLayout;
    public NeposParkingRequest ticketQueryRequest;
    public NeposPaymentRequest paymentRequest;
    public ProfileRequest ticketConsultRequest;
    /**
     * Set after a payment fails with a code other than -401 or -422; from then on a ticket query
     * result is read as a check on that payment rather than as a plain refresh.
     */
    public boolean paymentAttempted;
    /**
     * Tariff in cents, derived in refreshTicketView; zero or less hides the payment form.
     */
    public int amountCents;
    /**
     * elapsedRealtime at the last ticket refresh; sendPayment measures the payment timeout from
     * it.
     */
    public long startTime;
    /**
     * Read from the activity's manifest meta-data; controls the terms link and whether ticking the
     * save-card box asks for the terms.
     */
    public boolean termAvailable;
    public Button scannerButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagar_ticket_estacionamento_nepos);
        // Defaults the analytics flag to "no"; only the saved-card branch at the end of onCreate
        // changes it.
        this.savedCardFlag = this.getString(R.string.ga_sucesso_nao);
        this.self = this;

        // Stays false if the meta-data is missing or cannot be read, because the exception is only
        // printed.
        boolean termoDisponivel = false;
        try {
            // 129 = GET_ACTIVITIES | GET_META_DATA
            termoDisponivel = getPackageManager().getActivityInfo(getComponentName(), 129).metaData
                .getBoolean("TERMO_DISPONIVEL");
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.termAvailable = termoDisponivel;
        this.session = new Customer(this);
        this.savedCardMask = "";
        // The token is empty only on first use in this instance, so repeated sends reuse it; 130
        // random bits in base 32 give a string of about 26 characters.
        if (this.requestToken == null || this.requestToken.equalsIgnoreCase("")) {
            SecureRandom random = new SecureRandom();
            this.requestToken = new BigInteger(130, random).toString(32);
        }

        // Without extras there is no ticket, so no views are bound and only the error dialog is
        // shown, which closes the screen.
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            this.ticket = this.getIntent().getExtras().getParcelable("ticketNEPOS");
            this.formLayout = (LinearLayout)this.findViewById(R.id.pagamento_formulario);
            this.errorLayout = (LinearLayout)this.findViewById(R.id.pagamento_layout_erros);
            this.savedCardLayout = (LinearLayout)this.findViewById(R.id.pagamento_layout_cartao_salvo);
            this.noCardLayout = (LinearLayout)this.findViewById(R.id.pagamento_layout_sem_cartao);
            this.errorText = (TextView)this.findViewById(R.id.pagamento_texto_erros);
            this.termLinkText = (TextView)this.findViewById(R.id.pagamento_link_termo);
            this.cardNumberInput = (EditText)this.findViewById(R.id.pagamento_numero_cartao);
            this.cardNumberInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable ed) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Once 13 to 16 digits are typed, the brand is guessed from the number and the
                // spinner is moved to it; outside that range the spinner returns to position 0,
                // which pagar treats as no brand chosen.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String numero = s.toString();
                    int length = numero.length();
                    if (length >= 13 && length <= 16) {
                        int maxlength = 16;
                        String[] bandeiras = CardHelper.getSpinnerItems(PagarTicketEstacionamentoNeposActivity.this.brandSpinner);
                        String indeterminada = CardHelper.detectCardBrand(numero);
                        // An undetected brand also resets the spinner to 0 but still caps the
                        // field at 16 digits.
                        if (!indeterminada.equalsIgnoreCase("INDETERMINADA")) {
                            // AMEX numbers are capped at 15 digits, so typing the 15th digit of
                            // such a card already moves focus to the security code.
                            if ("AMEX".equals(indeterminada)) {
                                maxlength = 15;
                            }

                            // Matches the detected brand against the spinner items ignoring case;
                            // if no item matches, the selection is left as it was.
                            for(int i = 0; i < bandeiras.length; ++i) {
                                String b = bandeiras[i];
                                if (b.equalsIgnoreCase(indeterminada)) {
                                    PagarTicketEstacionamentoNeposActivity.this.brandSpinner.setSelection(i);
                                    break;
                                }
                            }
                        } else {
                            PagarTicketEstacionamentoNeposActivity.this.brandSpinner.setSelection(0);
                        }

                        CardHelper.setMaxLength(PagarTicketEstacionamentoNeposActivity.this.cardNumberInput, maxlength);
                        // Jumps to the security code only when the number reaches the cap, for
                        // example at 16 digits for a card that is not AMEX.
                        if (numero.length() == maxlength) {
                            PagarTicketEstacionamentoNeposActivity.this.securityCodeInput.requestFocus();
                        }
                        return;
                    }

                    PagarTicketEstacionamentoNeposActivity.this.brandSpinner.setSelection(0);
                }
            });
            this.expiryInput = (EditText)this.findViewById(R.id.pagamento_validade_cartao);
            this.securityCodeInput = (EditText)this.findViewById(R.id.pagamento_codigo_cartao);
            this.securityCodeInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable ed) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // The CVV length is checked only when a brand is selected, since the expected
                // length depends on the brand; when CardHelper accepts it, focus moves on to the
                // document field.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (PagarTicketEstacionamentoNeposActivity.this.brandSpinner.getSelectedItemPosition() > 0) {
                        String bandeira = (String)PagarTicketEstacionamentoNeposActivity.this.brandSpinner.getSelectedItem();
                        if (CardHelper.validateCvvLength(PagarTicketEstacionamentoNeposActivity.this.securityCodeInput, bandeira)) {
                            PagarTicketEstacionamentoNeposActivity.this.documentInput.requestFocus();
                        }
                    }

                }
            });
            this.documentInput = (EditText)this.findViewById(R.id.pagamento_documento_cartao);
            this.maskedCardInput = (EditText)this.findViewById(R.id.pagamento_numero_cartao_mascarado);
            this.saveCardCheckBox = (CheckBox)this.findViewById(R.id.pagamento_guardar_cartao_check);
            this.saveCardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unticking does nothing here; ticking asks for the terms only when they are
                    // available and this user has not yet accepted them, with acceptance stored
                    // per user id under the TERMODEUSO preferences.
                    if (isChecked) {
                        SharedPreferences sharedPref = PagarTicketEstacionamentoNeposActivity.this.getSharedPreferences("TERMODEUSO", 0);
                        boolean termoAceito = sharedPref.getBoolean("ACEITETERMOV1" + PagarTicketEstacionamentoNeposActivity.this.session.getValidId(), false);
                        if (!termoAceito && PagarTicketEstacionamentoNeposActivity.this.termAvailable) {
                            Intent it = new Intent(PagarTicketEstacionamentoNeposActivity.this.getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(TermoDeUsoActivity.class).getClass());
                            it.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
                            // Request code 107 is handled in onActivityResult, which stores the
                            // acceptance or unticks the box.
                            PagarTicketEstacionamentoNeposActivity.this.startActivityForResult(it, 107);
                        }
                    }

                }
            });
            this.brandSpinner = (Spinner)this.findViewById(R.id.pagamento_bandeira_cartao);
            this.ticketNumberText = (TextView)this.findViewById(R.id.pagamento_numero_ticket);
            this.entryText = (TextView)this.findViewById(R.id.pagamento_entrada_ticket);
            this.tariffText = (TextView)this.findViewById(R.id.pagamento_tarifa_ticket);
            // The scanner button is looked up by name because the layout may lack it; a missing id
            // gives 0 and skips the whole block.
            int scanId = this.getResources().getIdentifier("botao_scanner_cartao", "id", this.getPackageName());
            if (scanId > 0 && this.findViewById(scanId) != null) {
                this.scannerButton = (Button)this.findViewById(scanId);
                if (this.scannerButton != null) {
                    // With a camera reader available, a tap scans at once if the CAMERA permission
                    // is granted (0) or asks for it with request code 1, which
                    // onRequestPermissionsResult handles.
                    if (CardIOActivity.canReadCardWithCamera()) {
                        this.scannerButton.setVisibility(View.VISIBLE);
                        this.scannerButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                int permissionCheck = ContextCompat.checkSelfPermission(PagarTicketEstacionamentoNeposActivity.this, "android.permission.CAMERA");
                                if (permissionCheck == 0) {
                                    PagarTicketEstacionamentoNeposActivity.this.startCardScanner();
                                } else {
                                    ActivityCompat.requestPermissions(PagarTicketEstacionamentoNeposActivity.this, new String[]{"android.permission.CAMERA"}, 1);
                                }

                            }
                        });
                    } else {
                        // Without camera reading, the button is hidden and the number field is
                        // widened to match its parent (-1) so it fills the freed space.
                        this.scannerButton.setVisibility(View.GONE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.cardNumberInput.getLayoutParams();
                        layoutParams.width = -1;
                        this.cardNumberInput.setLayoutParams(layoutParams);
                    }
                }
            }

            // Must run after the ticket views are bound, since it writes into them and sets
            // startTime for the payment timeout.
            this.refreshTicketView();
            this.expiryInput.setOnClickListener(new ValidadeCartaoClickListener(this));
            // The spinner lists only the brands the ticket accepts, as built by CardHelper; pagar
            // and the text watcher rely on position 0 meaning no brand.
            ArrayAdapter<String> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, CardHelper.getCardBrands(this, ticket.acceptedBrands));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.brandSpinner.setAdapter(adapter);
            // Loads the saved card into ticket.encryptedCard and savedCardMask before deciding
            // which layout to show.
            this.loadSavedCard();
            // A saved card is used only when both the encrypted card and its mask exist; then the
            // number form and save checkbox are hidden and the mask is shown in their place.
            if (!this.ticket.encryptedCard.equalsIgnoreCase("") && !this.savedCardMask.equalsIgnoreCase("")) {
                this.savedCardLayout.setVisibility(View.VISIBLE);
                this.noCardLayout.setVisibility(View.GONE);
                this.saveCardCheckBox.setVisibility(View.GONE);
                this.savedCardFlag = this.getString(R.string.ga_sucesso_sim);
                this.maskedCardInput.setText(this.savedCardMask);
            }

        } else {
            this.showUnexpectedErrorDialog();
        }
    }

    /**
     * Shows the current ticket and derives amountCents from its tariff text; both onCreate and
     * each successful ticket query call it, so it also restarts the payment timer and re-reads the
     * saved card.
     */
    public final void refreshTicketView() {
        this.startTime = SystemClock.elapsedRealtime();
        this.ticketNumberText.setText(this.ticket.number);
        this.entryText.setText(this.ticket.entryDate + " às " + this.ticket.entryTime);

        try {
            // The tariff uses Brazilian format, so dots are thousands separators and are removed
            // before parsing; for example "1.234,56" becomes "1234,56", parses to 1234.56 and
            // rounds to 123456 cents.
            String numberAsVal = this.ticket.tariff.replace(".", "");
            this.amountCents = Long.valueOf(Math.round(NumberFormat.getNumberInstance(new Locale("pt", "BR")).parse(numberAsVal).doubleValue() * 100.0)).intValue();
        } catch (Exception e) {
            this.amountCents = 0;
        }

        // A zero or negative amount hides the form and shows R$ 0,00; after a payment attempt,
        // conexaoRetornouComSucesso reads this zero as the ticket being paid.
        if (this.amountCents <= 0) {
            this.formLayout.setVisibility(View.GONE);
            this.amountCents = 0;
            this.tariffText.setText("R$ 0,00");
        } else {
            this.formLayout.setVisibility(View.VISIBLE);
            this.tariffText.setText("R$ " + this.ticket.tariff);
        }

        if (this.termAvailable) {
            this.termLinkText.setVisibility(View.VISIBLE);
        } else {
            this.termLinkText.setVisibility(View.GONE);
        }

        this.loadSavedCard();
    }

    /**
     * Starts two requests together: a ProfileRequest with the stored cookie, whose result is only
     * saved, and a NeposParkingRequest for this ticket, whose result refreshes the screen and
     * dismisses the progress dialog.
     */
    public final void consultTicket() {
        this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.consultando), true);
        this.progressDialog.setCancelable(false);
        this.ticketConsultRequest = new ProfileRequest(this, AccountPrefs.getCookie(this));
        this.ticketConsultRequest.start();
        this.ticketQueryRequest = new NeposParkingRequest(this);
        this.ticketQueryRequest.userId = this.session.getNeposCode();
        this.ticketQueryRequest.token = this.session.getNeposToken();
        this.ticketQueryRequest.cardNumber = this.ticket.number;
        this.ticketQueryRequest.captureType = this.ticket.captureType;
        this.ticketQueryRequest.start();
    }

    /**
     * Returns true when the document field holds text that is neither a valid CPF nor a valid
     * CNPJ, adding a message to errorMessage; an empty field passes, so the document is optional.
     */
    public final boolean validateDocument() {
        boolean erroDocumento = false;
        // Guards against a null message because this can run before pagar resets errorMessage.
        if (this.errorMessage == null) {
            this.errorMessage = "";
        }

        if (this.documentInput.length() != 0 && !CpfValidator.isValidCpf(this.documentInput.getText().toString()) && !CpfValidator.isValidCnpj(this.documentInput.getText().toString())) {
            if (!this.errorMessage.equalsIgnoreCase("")) {
                this.errorMessage = PlanMappings.append2(new StringBuilder(), this.errorMessage, "\n");
            }

            this.errorMessage = this.errorMessage + this.getString(R.string.cpf_cnpj_invalido);
            erroDocumento = true;
        }

        return erroDocumento;
    }

    /**
     * Reports a transaction with the session uuid and ticket number; a null request is ignored,
     * and the error label is attached only when error is true.
     */
    public final void sendTransactionLog(ApiTask request, String transaction, boolean error, String errorLabel) {
        if (request != null) {
            MetricsRequest logRequest = new MetricsRequest(request, transaction, this.session.getUuid(), this.ticket.number);
            if (error) {
                logRequest.failed = error;
                logRequest.errorLabel = errorLabel;
            }

            logRequest.start();
        }

    }

    /**
     * The dialog cannot be dismissed by back or by touching outside, so the only way out is OK,
     * which closes the activity.
     */
    public final void showUnexpectedErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.erro_inesperado);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PagarTicketEstacionamentoNeposActivity.this.finish();
            }
        });
        this.alertDialog = builder.create();
        this.alertDialog.setCancelable(false);
        this.alertDialog.setCanceledOnTouchOutside(false);
        this.alertDialog.show();
    }

    @Override
    public final void onValidadeConfirmed(ValidadeCartaoDialogFragment fragment) {
        // Fills the expiry field with the text the picker dialog builds.
        this.expiryInput.setText(fragment.getValidadeString());
    }

    /**
     * Sends cardData, which is either the encrypted form data or the saved encrypted card, with
     * encrypted telling which; the amount is the amountCents derived from the last refresh.
     */
    public final void sendPayment(String cardData, boolean encrypted) {
        long tempoAtual = SystemClock.elapsedRealtime();
        // The limit comes from a resource in minutes; for example 10 minutes gives 600000 ms, and
        // a payment after that long since the last refresh is refused.
        long tempoExpiracao = (long)(this.getResources().getInteger(R.integer.nepos_pagamento_timeout_minutos) * 60000);
        // When the timer has run out, no request is sent: the error time is saved, the event is
        // logged and the user sees the expiry alert.
        if (tempoAtual - this.startTime > tempoExpiracao) {
            AppVersionChecker.saveErrorTime(this);
            Bundle params = new Bundle();
            params.putString("categoria", this.truncateText(this.getString(R.string.ga_estacionamento)));
            params.putString("cartao_credito_gravado", this.truncateText(this.savedCardFlag));
            params.putString("ticket", this.truncateText(this.ticket.number));
            this.analytics.logEvent("pagar_estacionamento_tempo_expirado", params);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String alerta = this.getString(R.string.alerta_expiracao_nepos);
            builder.setMessage(alerta);
            builder.setPositiveButton(this.getString(R.string.ok), new ConfirmDialogClickListener(this));
            builder.show();
        } else {
            this.progressDialog = ProgressDialog.show(this, null, this.getString(R.string.enviando), true);
            this.progressDialog.setCancelable(false);
            this.errorLayout.setVisibility(View.GONE);
            this.paymentRequest = new NeposPaymentRequest(this);
            this.paymentRequest.pan = cardData;
            this.paymentRequest.encrypted = encrypted;
            // The ticket's name field is what is sent as the validation date and time.
            this.paymentRequest.validationDateTime = this.ticket.name;
            this.paymentRequest.document = this.documentInput.getText().toString();
            this.paymentRequest.parkingCardId = this.ticket.parkingCardId;
            this.paymentRequest.cardNumber = this.ticket.number;
            this.paymentRequest.token = this.session.getNeposToken();
            this.paymentRequest.userId = this.session.getNeposCode();
            this.paymentRequest.amount = this.amountCents;
            this.paymentRequest.captureType = this.ticket.captureType;
            this.paymentRequest.neposId = this.requestToken;
            this.paymentRequest.start();
        }
    }

    /**
     * Re-reads the saved card for the current user from preferences named after the Nepos code,
     * overwriting ticket.encryptedCard, so a card saved or deleted since the last read is picked
     * up; a missing card yields an empty string.
     */
    public final void loadSavedCard() {
        String neposCode = this.session.getNeposCode();
        this.ticket.encryptedCard = this.getSharedPreferences("CARTAONEPOS" + neposCode, 0).getString("CARTAOCRIPTOGRAFADO", "");
        this.savedCardMask = CardHelper.getMaskedNeposCard(this, this.session.getNeposCode());
    }

    /**
     * Called from the layout; asks for confirmation before the delete listener acts, and the
     * negative button does nothing.
     */
    public void apagarCartao(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.titulo_confirmar_apagar);
        builder.setMessage(R.string.mensagem_confirmar_apagar);
        builder.setPositiveButton(R.string.sim, new DeleteCardDialogListener(this));
        builder.setNegativeButton(R.string.nao, new EmptyDialogListener());
        builder.show();
    }

    /**
     * Handles a failed request by type, after closing the progress dialog; a -401 code also shows
     * the session-expired dialog before the type checks below run.
     */
    @Override
    public final void conexaoRetornouComErro(ApiTask apiTask) {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        int errorMessage;
        // On -401 both pending Nepos requests are cancelled so no further callbacks arrive, and OK
        // hands the session handling to tratarSessaoExpirada.
        if (apiTask.error.getCode() == -401) {
            if (this.paymentRequest != null) {
                this.paymentRequest.cancelRequest();
            }
            if (this.ticketQueryRequest != null) {
                this.ticketQueryRequest.cancelRequest();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.aviso);
            builder.setMessage(R.string.erro_sessao_expirada);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PagarTicketEstacionamentoNeposActivity.this.tratarSessaoExpirada(PagarTicketEstacionamentoNeposActivity.this.self);
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        // A failed ticket query ends the screen; the message depends on whether it was a check
        // after a payment attempt, and only a plain refresh failure is logged.
        if (apiTask instanceof NeposParkingRequest) {
            if (this.paymentAttempted) {
                errorMessage = R.string.erro_conexao_pagar_ticket;
            } else {
                errorMessage = R.string.erro_conexao_recarregar_ticket;
            }

            Snackbar.make(this.findViewById(R.id.pagar_estacionamento_nepos_layout), errorMessage, 0).show();
            if (!this.paymentAttempted) {
                this.sendTransactionLog(this.ticketQueryRequest, "consulta_ticket", true, this.getString(errorMessage));
            }

            this.finish();
        } else if (apiTask instanceof NeposPaymentRequest) {
            AppVersionChecker.saveErrorTime(this);
            if (apiTask.error.getCode() == -401) {
                Bundle params = new Bundle();
                params.putString("categoria", this.truncateText(this.getString(R.string.ga_estacionamento)));
                params.putString("mensagem", this.truncateText(this.getString(R.string.ga_sessao_expirada)));
                this.analytics.logEvent("pagar_estacionamento_concluido", params);
                this.sendTransactionLog(apiTask, "pagamento_ticket", true, apiTask.error.getMessage());
                AccountPrefs.logout(this);
                Intent intent = new Intent();
                intent.putExtra("sessaoExpirada", true);
                // Result code 0 is RESULT_CANCELED, with an extra telling the caller the session
                // expired.
                this.setResult(0, intent);
            } else {
                Bundle params;
                if (apiTask.error.getCode() == -422) {
                    String errorText = this.getString(R.string.erro_conexao_pagar_ticket);
                    // Falls back to the generic payment error when the server's message is empty.
                    if (!apiTask.error.getMessage().equalsIgnoreCase("")) {
                        errorText = apiTask.error.getMessage();
                    }

                    Snackbar.make(this.findViewById(R.id.pagar_estacionamento_nepos_layout), errorText, 0).show();
                    params = new Bundle();
                    params.putString("categoria", this.truncateText(this.getString(R.string.ga_estacionamento)));
                    params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_nao)));
                    params.putString("ticket", this.truncateText(this.ticket.number));
                    params.putString("cartao_credito_gravado", this.truncateText(this.savedCardFlag));
                    this.analytics.logEvent("pagar_estacionamento_concluido", params);
                    this.sendTransactionLog(apiTask, "pagamento_ticket", true, apiTask.error.getMessage());
                } else {
                    params = new Bundle();
                    params.putString("categoria", this.truncateText(this.getString(R.string.ga_estacionamento)));
                    params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_nao)));
                    params.putString("ticket", this.truncateText(this.ticket.number));
                    this.analytics.logEvent("pagar_estacionamento_concluido", params);
                    this.sendTransactionLog(apiTask, "pagamento_ticket", true, "");
                    // The payment may have gone through despite the error, so the ticket is
                    // queried again with paymentAttempted set; the success handler then decides by
                    // the remaining amount.
                    this.paymentAttempted = true;
                    this.consultTicket();
                }
            }
        }

    }

    @Override
    public final void conexaoRetornouComSucesso(ApiTask result) {
        if (result instanceof ProfileRequest) {
            ((Customer)result.getResult()).save(this);
        } else {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            // A fresh ticket replaces the current one and refreshes the screen; after a payment
            // attempt, an amount of zero means the earlier payment went through, otherwise the
            // user is told the ticket is still unpaid.
            if (result instanceof NeposParkingRequest) {
                this.ticket = (ParkingTicket3)result.getResult();
                this.refreshTicketView();
                if (this.paymentAttempted) {
                    if (this.amountCents <= 0) {
                        Snackbar.make(this.findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.ticket_pago_com_sucesso_nepos, 0).show();
                        Bundle params = new Bundle();
                        params.putString("categoria", this.truncateText(this.getString(R.string.ga_estacionamento)));
                        params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_sim)));
                        params.putString("cartao_credito_gravado", this.truncateText(this.savedCardFlag));
                        params.putString("ticket", this.truncateText(this.ticket.number));
                        this.analytics.logEvent("pagar_estacionamento_concluido", params);
                    } else {
                        Snackbar.make(this.findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.erro_conexao_pagar_ticket_consultado, 0).show();
                    }
                } else {
                    // A plain refresh is logged as a successful ticket query.
                    this.sendTransactionLog(this.ticketQueryRequest, "consulta_ticket", false, null);
                }
            } else if (result instanceof NeposPaymentRequest) {
                FiscalReceipt receipt = (FiscalReceipt)result.getResult();
                // The card is stored only when the box is ticked and the receipt returns a
                // non-empty encrypted card; the mask keeps just the last four typed digits, for
                // example XXXX-XXXX-XXXX-1234.
                if (this.saveCardCheckBox.isChecked() && !receipt.extraInfo.equalsIgnoreCase("")) {
                    this.ticket.encryptedCard = receipt.extraInfo;
                    String neposCode = this.session.getNeposCode();
                    String numeroCartao = this.cardNumberInput.getText().toString();
                    // Writes to the same per-user preferences that loadSavedCard reads, so the
                    // next payment offers the saved card.
                    SharedPreferences.Editor cardEditor = this.self.getSharedPreferences("CARTAONEPOS" + neposCode, 0).edit();
                    cardEditor.putString("CARTAOCRIPTOGRAFADO", receipt.extraInfo);
                    cardEditor.putString("CARTAOMASCARADO", "XXXX-XXXX-XXXX-" + CardHelper.lastFourDigits(numeroCartao));
                    cardEditor.commit();
                    Bundle params = new Bundle();
                    params.putString("categoria", this.truncateText(this.getString(R.string.ga_estacionamento)));
                    params.putString("item_tipo", this.truncateText(this.getString(R.string.ga_cartao)));
                    params.putString("ticket", this.truncateText(this.ticket.number));
                    this.analytics.logEvent("salvar_item", params);
                }

                Bundle params = new Bundle();
                params.putString("categoria", this.truncateText(this.getString(R.string.ga_estacionamento)));
                params.putString("sucesso", this.truncateText(this.getString(R.string.ga_sucesso_sim)));
                params.putString("ticket", this.truncateText(this.ticket.number));
                params.putString("cartao_credito_gravado", this.truncateText(this.savedCardFlag));
                this.analytics.logEvent("pagar_estacionamento_concluido", params);
                this.sendTransactionLog(result, "pagamento_ticket", false, null);
                // Passes the receipt to the receipt screen and closes this one, so back does not
                // return to a paid ticket.
                Intent intent = new Intent(this.getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ReciboNeposActivity2.class).getClass());
                intent.putExtra("recibo", receipt);
                intent.putExtra("pagamento", true);
                this.startActivity(intent);
                this.finish();
            }
        }

    }

    /**
     * Called from the layout; opens the terms page only for reading, and its result is not
     * handled.
     */
    public void verTermo(View v) {
        Intent it = new Intent(this.getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(TermoDeUsoActivity.class).getClass());
        it.putExtra("VERTERMO", true);
        it.putExtra("URL", "file:///android_asset/estacionamento_termo_uso.html");
        this.startActivity(it);
    }

    /**
     * Called from the layout; with a saved card only the document is checked and a confirmation
     * dialog is shown, otherwise every card field is validated and the encrypted card data is
     * sent.
     */
    public void pagar(View v) {
        Bundle params = new Bundle();
        params.putString("categoria", this.truncateText(this.getString(R.string.ga_estacionamento)));
        params.putString("cartao_credito_gravado", this.truncateText(this.savedCardFlag));
        params.putString("ticket", this.truncateText(this.ticket.number));
        this.analytics.logEvent("pagar_estacionamento_iniciado", params);
        // Re-reads the saved card so the choice of branch reflects what is stored right now.
        this.loadSavedCard();
        if (!this.ticket.encryptedCard.equalsIgnoreCase("") && !this.savedCardMask.equalsIgnoreCase("")) {
            this.errorMessage = "";
            // A true result means the document is invalid, so the error block is shown instead of
            // the confirmation.
            if (this.validateDocument()) {
                this.errorLayout.setVisibility(View.VISIBLE);
                this.errorText.setText(this.errorMessage);
                Snackbar.make(this.findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.campos_cartao_vazios, -1).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.pagar);
                builder.setMessage(R.string.mensagem_confirmar_pagar);
                builder.setPositiveButton(R.string.sim, new ActivityRetryListener(this));
                builder.setNegativeButton(R.string.nao, new NoOpConfirmListener());
                builder.show();
            }
        } else {
            boolean erroForm = false;
            // Starts a fresh message; each check below adds its text on a new line, and all
            // problems are shown together.
            this.errorMessage = "";
            // Empty numbers and numbers shorter than 13 digits get the same message.
            if (this.cardNumberInput.length() == 0) {
                erroForm = true;
                this.errorMessage = this.getString(R.string.numero_cartao_vazio);
            } else if (this.cardNumberInput.length() < 13) {
                erroForm = true;
                this.errorMessage = this.getString(R.string.numero_cartao_vazio);
            }

            if (this.expiryInput.length() == 0) {
                erroForm = true;
                if (!this.errorMessage.equalsIgnoreCase("")) {
                    this.errorMessage = PlanMappings.append2(new StringBuilder(), this.errorMessage, "\n");
                }

                this.errorMessage = this.errorMessage + this.getString(R.string.validade_vazio);
            } else {
                // Strict MM/yy parsing rejects text such as 13/25; a valid date is only checked
                // for being in the past.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/yy");
                sdf.setLenient(false);

                try {
                    Date dataInformada = sdf.parse(this.expiryInput.getText().toString());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dataInformada);
                    int mesAnoInformado = cal.get(Calendar.MONTH);
                    Date dt = new Date();
                    if (dataInformada.before(dt)) {
                        Calendar atual = Calendar.getInstance();
                        int mesAtual = atual.get(Calendar.MONTH);
                        // the card stays valid through its expiry month
                        if (cal.get(Calendar.YEAR) < atual.get(Calendar.YEAR) || mesAnoInformado < mesAtual) {
                            // For example, an expiry of 03/24 seen in a later year fails, and so
                            // does an earlier month in the current year.
                            erroForm = true;
                            if (!this.errorMessage.equalsIgnoreCase("")) {
                                this.errorMessage += "\n";
                            }

                            this.errorMessage = this.errorMessage + this.getString(R.string.validade_invalida_menor_atual);
                        }
                    }
                } catch (ParseException e) {
                    erroForm = true;
                    if (!this.errorMessage.equalsIgnoreCase("")) {
                        this.errorMessage = PlanMappings.append2(new StringBuilder(), this.errorMessage, "\n");
                    }

                    this.errorMessage = this.errorMessage + this.getString(R.string.validade_invalida);
                }
            }

            // The document check adds its own message; its result only marks the form as failing.
            if (this.validateDocument()) {
                erroForm = true;
            }

            // An empty code and a code shorter than 3 digits get different messages; the length is
            // not checked against the brand here.
            if (this.securityCodeInput.length() == 0) {
                erroForm = true;
                if (!this.errorMessage.equalsIgnoreCase("")) {
                    this.errorMessage = PlanMappings.append2(new StringBuilder(), this.errorMessage, "\n");
                }

                this.errorMessage = this.errorMessage + this.getString(R.string.cod_seguranca_vazio);
            } else if (this.securityCodeInput.length() < 3) {
                erroForm = true;
                if (!this.errorMessage.equalsIgnoreCase("")) {
                    this.errorMessage = PlanMappings.append2(new StringBuilder(), this.errorMessage, "\n");
                }

                this.errorMessage = this.errorMessage + this.getString(R.string.cod_seguranca_invalido);
            }

            // Position 0 is what the number watcher selects when no brand is detected.
            if (this.brandSpinner.getSelectedItemPosition() == 0) {
                erroForm = true;
                if (!this.errorMessage.equalsIgnoreCase("")) {
                    this.errorMessage = PlanMappings.append2(new StringBuilder(), this.errorMessage, "\n");
                }

                this.errorMessage = this.errorMessage + this.getString(R.string.bandeira_vazia);
            }

            if (erroForm) {
                this.errorLayout.setVisibility(View.VISIBLE);
                this.errorText.setText(this.errorMessage);
                Snackbar.make(this.findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.campos_cartao_vazios, -1).show();
            } else {
                // A four-digit year, as written by the scanner, is reduced to two digits, for
                // example 05/2027 becomes 05/27; if parsing fails, the text is sent as typed.
                String validade = this.expiryInput.getText().toString();

                try {
                    String texto = this.expiryInput.getText().toString();
                    SimpleDateFormat formato = new SimpleDateFormat("MM/yyyy");
                    Date dataPt = formato.parse(texto);
                    SimpleDateFormat formatoEn = new SimpleDateFormat("MM/yy");
                    validade = formatoEn.format(dataPt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Joins number, expiry, security code and the brand's index with semicolons, then
                // encrypts the line with the session's Nepos key through CardHelper before sending
                // it as encrypted data.
                String line = this.cardNumberInput.getText().toString() + ";" + validade + ";" + this.securityCodeInput.getText().toString() + ";" + CardHelper.indexOfBrand(this, this.brandSpinner.getSelectedItem().toString());
                String encrypted = CardHelper.aesEncryptHex(this.session.getNeposKey(), line);
                this.sendPayment(encrypted, true);
            }
        }

    }

    /**
     * Logs the scan and opens the card reader asking for the expiry and skipping its confirmation
     * and manual entry screens; request code 5465 is matched in onActivityResult.
     */
    public final void startCardScanner() {
        Bundle params = new Bundle();
        params.putString("categoria", this.truncateText(this.getString(R.string.ga_estacionamento)));
        params.putString("item_tipo", this.truncateText("ticket"));
        this.analytics.logEvent("escanear_item", params);
        Intent intent = new Intent(this, CardIOActivity.class);
        intent.putExtra("io.card.payment.requireExpiry", true);
        intent.putExtra("io.card.payment.suppressConfirmation", true);
        intent.putExtra("io.card.payment.suppressManual", true);
        this.startActivityForResult(intent, 5465);
    }

    /**
     * Request code 1 is the camera permission asked by the scanner button; a grant (0) starts
     * scanning, while a denial or an empty result shows a message.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length != 0 && grantResults[0] == 0) {
                this.startCardScanner();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.sem_permissao_camera);
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CreditCard scanResult;
        // A result without scan data shows an error only when the user did not cancel, so leaving
        // the scanner quietly does nothing.
        if (requestCode == 5465) {
            // A scan fills the number and, when a month and a year are present, the expiry as MM/year with the
            // month zero-padded.
            if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                scanResult = (CreditCard)data.getParcelableExtra("io.card.payment.scanResult");
                this.cardNumberInput.setText(scanResult.cardNumber);
                if (scanResult.expiryMonth > 0 && scanResult.expiryYear > 0) {
                    String mes = scanResult.expiryMonth < 10 ? "0" + String.valueOf(scanResult.expiryMonth) : String.valueOf(scanResult.expiryMonth);
                    this.expiryInput.setText(mes + "/" + String.valueOf(scanResult.expiryYear));
                }

                // Focus moves to the security code only when the scan actually filled a number.
                if (this.cardNumberInput.getText().length() > 0) {
                    this.securityCodeInput.requestFocus();
                }
            } else if (resultCode != 0 && resultCode != CardIOActivity.RESULT_ENTRY_CANCELED) {
                Snackbar.make(this.findViewById(R.id.pagar_estacionamento_nepos_layout), R.string.erro_leitura_cartao_credito, 0).show();
            }
        } else if (requestCode == 107) {
            if (resultCode == -1) {
                SharedPreferences sharedPref = this.getSharedPreferences("TERMODEUSO", 0);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("ACEITETERMOV1" + this.session.getValidId(), true);
                editor.commit();
            }

            if (resultCode == 0) {
                this.saveCardCheckBox.setChecked(false);
            }
        }

    }

    @Override
    public final void onDestroy() {
        if (this.paymentRequest != null) {
            this.paymentRequest.cancelRequest();
            this.paymentRequest = null;
        }

        if (this.ticketQueryRequest != null) {
            this.ticketQueryRequest.cancelRequest();
            this.ticketQueryRequest = null;
        }

        if (this.ticketConsultRequest != null) {
            this.ticketConsultRequest.cancelRequest();
            this.ticketConsultRequest = null;
        }

        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Analytics.trackScreen(this, this.getString(R.string.ga_pagar_estacionamento));
    }
}
