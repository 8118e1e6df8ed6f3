/*
 * Drives paying a parking ticket with a stored tokenized card: it shows the ticket's number, entry
 * time and open balance, lets the user register or remove a card, and sends a token order with an
 * optional CPF/CNPJ. The pay button runs pagar, which checks the document and expiry and then
 * either asks the host's Nepos listener in a background task whether payment is allowed or goes
 * straight to startNeposPayment. Request results come back through onSuccess and onFailure. A paid
 * balance opens the confirmation screen, while declined and unknown failures query the ticket
 * again. Card data is re-read from shared preferences on each check, and the progressDialog field
 * is shared by every step that waits on the network.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import app.analytics.ParkingEvent;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.parking.model.Estadia;
import app.parking.net.BaseRequestTask;
import app.parking.net.EstadiaRequest;
import app.parking.net.MetricsReportRequest;
import app.parking.net.TokenListener;
import app.parking.net.TokenOrderRequest;
import app.parking.net.TokenizationRequest;
import app.parking.net.TokenizedCardRequest;
import app.parking.session.CardPrefs;
import app.parking.ui.BaseActivity;
import app.parking.ui.CardRemovalDialogListener;
import app.parking.ui.CardTokenizationTimer;
import app.parking.ui.CreditCardSaveCallback;
import app.parking.ui.NeposCancelListener;
import app.parking.ui.NoOpDialogListener;
import app.parking.ui.PagarTicketRetryListener;
import app.parking.ui.PaymentCancelListener;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.analytics.Analytics;
import app.analytics.ParkingEvents;
import app.util.CurrencyFormatter;
import app.util.DateFormatter;
import app.util.CpfValidator;

/**
 * Implements TokenListener so that request tasks created with this activity as their listener
 * report back through its onSuccess and onFailure.
 */
public class PagarTicketNeposActivity extends BaseActivity implements TokenListener {

    public LinearLayout formLayout;
    public LinearLayout errorsLayout;
    public EditText cpfCnpjInput;
    public TextView errorsText;

    public EditText maskedCardEdit;
    public TextView ticketNumberText;
    public TextView ticketEntryText;
    public TextView tariffText;

    public ImageView poweredByImage;

    public Estadia ticket;

    /**
     * Each running request is held here so that onDestroy can cancel it when the screen goes away.
     */
    public TokenizedCardRequest pendingTask;
    public TokenizationRequest validateCardTask;
    public TokenOrderRequest paymentTask;
    public EstadiaRequest consultTicketTask;
    private CanPayTicketTask canPayTask;

    /**
     * Shared by every waiting step: each new wait replaces it, and the callbacks dismiss whichever
     * one is current. It must therefore be created before any request that reports here starts.
     */
    public ProgressDialog progressDialog;

    /**
     * The last alert built here, kept so that onDestroy can dismiss it if it is still showing.
     */
    public AlertDialog dialog2;

    /**
     * Filled from shared preferences by loadCardPreferences and re-read on every isCardRegistered
     * call, so they follow the store rather than earlier values.
     */
    public String cardToken;
    public String maskedCard;
    public String cardId;
    public String cardBrand;
    public String tokenizationId;

    /**
     * Built up by hasInvalidDocument as newline-separated messages; pagar resets it before each
     * attempt.
     */
    public String errorMessage;

    public LinearLayout buttonsWrapper;
    public LinearLayout registerCardWrapper;
    public LinearLayout savedCardWrapper;

    /**
     * Only one runs at a time: the card-result callback cancels the previous timer before starting
     * a new one, and onDestroy cancels the last one.
     */
    public CardTokenizationTimer validationTimer;

    public ActivityResultLauncher<Intent> cardResultLauncher;
    public ActivityResultLauncher<Intent> confirmResultLauncher;

    @Override
    public final void onCreate(Bundle savedInstancedState) {
        super.onCreate(savedInstancedState);

        setContentView(R.layout.mb_pagar_ticket_estacionamento_nepos);

        setupToolbar(R.string.mb_actionbar_pagamento);

        formLayout = findViewById(R.id.pagamento_formulario);
        errorsLayout = findViewById(R.id.pagamento_layout_erros);
        cpfCnpjInput = findViewById(R.id.pagamento_documento_cartao);
        errorsText = findViewById(R.id.pagamento_texto_erros);


        maskedCardEdit = findViewById(R.id.pagamento_numero_cartao_mascarado);

        ticketNumberText = findViewById(R.id.pagamento_numero_ticket);
        ticketEntryText = findViewById(R.id.pagamento_entrada_ticket);
        tariffText = findViewById(R.id.pagamento_tarifa_ticket);

        poweredByImage = findViewById(R.id.poweredbyView);

        // The host configuration can hide the powered-by logo.
        if(MBFrameworkEstacionamento.getInstance(this).deveEsconderPoweredBy()){
            poweredByImage.setVisibility(View.GONE);
        }

        // Only a RESULT_OK that carries data starts card validation; any other result leaves the
        // screen as it is. The progress dialog can be cancelled, and cancelling it goes to
        // NeposCancelListener.
        cardResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    progressDialog = new ProgressDialog(PagarTicketNeposActivity.this, R.style.MBAlertDialog);
                    progressDialog.setMessage(getString(R.string.mb_validando_cartao));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(new NeposCancelListener(PagarTicketNeposActivity.this));
                    progressDialog.show();

                    // Each card result gets a new timer, so an earlier run's finished flag cannot
                    // silence this one. The old timer is cancelled so two never run in parallel.
                    if (validationTimer != null) {
                        validationTimer.cancel();
                    }
                    validationTimer = new CardTokenizationTimer(PagarTicketNeposActivity.this);
                    validationTimer.start();
                }
            }
        });

        // RESULT_OK closes this screen. RESULT_CANCELED queries the ticket again so the balance
        // shown is current. Other result codes are ignored.
        confirmResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
               if(result.getResultCode() == RESULT_OK) {
                   PagarTicketNeposActivity.this.finish();
               } else if(result.getResultCode() == RESULT_CANCELED) {
                   consultTicket();
               }
            }
        });

        // The ticket arrives as a Parcelable under "ticketNepos". If it is missing, the method
        // returns before the wrappers are looked up and they stay null, so updateTicketView must
        // not run in that state.
        if (getIntent() != null) {
            ticket = getIntent().getExtras().getParcelable("ticketNepos");
            if (ticket == null) return;

            buttonsWrapper = findViewById(R.id.pagamento_wraper_botoes_formulario);
            registerCardWrapper = findViewById(R.id.pagamento_wrapper_cadastrar_cartao);
            savedCardWrapper = findViewById(R.id.pagamento_wrapper_cartao_salvo);

            updateTicketView();
        }

    }

    @Override
    public final void onResume() {
        super.onResume();

        // The ticket id is sent as text; when there is no ticket, the concatenation turns it into
        // "null".
        Analytics.trackScreen(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_fb_sw_pagar_estacionamento), "" + (ticket != null ? ticket.ticketId : null), null);
    }

    @Override
    public final void onDestroy() {

        if (consultTicketTask != null) {
            consultTicketTask.cancel(true);
            consultTicketTask = null;
        }

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        if (validateCardTask != null) {
            validateCardTask.cancel(true);
            validateCardTask = null;
        }

        if (paymentTask != null) {
            paymentTask.cancel(true);
            paymentTask = null;
        }

        // The can-pay task is cancelled without interrupting the host check. If it has not
        // finished, AsyncTask then calls onCancelled instead of onPostExecute, so no payment
        // starts after the screen is gone.
        if (canPayTask != null) {
            canPayTask.cancel(false);
            canPayTask = null;
        }

        // Dialogs are dismissed before super.onDestroy so they do not outlive the window.
        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (validationTimer != null) {
            validationTimer.cancel();
        }

        super.onDestroy();
    }

    /**
     * Pay button handler. The steps are: hide the keyboard, validate the document, log the start,
     * check the ticket's expiry, show a progress dialog that cannot be cancelled, then hand off to
     * the host listener or to startNeposPayment. Both early exits return before any progress
     * dialog is shown.
     */
    public void pagar(View view) {

        // esconder o teclado
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        errorMessage = "";

        // An empty CPF/CNPJ field passes. Only a non-empty value that fails both checks stops
        // here: the message is shown inline, the form scrolls to the top and an alert appears.
        if (hasInvalidDocument()) {
            errorsLayout.setVisibility(View.VISIBLE);
            errorsText.setText(errorMessage);
            findViewById(R.id.scrollView).scrollTo(0, 0);
            showErrorAlert(this, getString(R.string.mb_campos_cartao_vazios));
            return;
        }

        String label = ticket.ticketId;

        ParkingEvent builder = new ParkingEvent(this, "pagar_estacionamento_iniciado", R.string.mb_fb_cat_estacionamento);
        builder.ticket(label);

        Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_solicitar_pagamento), null, "" + ticket.ticketId, builder);

        // The flag starts as expired, and only a parsed date that is not before the current time
        // clears it. A date exactly equal to now still counts as valid.
        boolean isExpired = true;
        String expirationDate = ticket.expirationDate;

        // The pattern has no zone, so the text is read in the device's default time zone.
        // Locale.US keeps the parsing independent of the user's locale.
        DateFormat formatador = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

        // a data que não puder ser interpretada conta como expirada
        try {
            Date data = formatador.parse(expirationDate);

            final Date rightNow = new Date(System.currentTimeMillis());

            if (data == null) {
                isExpired = true;
            } else if (!data.before(rightNow)) {
                isExpired = false;
            }
        } catch (ParseException e1) {
            isExpired = true;
            e1.printStackTrace();
        }

        // An expired ticket gets an alert that cannot be dismissed by back or outside touch; its
        // OK button goes to PagarTicketRetryListener, and no request is started.
        if (isExpired) {

            ParkingEvent eventBuilder = new ParkingEvent(this, "pagar_estacionamento_tempo_expirado", R.string.mb_fb_cat_estacionamento);
            Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_pagar_estacionamento_tempo_expirado), null, "" + ticket.ticketId, eventBuilder);

            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
            dialogBuilder.setTitle(R.string.mb_titulo_atencao);
            dialogBuilder.setMessage(R.string.mb_erro_ticket_expirado);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(R.string.mb_ok, new PagarTicketRetryListener(this));

            dialog2 = dialogBuilder.create();

            dialog2.show();
            return;
        }

        progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_carregando));
        progressDialog.setIndeterminate(true);
        // It cannot be cancelled, so it stays up until the can-pay check or a payment callback
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // When the host has registered a Nepos listener, its permission check runs off the main
        // thread in CanPayTicketTask, which calls startNeposPayment if payment is allowed. Without
        // a listener, payment starts at once.
        if(MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
            canPayTask = new CanPayTicketTask();
            canPayTask.execute(ticket.ticketId);
        } else {
            startNeposPayment();
        }
    }

    // Eventos do Cartão

    public void exibirDialogAvisoRedirecionamento(View view) {
        // Warns the user before card registration. Continue shows a cancelable progress dialog and
        // starts a TokenizationRequest whose result goes to CreditCardSaveCallback, not to this
        // activity's onSuccess. Cancel only closes the dialog.
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.mb_titulo_atencao);
        dialogBuilder.setMessage(R.string.mb_aviso_redirecionamento_parceiro);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.mb_continuar, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                progressDialog = new ProgressDialog(PagarTicketNeposActivity.this, R.style.MBAlertDialog);
                progressDialog.setMessage(getString(R.string.mb_consultando));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new PaymentCancelListener(PagarTicketNeposActivity.this));
                progressDialog.show();

                validateCardTask = new TokenizationRequest(PagarTicketNeposActivity.this, new CreditCardSaveCallback(PagarTicketNeposActivity.this));
                validateCardTask.start();
            }
        });

        dialogBuilder.setNegativeButton(R.string.mb_cancelar, new CancelClickListener());
        dialog2 = dialogBuilder.create();
        dialog2.show();
    }

    /**
     * Asks for confirmation before removing the stored card. The removal itself is done by
     * CardRemovalDialogListener on Yes; No does nothing.
     */
    public void apagarCartao(View view) {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        dialogBuilder.setTitle(R.string.mb_titulo_confirmar_apagar);
        dialogBuilder.setMessage(R.string.mb_mensagem_confirmar_apagar);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.mb_sim, new CardRemovalDialogListener(this));
        dialogBuilder.setNegativeButton(R.string.mb_nao, new NoOpDialogListener());
        dialog2 = dialogBuilder.create();
        dialog2.show();
    }

    // Listeners
    @Override
    public final void onSuccess(BaseRequestTask task) {
        // Assumes progressDialog was created before the reporting request started; the same holds
        // in onFailure.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Consulta ticket
        if (task instanceof EstadiaRequest) {
            // In this code, the EstadiaRequest that reports here is the retry started in
            // onFailure's default case; consultTicket passes its own listener. Here the refreshed
            // ticket also decides the outcome of the payment.
            ticket = (Estadia) task.result;

            updateTicketView();

            ParkingEvent builderEvent  = ParkingEvents.ticketResult(this, R.string.mb_fb_cat_estacionamento, true, ticket.ticketId);
            Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_sucesso_ao_consultar_ticket), null, "" + ticket.ticketId, builderEvent);

            MetricsReportRequest report = new MetricsReportRequest(this, task, "consulta_ticket", MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), ticket.ticketId);

            report.start();

            // The balance is amount minus paidAmount. At or below zero the ticket is treated as
            // paid: the host gets a success with no integration id, metrics record success and the
            // confirmation screen opens. A positive balance is reported to the host and to metrics
            // as an error, and an alert is shown.
            if (Double.parseDouble("" + (ticket.amount - ticket.paidAmount)) <= 0) {

                if(MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
                    MBFrameworkEstacionamento.getInstance(this).getNeposListener().sucessoAoSolicitarPagamentoNepos(ticket.ticketId, null, Math.round(Float.parseFloat("" + (ticket.amount - ticket.paidAmount)) * 100.0f));
                }

                // Registro de abertura de tela de confirmação de pedido no Analytics
                builderEvent = ParkingEvents.paymentResult(this, true, ticket.ticketId);
                Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_solicitou_pagamento_sucesso), null, "" + ticket.ticketId, builderEvent);

                sendTicketEvent(task, false, null, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());

                Intent intent = new Intent(this, ConfirmarPedidoNeposActivity.class);
                intent.putExtra("ticketNepos", ticket);

                confirmResultLauncher.launch(intent);
            } else {
                String creditTicketMessage = getString(R.string.mb_erro_conexao_pagar_ticket_consultado);

                if(MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
                    MBFrameworkEstacionamento.getInstance(this).getNeposListener().erroAoSolicitarPagamentoNepos(ticket.ticketId, creditTicketMessage, null);
                }

                builderEvent = ParkingEvents.paymentResult(this, false, ticket.ticketId);
                Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_solicitar_pagamento), null, "" + ticket.ticketId, builderEvent);

                sendTicketEvent(task, true, creditTicketMessage, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());

                showErrorAlert(this, creditTicketMessage);
            }
        } else {// Nepos

            // Any task that is not an EstadiaRequest is cast to TokenOrderRequest, so only these
            // two types may use this activity as their listener. The integration id from the order
            // goes both to the host listener and to the confirmation screen.
            String identificacaoIntegracao = ((TokenOrderRequest) task).integrationId;

            if( MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
                // The balance is scaled by 100 before Math.round, giving whole cents.
                MBFrameworkEstacionamento.getInstance(this).getNeposListener().sucessoAoSolicitarPagamentoNepos(ticket.ticketId, identificacaoIntegracao, Math.round(Float.parseFloat("" + (ticket.amount - ticket.paidAmount)) * 100.0f));
            }

            // Registro de abertura de tela de confirmação de pedido no Analytics
            ParkingEvent builder = ParkingEvents.paymentResult(this, true, ticket.ticketId);
            Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_solicitou_pagamento_sucesso), null, "" + ticket.ticketId, builder);


            Intent intent = new Intent(this, ConfirmarPedidoNeposActivity.class);
            intent.putExtra("identificacao_integracao", identificacaoIntegracao);
            intent.putExtra("ticketNepos", ticket);

           // The confirmation result comes back through confirmResultLauncher: OK finishes this
           // screen and a cancel queries the ticket again.
           confirmResultLauncher.launch(intent);

        }
    }

    @Override
    public final void onFailure(BaseRequestTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Consulta ticket
        if (task instanceof EstadiaRequest) {
            String creditTicketMessage = getString(R.string.mb_erro_conexao_pagar_ticket);

            ParkingEvent builderEvent = ParkingEvents.ticketResult(this, R.string.mb_fb_cat_estacionamento, false, ticket.ticketId);
            builderEvent.bundle.putString("mensagem", creditTicketMessage);
            Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_consultar_ticket), creditTicketMessage, "" + ticket.ticketId, builderEvent);

            // Metrics for the failed query are sent only when a non-empty tracking id is
            // configured.
            if (MBFrameworkEstacionamento.getInstance(this).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(this).getTrackingId().isEmpty()) {
                MetricsReportRequest request = new MetricsReportRequest(this, task, "consulta_ticket", MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), "" + ticket.ticketId);
                request.error = true;
                request.errorLabel = creditTicketMessage;
                request.response = task.getResponse();

                request.start();
            }

            showErrorAlert(this, creditTicketMessage);

            // Nepos
        } else if (task instanceof TokenOrderRequest) {
            String erroLabel = getString(R.string.mb_erro_conexao_pagar_ticket);

            // The order's status is passed to the host as text. erroLabel starts as the generic
            // connection message and is replaced only for codes 4, 7 and 9.
            String responseCode = String.valueOf(((TokenOrderRequest) task).status);

            // Dispatch on the failure code. -401 and -500 are final errors that are reported at
            // once. Codes 4, 7, 9, 11 and 12 are declined transactions that also query the ticket
            // again. Any other code queries again through this activity's own listener, so a
            // ticket found paid still reaches confirmation.
            switch (task.exception.code) {
                case -401:
                case -500:
                    if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
                        MBFrameworkEstacionamento.getInstance(this).getNeposListener().erroAoSolicitarPagamentoNepos(ticket.ticketId, erroLabel, responseCode);
                    }

                    ParkingEvent eventBuilder = ParkingEvents.paymentResult(this, false, ticket.ticketId);
                    Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_solicitar_pagamento), null, "" + ticket.ticketId, eventBuilder);

                    sendTicketEvent(task, true, erroLabel, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());

                    showErrorAlert(this, erroLabel);
                    break;
                case 4:
                case 7:
                case 9:
                case 11:
                case 12:
                    // transação recusada: consulta o ticket de novo
                    consultTicket();

                    // consultTicket has already replaced progressDialog with its own. Codes 11 and
                    // 12 keep the generic message. For example, code 7 formats mb_erro_transacao
                    // with the denied text.
                    if ((task.exception.code == 9)) {
                        erroLabel = getString(R.string.mb_erro_transacao, getString(R.string.mb_erro_transacao_cancelada));
                    }

                    if ((task.exception.code == 7)) {
                        erroLabel = getString(R.string.mb_erro_transacao, getString(R.string.mb_erro_transacao_negada));
                    }

                    if ((task.exception.code == 4)) {
                        erroLabel = getString(R.string.mb_erro_transacao, getString(R.string.mb_erro_transacao_expirada));
                    }

                    if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
                        MBFrameworkEstacionamento.getInstance(this).getNeposListener().erroAoSolicitarPagamentoNepos(ticket.ticketId, erroLabel, responseCode);
                    }

                    eventBuilder = ParkingEvents.paymentResult(this, false, ticket.ticketId);
                    Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_solicitar_pagamento), erroLabel, "" + ticket.ticketId, eventBuilder);

                    showErrorAlert(this, erroLabel);

                    sendTicketEvent(task, true, erroLabel, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
                    break;
                default:
                    if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null) {
                        MBFrameworkEstacionamento.getInstance(this).getNeposListener().erroAoSolicitarPagamentoNepos(ticket.ticketId, erroLabel, responseCode);
                    }

                    ParkingEvent builderEvent = ParkingEvents.paymentResult(this, false, ticket.ticketId);
                    Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_solicitar_pagamento), null, "" + ticket.ticketId, builderEvent);

                    ParkingEvent consultaEvent = ParkingEvents.ticketQuery(this, ticket.ticketId);
                    Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_consultar_ticket), null, "" + ticket.ticketId, consultaEvent);

                    progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
                    progressDialog.setMessage(getString(R.string.mb_consultando));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                    // Cancelling dismisses the dialog and cancels the retry query.
                    progressDialog.setOnCancelListener(dialog -> { if (progressDialog.isShowing()) { progressDialog.dismiss(); } if (consultTicketTask != null) { consultTicketTask.cancel(true); } });
                    progressDialog.show();

                    // Unlike consultTicket, this query passes the activity itself as listener, so
                    // its result runs through onSuccess, where a balance of zero counts as paid.
                    consultTicketTask = new EstadiaRequest(this, this, ticket.ticketId);
                    consultTicketTask.start();
                    break;
            }
        }
    }

    // Métodos
    public final void consultTicket() {

        // Reads the ticket from the server again and refreshes the screen. Its own listener only
        // updates the view and metrics and never opens confirmation. It runs after a declined
        // order and when the confirmation screen is cancelled.
        ParkingEvent builder = ParkingEvents.ticketQuery(this, ticket.ticketId);
        Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_consultar_ticket), null, "" + ticket.ticketId, builder);

        progressDialog = new ProgressDialog(PagarTicketNeposActivity.this, R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_consultando));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        // Cancelling dismisses the dialog and interrupts the query task.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (consultTicketTask != null) {
                    consultTicketTask.cancel(true);
                }
            }
        });
        progressDialog.show();


        consultTicketTask = new EstadiaRequest(this, new TokenListener() {
            @Override
            public final void onSuccess(BaseRequestTask task) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Replaces the held ticket with the server's copy, so a later pay attempt uses the
                // fresh balance and expiry.
                ticket = (Estadia) task.result;

                updateTicketView();

                ParkingEvent builderEvent = ParkingEvents.ticketResult(PagarTicketNeposActivity.this, R.string.mb_fb_cat_estacionamento, true, ticket.ticketId);
                Analytics.trackEvent(PagarTicketNeposActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_sucesso_ao_consultar_ticket), null, "" + ticket.ticketId, builderEvent);

                MetricsReportRequest report = new MetricsReportRequest(PagarTicketNeposActivity.this, task, "consulta_ticket", MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getCodigoCliente(), ticket.ticketId);

                report.start();
            }

            @Override
            public final void onFailure(BaseRequestTask task) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                showErrorAlert(PagarTicketNeposActivity.this, getString(R.string.mb_erro_conexao_pagar_ticket));

                String errorLabel = getString(R.string.mb_ga_erro_ao_consultar_ticket);

                ParkingEvent builderEvent = ParkingEvents.ticketResult(PagarTicketNeposActivity.this, R.string.mb_fb_cat_estacionamento, false, ticket.ticketId);
                builderEvent.bundle.putString("mensagem", errorLabel);
                Analytics.trackEvent(PagarTicketNeposActivity.this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_consultar_ticket), errorLabel, "" + ticket.ticketId, builderEvent);

                // Metrics are sent only with a non-empty tracking id. The error label uses the
                // exception's text and falls back to the generic label when that text is empty.
                if (MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getTrackingId().isEmpty()) {

                    String error = task.exception.getMessageText().equalsIgnoreCase("") ? errorLabel : task.exception.getMessageText();

                    MetricsReportRequest request = new MetricsReportRequest(PagarTicketNeposActivity.this, task, "consulta_ticket", MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getCodigoCliente(), "" + ticket.ticketId);
                    request.error = true;
                    request.errorLabel = error;
                    request.response = task.getResponse();

                    request.start();
                }
            }
        }, ticket.ticketId);

        consultTicketTask.start();
    }

    /**
     * Fills in the ticket number, entry time and balance, and picks which of the three panels are
     * shown. It needs ticket and the wrappers found in onCreate to be set.
     */
    public final void updateTicketView() {
        ticketNumberText.setText(ticket.ticketId);


        // An entry date that cannot be parsed leaves the field blank instead of failing.
        try {
            ticketEntryText.setText(DateFormatter.formatDateTime(ticket.entryDate));
        } catch (ParseException e) {
            ticketEntryText.setText("");
        }

        // Balance = amount - paidAmount, converted through its text form. For example, 12.5 owed
        // with 2.5 paid gives 10.0, which shows the form.
        double amount = Double.parseDouble("" + (ticket.amount - ticket.paidAmount));

        // With nothing left to pay, every panel is hidden. With a stored card, the saved-card
        // panel and pay buttons show. Otherwise only the register-card panel shows.
        if (amount <= 0) {
            formLayout.setVisibility(View.GONE);
            buttonsWrapper.setVisibility(View.GONE);
            registerCardWrapper.setVisibility(View.GONE);
            savedCardWrapper.setVisibility(View.GONE);

        } else if (isCardRegistered()) {
            formLayout.setVisibility(View.VISIBLE);
            buttonsWrapper.setVisibility(View.VISIBLE);
            registerCardWrapper.setVisibility(View.GONE);
            savedCardWrapper.setVisibility(View.VISIBLE);
            maskedCardEdit.setText(maskedCard);
        } else {
            formLayout.setVisibility(View.VISIBLE);
            buttonsWrapper.setVisibility(View.GONE);
            registerCardWrapper.setVisibility(View.VISIBLE);
            savedCardWrapper.setVisibility(View.GONE);
        }

        loadCardPreferences();

        tariffText.setText(CurrencyFormatter.format(amount));
    }

    /**
     * Returns true only when the field is non-empty and its text is neither a valid CPF nor a
     * valid CNPJ; an empty field counts as valid. On failure it appends the message to
     * errorMessage, adding a newline first if text is already there, so callers should reset
     * errorMessage beforehand.
     */
    public final boolean hasInvalidDocument() {
        if (errorMessage == null) {
            errorMessage = "";
        }
        if (cpfCnpjInput.length() != 0 &&
                (!CpfValidator.isValidCpf(cpfCnpjInput.getText().toString()) && !CpfValidator.isValidCnpj(cpfCnpjInput.getText().toString()))) {

            if (!errorMessage.equalsIgnoreCase("")) {
                errorMessage += "\n";
            }

            errorMessage += getString(R.string.mb_cpf_cnpj_invalido);

            return true;
        }

        return false;
    }

    /**
     * Reports a payment metric for the task under "pagamento_ticket"; a null task sends nothing.
     * The error fields and the raw response are attached only when error is true.
     */
    public final void sendTicketEvent(BaseRequestTask task, boolean error, String erroLabel, String authorId) {

        if (task != null) {
            MetricsReportRequest request = new MetricsReportRequest(this, task, "pagamento_ticket", authorId, ticket != null ? ticket.ticketId : null);

            if (error) {
                request.error = error;
                request.errorLabel = erroLabel;
                request.response = task.getResponse();
            }

            request.start();
        }
    }

    /**
     * Reloads the stored card first, then requires the masked card id, brand, token and
     * tokenization id all to be non-empty. A partly saved card therefore counts as not registered.
     */
    public final boolean isCardRegistered() {

        loadCardPreferences();

        return !cardId.equalsIgnoreCase("") && !cardBrand.equalsIgnoreCase("") && !cardToken.isEmpty() && !tokenizationId.isEmpty();
    }

    /**
     * Without a stored card it only refreshes the view, which then offers card registration. With
     * a card it checks the document again and sends the token order, whose result arrives in
     * onSuccess or onFailure.
     */
    public final void startNeposPayment() {
        if (isCardRegistered()) {
            if (hasInvalidDocument()) {
                errorsLayout.setVisibility(View.VISIBLE);
                errorsText.setText(errorMessage);
                findViewById(R.id.scrollView).scrollTo(0, 0);
                showErrorAlert(this, getString(R.string.mb_campos_cartao_vazios));
            } else {
                errorsLayout.setVisibility(View.GONE);

                // Nepos
                paymentTask = new TokenOrderRequest(getApplication(), this);
                // The station id comes from the host's configured garage, and the ticket id is
                // used as the media id. The order value is totalValue minus discountValue,
                // computed apart from the amount - paidAmount balance shown on screen. The
                // document may be empty.
                paymentTask.stationId = MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().getIdEstacionamento();
                paymentTask.mediaId = ticket.ticketId;
                paymentTask.stayValue = String.valueOf(ticket.totalValue - ticket.discountValue);
                paymentTask.token = cardToken;
                paymentTask.document = cpfCnpjInput.getText().toString();

                paymentTask.start();
            }
        } else {
            updateTicketView();
        }
    }

    /**
     * Every value except the masked card id comes from one private preference file named
     * "CARTAONEPOS" followed by the client code and the parking id, so each client and garage
     * keeps its own card. The masked card id comes from CardPrefs. Missing keys read as empty
     * strings.
     */
    public final void loadCardPreferences() {
        cardToken = this.getSharedPreferences("CARTAONEPOS" + String.valueOf(MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getCodigoCliente()) + MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().getIdEstacionamento(), Context.MODE_PRIVATE).getString("CARTAOTOKEN", "");

        tokenizationId = this.getSharedPreferences("CARTAONEPOS" + String.valueOf(MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getCodigoCliente()) + MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().getIdEstacionamento(), Context.MODE_PRIVATE).getString("CARTAOTOKENIZATIONID", "");

        cardId = CardPrefs.getMaskedNeposCard(this, String.valueOf(MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getCodigoCliente()), MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().getIdEstacionamento());

        cardBrand = this.getSharedPreferences("CARTAONEPOS" + String.valueOf(MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getCodigoCliente()) + MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().getIdEstacionamento(), Context.MODE_PRIVATE).getString("BANDEIRACARTAO", "");

        // The display text is the stored masked number followed by the brand in parentheses. With
        // nothing stored, the space and the parentheses still remain.
        maskedCard = this.getSharedPreferences("CARTAONEPOS" + String.valueOf(MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getCodigoCliente()) + MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().getIdEstacionamento(), Context.MODE_PRIVATE).getString("CARTAOMASCARADO", "") + " (" + this.getSharedPreferences("CARTAONEPOS" + String.valueOf(MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getCodigoCliente()) + MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().getIdEstacionamento(), Context.MODE_PRIVATE).getString("BANDEIRACARTAO", "") + ")";
    }

    /**
     * Asks the host's Nepos listener, off the main thread, whether the ticket may be paid. A null
     * result means go ahead; any other string is the message to show. Only pagar starts it, after
     * its progress dialog is up.
     */
    public final class CanPayTicketTask extends AsyncTask<String, Void, String> {
        public final PagarTicketNeposActivity activity = PagarTicketNeposActivity.this;
        @Override
        public final String doInBackground(String... strings) {
            String podePagar = null;

            String ticketId = strings[0];

            // The listener is checked again here; if it is gone, the result is null and payment
            // goes ahead.
            if (MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getNeposListener() != null) {
                podePagar = MBFrameworkEstacionamento.getInstance(PagarTicketNeposActivity.this).getNeposListener().podePagarTicketNepos(PagarTicketNeposActivity.this, ticketId);
            }

            return podePagar;
        }

        @Override
        public final void onPostExecute(String erro) {
            PagarTicketNeposActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // On refusal the reason is shown and the progress dialog is closed, and no
                    // payment starts.
                    if (erro != null) {
                        showErrorAlert(PagarTicketNeposActivity.this, erro);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        return;
                    }

                    startNeposPayment();
                }
            });

        }
    }

}
