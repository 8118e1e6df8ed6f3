/*
 * Base screen for entering a card payment. onCreate binds the form views and wires three watchers:
 * the number watcher infers the brand from prefix and length, a brand change clears the security
 * code, and the code watcher caps its length by brand. Camera scanning runs through card.io as a
 * sub-activity whose result fills the number and expiry, while the picker dialog fills the expiry
 * through onValidadeSelected. validateForm gathers newline-separated messages into errorMessage
 * and returns true on any error. Subclasses supply the layout, item name, security-code rule,
 * error clearing and the action behind the delete-card confirmation.
 */
package app.parking.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.Analytics;

import app.api.request.PlanMappings;
import app.parking.net.BaseRequestTask;
import app.parking.net.MetricsReportRequest;
import app.parking.session.CardPrefs;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import app.util.CpfValidator;
import androidx.appcompat.app.AlertDialog;
import app.analytics.ParkingEvent;

public abstract class CardPaymentActivity extends BaseActivity implements ValidadeCartaoDialog.ValidadeCartaoDialogListener {
    public static final int DEFAULT_VALUE = 0;
    public Button scanButton;
    public AutoCompleteTextView brandField;
    public EditText securityCodeField;
    public LinearLayout noCardLayout;
    public EditText holderNameField;
    public EditText documentField;
    public LinearLayout formLayout;
    public TextView ticketRateView;
    public LinearLayout savedCardLayout;
    public EditText maskedNumberField;
    public EditText expiryField;
    public TextView ticketNumberView;
    public EditText cardNumberField;
    public TextView ticketEntryView;
    public LinearLayout errorsLayout;
    /**
     * Holds the validation messages, one per line. validateForm resets it to empty and each failed
     * check appends to it, so read it right after validation to show the errors.
     */
    public String errorMessage;
    public TextView errorsText;
    public ProgressDialog progressDialog;
    public CheckBox saveCardCheck;

    /**
     * Logs the scan to analytics, then opens the card.io scanner with an expiry required and its
     * confirmation, manual-entry and logo screens turned off. Request code 5465 ties the result
     * back to onActivityResult.
     */
    public final void startCardScan() {
        ParkingEvent itemBuilder = new ParkingEvent(this, "escanear_item", R.string.mb_fb_cat_estacionamento);
        itemBuilder.itemType(R.string.mb_fb_item_tipo_cartao_de_credito);

        Analytics.trackEvent(this,
                this.getString(R.string.mb_ga_pagar_estacionamento),
                this.getString(R.string.mb_ga_escanear_cartao),
                null,
                new StringBuilder().append("").append(getPaymentItemName()).toString(),
                itemBuilder);

        Intent intent = new Intent(this, CardIOActivity.class);
        intent.putExtra("io.card.payment.requireExpiry", true);
        intent.putExtra("io.card.payment.suppressConfirmation", true);
        intent.putExtra("io.card.payment.suppressManual", true);
        intent.putExtra("io.card.payment.hideLogo", true);

        startActivityForResult(intent, 5465);
    }

    /**
     * Returns true when any field fails, so callers continue only on false. Checks run in order:
     * number, brand, expiry, security code, holder name, document. Each failure adds its message
     * after a newline if errorMessage already holds text, so two failures yield two lines.
     */
    public final boolean validateForm() {
        boolean hasError = false;
        errorMessage = "";

        // An empty number gets its own message; 1 to 12 characters are rejected as invalid.
        if (cardNumberField.length() == 0) {
            errorMessage = getString(R.string.mb_numero_cartao_vazio);
            hasError = true;
        } else if (cardNumberField.length() < 13) {
            errorMessage = getString(R.string.mb_erro_numero_cartao_invalido);
            hasError = true;
        }

        // The brand text comes from the number watcher or the brand list. An undetected brand
        // leaves it empty, so, for example, a 14-digit number starting with 41 fails here.
        if (getCardBrand().isEmpty()) {
            if (!errorMessage.equalsIgnoreCase("")) {
                errorMessage = PlanMappings.append2(new StringBuilder(), errorMessage, "\n");
            }

            errorMessage = errorMessage + getString(R.string.mb_bandeira_vazia);
            hasError = true;
        }

        if (expiryField.length() == 0) {
            if (!errorMessage.equalsIgnoreCase("")) {
                errorMessage = PlanMappings.append2(new StringBuilder(), errorMessage, "\n");
            }

            errorMessage = errorMessage + getString(R.string.mb_validade_vazio);
            hasError = true;
        } else {
            // Non-lenient parsing rejects out-of-range fields, so a month of 13 throws
            // ParseException and is reported as an invalid expiry.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
            sdf.setLenient(false);

            try {
                Date expirationDate = sdf.parse(expiryField.getText().toString());

                Calendar expirationCal = Calendar.getInstance();
                expirationCal.setTime(expirationDate);
                int expirationMonth = expirationCal.get(Calendar.MONTH);
                int expirationYear = expirationCal.get(Calendar.YEAR);

                Date currentDate = new Date();

                // The parsed value is midnight on the first day of the expiry month, so a card
                // expiring this month already counts as before now; the year and month check below
                // keeps it accepted. With current month M, an expiry in month M of this year
                // passes and one in month M-1 of this year fails.
                if (expirationDate.before(currentDate)) {
                    Calendar currentCal = Calendar.getInstance();
                    int currentMonth = currentCal.get(Calendar.MONTH);
                    // The card stays valid until the end of its expiry month
                    if (expirationYear < currentCal.get(Calendar.YEAR) || expirationMonth < currentMonth) {
                        if (!errorMessage.equalsIgnoreCase("")) {
                            errorMessage = errorMessage + "\n";
                        }

                        errorMessage = errorMessage + getString(R.string.mb_validade_invalida_menor_atual);
                        hasError = true;
                    }
                }
            } catch (ParseException e) {
                if (!errorMessage.equalsIgnoreCase("")) {
                    errorMessage = PlanMappings.append2(new StringBuilder(), errorMessage, "\n");
                }

                errorMessage = errorMessage + getString(R.string.mb_validade_invalida);
                hasError = true;
            }
        }

        // Runs only when the subclass requires a code. Amex needs at least 4 digits and every
        // other brand exactly 3, which matches the watcher that caps the field at 4 for Amex and 3
        // otherwise; for example, a 2-digit code fails for any brand.
        if (isSecurityCodeRequired()) {
            if (securityCodeField.length() == 0) {
                if (!errorMessage.equalsIgnoreCase("")) {
                    errorMessage = PlanMappings.append2(new StringBuilder(), errorMessage, "\n");
                }

                errorMessage = errorMessage + getString(R.string.mb_cod_seguranca_vazio);
                hasError = true;
            } else if ("Amex".equalsIgnoreCase(getCardBrand())) {
                if (securityCodeField.length() < 4) {
                    if (!errorMessage.equalsIgnoreCase("")) {
                        errorMessage = PlanMappings.append2(new StringBuilder(), errorMessage, "\n");
                    }

                    errorMessage = errorMessage + getString(R.string.mb_cod_seguranca_invalido);
                    hasError = true;
                }
            } else if (securityCodeField.length() != 3) {
                if (!errorMessage.equalsIgnoreCase("")) {
                    errorMessage = PlanMappings.append2(new StringBuilder(), errorMessage, "\n");
                }

                errorMessage = errorMessage + getString(R.string.mb_cod_seguranca_invalido);
                hasError = true;
            }
        }

        // Subclass hook run after the card checks and before the holder-name and document checks.
        clearErrors();

        if (holderNameField.getText().length() == 0) {
            if (!errorMessage.equalsIgnoreCase("")) {
                errorMessage = PlanMappings.append2(new StringBuilder(), errorMessage, "\n");
            }

            errorMessage = errorMessage + getString(R.string.mb_nome_impresso_invalido);
            hasError = true;
        } else if (!holderNameField.getText().toString().matches("[a-zA-Z ]*")) {
            if (!errorMessage.equalsIgnoreCase("")) {
                errorMessage = PlanMappings.append2(new StringBuilder(), errorMessage, "\n");
            }

            errorMessage = errorMessage + getString(R.string.mb_nome_impresso_invalido_caracteres_especiais);
            hasError = true;
        }

        // validateDocument is evaluated first in this expression, so it always runs and appends
        // its message even when earlier checks already failed.
        return validateDocument(documentField) || hasError;
    }

    /**
     * Returns true only for a non-empty value that is neither a valid CPF nor a valid CNPJ, so an
     * empty document is accepted. It appends its message to errorMessage and first turns a null
     * into empty text, so it also works when called outside validateForm.
     */
    public final boolean validateDocument(EditText documentField) {
        if (errorMessage == null) {
            errorMessage = "";
        }

        if (documentField.length() == 0 || CpfValidator.isValidCpf(documentField.getText().toString()) || CpfValidator.isValidCnpj(documentField.getText().toString())) {
            return false;
        }

        if (!errorMessage.equalsIgnoreCase("")) {
            errorMessage = (PlanMappings.append2(new StringBuilder(), errorMessage, "\n"));
        }

        errorMessage = (errorMessage + getString(R.string.mb_cpf_cnpj_invalido));
        return true;
    }

    /**
     * A null request reports nothing. Otherwise a metrics report tagged pagamento_ticket carries
     * the reference and item name, adds the response code and the request's response on failure,
     * and is then started.
     */
    public final void sendPayment(BaseRequestTask request, boolean failed, String responseCode, String reference) {
        if (request != null) {
            MetricsReportRequest report = new MetricsReportRequest(this, request, "pagamento_ticket", reference, getPaymentItemName());
            if (failed) {
                report.error = failed;
                report.errorLabel = responseCode;
                report.response = request.getResponse();
            }
            report.start();
        }
    }

    public abstract void onPaymentConfirmed();

    public abstract boolean isSecurityCodeRequired();

    public abstract void clearErrors();

    public abstract int getLayoutId();

    public abstract String getPaymentItemName();

    public final String getCardBrand() {
        return this.brandField.getText().toString();
    }

    /**
     * Passing false to setText skips autocomplete filtering, so setting the brand does not open
     * the suggestion list. Null empties the field, which validateForm then reports as a missing
     * brand.
     */
    public void setCardBrand(String brand) {
        this.brandField.setText(brand, false);
    }

    /**
     * Asks before deleting the saved card. Yes calls the subclass's onPaymentConfirmed through
     * ConfirmPaymentListener, while No uses a no-op listener and the dialog simply closes.
     */
    public void apagarCartao(View view) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.mb_titulo_confirmar_apagar);
        dialogBuilder.setMessage(R.string.mb_mensagem_confirmar_apagar);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.mb_sim, new ConfirmPaymentListener(this));
        dialogBuilder.setNegativeButton(R.string.mb_nao, new NoOpClickListener());
        dialogBuilder.show();
    }

    /**
     * Writes month, a slash and the full year into the expiry field. The chosen year label's index
     * minus one selects the entry in fullYears, so yearLabels is expected to hold one extra
     * leading entry before the entries that line up with fullYears.
     */
    @Override
    public final void onValidadeSelected(ValidadeCartaoDialog dialog) {
        StringBuilder sb = new StringBuilder();
        String month = dialog.monthField.getText().toString();
        String year = dialog.fullYears.get(dialog.yearLabels.indexOf(dialog.yearField.getText().toString()) - 1);
        sb.append(month);
        sb.append("/");
        sb.append(year);
        this.expiryField.setText(sb.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the card.io request is handled. Setting the number triggers the number watcher,
        // which detects the brand and applies the length cap.
        if (requestCode == 5465) {
            if (intent != null && intent.hasExtra("io.card.payment.scanResult")) {
                CreditCard creditCard = intent.getParcelableExtra("io.card.payment.scanResult");
                this.cardNumberField.setText(creditCard.cardNumber);

                // The expiry is filled only when the scan reports both month and year. Months
                // below 10 get a leading zero so the text fits MM/yyyy; for example, month 3
                // becomes 03.
                if (creditCard.expiryMonth > 0 && creditCard.expiryYear > 0) {
                    String month;
                    if (creditCard.expiryMonth < 10) {
                        StringBuilder sb = new StringBuilder("0");
                        sb.append(String.valueOf(creditCard.expiryMonth));
                        month = sb.toString();
                    } else {
                        month = String.valueOf(creditCard.expiryMonth);
                    }

                    String year = String.valueOf(creditCard.expiryYear);
                    this.expiryField.setText(PlanMappings.newBuilderWith(month, "/").append(year).toString());
                }
            } else if (resultCode != RESULT_CANCELED && resultCode != CardIOActivity.RESULT_ENTRY_CANCELED) {
                showWarningAlert(this, this.getString(R.string.mb_erro_leitura_cartao_credito));
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(this.getLayoutId());
        this.setupToolbar(R.string.mb_actionbar_pagamento);

        this.expiryField = this.findViewById(R.id.pagamento_validade_cartao);
        this.formLayout = this.findViewById(R.id.pagamento_formulario);
        this.errorsLayout = this.findViewById(R.id.pagamento_layout_erros);
        this.savedCardLayout = this.findViewById(R.id.pagamento_layout_cartao_salvo);
        this.noCardLayout = this.findViewById(R.id.pagamento_layout_sem_cartao);
        this.saveCardCheck = this.findViewById(R.id.pagamento_guardar_cartao_check);
        this.errorsText = this.findViewById(R.id.pagamento_texto_erros);
        this.holderNameField = this.findViewById(R.id.pagamento_nome_cartao);
        this.documentField = this.findViewById(R.id.pagamento_documento_cartao);
        this.maskedNumberField = this.findViewById(R.id.pagamento_numero_cartao_mascarado);
        this.ticketNumberView = this.findViewById(R.id.pagamento_numero_ticket);
        this.ticketEntryView = this.findViewById(R.id.pagamento_entrada_ticket);
        this.ticketRateView = this.findViewById(R.id.pagamento_tarifa_ticket);

        brandField = this.findViewById(R.id.pagamento_bandeira_cartao);

        // A brand change empties the security code, because the allowed code length depends on the
        // brand.
        brandField.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence sequence, int i1, int i10, int i11) {
                securityCodeField.setText("");
            }

            @Override
            public final void beforeTextChanged(CharSequence sequence, int i1, int i10, int i11) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
            }
        });

        cardNumberField = this.findViewById(R.id.pagamento_numero_cartao);
        cardNumberField.clearFocus();
        cardNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public final void onTextChanged(CharSequence sequence, int i1, int i10, int i11) {
                String number = sequence.toString();
                int length = number.length();
                // Detection runs only for 13 to 16 characters; shorter or longer input clears the
                // brand. Order matters: the Elo, Hipercard and Discover patterns are tried before
                // the generic prefixes, so a 16-digit number starting 5067 becomes Elo rather than
                // Aura, and one starting 6011 becomes Discover.
                if (length >= 13 && length <= 16) {
                    int maxLength = 16;
                    String brand;
                    // Detect the card brand from its number prefix and length
                    if (Pattern.compile("^((((636368)|(438935)|(504175)|(451416)|(636297)|(509040)|(509042)|(509043)|(509045)|(509046)|(509047)|(509048)|(509049)|(509050)|(509051)|(509052)|(509064)|(509066)|(509067)|(509068)|(509069)|(509074))\\d{0,10})|((5067)|(4576)|(4011))\\d{0,12})$")
                            .matcher(number).find() && number.length() == 16) {
                        brand = "Elo";
                    } else if (Pattern.compile("^(606282\\d{10}(\\d{3})?)|(3841\\d{15})$").matcher(number).find()
                            && number.length() == 16) {
                        brand = "Hipercard";
                    } else if (Pattern.compile("^((6011\\d{12})|(64[4-9]\\d{13})|(65\\d{14}))$").matcher(number).find()
                            && number.length() == 16) {
                        brand = "Discover";
                    } else if (number.startsWith("4") && (number.length() == 13 || number.length() == 16)) {
                        brand = "Visa";
                    } else if (number.startsWith("50") && number.length() == 16) {
                        brand = "Aura";
                    } else if (number.startsWith("5") && number.length() == 16) {
                        brand = "Mastercard";
                    } else if ((number.startsWith("34") || number.startsWith("37")) && number.length() == 15) {
                        brand = "Amex";
                    } else if (number.startsWith("35") && number.length() == 16) {
                        brand = "Jcb";
                    } else if ((number.startsWith("301") || number.startsWith("305") || number.startsWith("36")
                            || number.startsWith("38")) && (number.length() == 14 || number.length() == 16)) {
                        brand = "Diners";
                    } else {
                        brand = "Indeterminada";
                    }

                    // A recognized brand is shown and the cap stays at 16, or 15 for Amex.
                    // Indeterminada clears the brand but still applies the 16 cap.
                    if (!brand.equalsIgnoreCase("Indeterminada")) {
                        if ("Amex".equals(brand)) {
                            maxLength = 15;
                        }
                        setCardBrand(brand);
                    } else {
                        setCardBrand(null);
                    }
                    CardPrefs.limitLength(cardNumberField, maxLength);
                    return;
                }
                setCardBrand(null);
            }

            @Override
            public final void beforeTextChanged(CharSequence sequence, int i1, int i10, int i11) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
            }
        });

        securityCodeField = this.findViewById(R.id.pagamento_codigo_cartao);
        securityCodeField.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public final void onTextChanged(CharSequence sequence, int i1, int i10, int i11) {
                        EditText securityCode = securityCodeField;
                        String brand = getCardBrand();
                        // The cap is set to 3 first and raised to 4 only for Amex, so switching
                        // away from Amex brings back the 3-digit limit.
                        CardPrefs.limitLength(securityCode, 3);

                        if ("Amex".equalsIgnoreCase(brand)) {
                            CardPrefs.limitLength(securityCode, 4);
                            Editable text = securityCode.getText();
                            text.length();
                        } else {
                            Editable text2 = securityCode.getText();
                            text2.length();
                        }
                    }

                    @Override
                    public final void beforeTextChanged(CharSequence sequence, int i1, int i10, int i11) {
                    }

                    @Override
                    public final void afterTextChanged(Editable editable) {
                    }
                });

        this.scanButton = this.findViewById(R.id.botao_scanner_cartao);
        this.scanButton.setVisibility(View.VISIBLE);
        // The scan button is shown only if card.io can read cards with this device's camera; its
        // click is handled by ButtonClickListener with kind 1.
        if (CardIOActivity.canReadCardWithCamera()) {
            this.scanButton.setOnClickListener(new ButtonClickListener(1, this));
        } else {
            this.scanButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] stringArray, int[] intArray) {
        // Request code 1 is handled here. A first result of 0, which is PERMISSION_GRANTED, starts
        // the scan. A denial, or the empty result array Android returns when the request is
        // interrupted, shows a no-camera-permission notice.
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, stringArray, intArray);
        } else if (intArray.length != 0 && intArray[0] == 0) {
            this.startCardScan();
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(R.string.mb_sem_permissao_camera);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(R.string.mb_ok, null);
            dialogBuilder.show();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The screen view is tracked on every resume with the payment item name and the plate from
        // the parking framework singleton.
        Analytics.trackScreen(this,
                this.getString(R.string.mb_ga_pagar_estacionamento),
                this.getString(R.string.mb_fb_sw_pagar_estacionamento),
                "" + getPaymentItemName(),
                MBFrameworkEstacionamento.getInstance(this).getPlaca());

        // The listener is attached again on each resume. A click opens the month/year picker
        // seeded with the current expiry text, and the choice comes back through
        // onValidadeSelected.
        this.expiryField.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ValidadeCartaoDialog dialog = new ValidadeCartaoDialog();
                Bundle args = new Bundle();
                args.putString("validade", expiryField.getText().toString());
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), "ValidadeCartaoDialogFragment");
            }
        });
    }
}
