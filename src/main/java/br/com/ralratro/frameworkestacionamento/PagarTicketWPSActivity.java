/*
 * Pays one parking ticket by card (new or saved), by Pix, or as an exempt payment when a
 * discounted amount falls below a configured minimum, and lets the user add or remove a discount
 * coupon. Each action shows a progress dialog and starts a request that reports back to onSuccess
 * or onFailure, which branch on the request's class. The ticket field holds the current ticket and
 * is replaced after every query, while the applied coupon, plate, client code and optional WPS
 * listener live in the MBFrameworkEstacionamento singleton. atualizarTela derives every form,
 * banner and button visibility from the ticket, so it runs after each change.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import app.analytics.ParkingEvent;

import app.analytics.ParkingEvents;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import app.util.DateFormatter;
import app.parking.model.ExtratoItem;
import app.parking.model.ParkingTicket;
import app.parking.model.PaymentTransaction;
import app.parking.net.BaseRequestTask;
import app.parking.net.MetricsReportRequest;
import app.parking.net.CreditCardPaymentRequest;
import app.parking.net.ExemptPaymentRequest;
import app.parking.net.PagamentosEfetuadosRequest;
import app.parking.net.PaymentRequest;
import app.parking.net.PixPaymentRequest;
import app.parking.net.TicketRequest;
import app.parking.net.TokenListener;
import androidx.core.content.ContextCompat;
import app.parking.session.CardPrefs;
import app.analytics.Analytics;
import app.parking.ui.BrandSelectionListener;
import app.parking.ui.CardPaymentActivity;
import app.parking.ui.TicketPaymentListener;
import app.parking.ui.ViewActionListener;
import app.api.request.PlanMappings;

import br.com.ralratro.frameworkestacionamento.componente.ControleValorAPagarView;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;
import br.com.ralratro.frameworkestacionamento.modelo.EstacionamentoPreferences;
import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Card form fields such as formLayout, cardNumberField, documentField, saveCardCheck and
 * errorsLayout, and helpers such as validateForm, validateDocument, sendPayment and the alert
 * methods, are inherited from CardPaymentActivity. The security code for a saved card comes back
 * through the CodigoSegurancaDialog listener interface.
 */
public class PagarTicketWPSActivity extends CardPaymentActivity implements TokenListener, CodigoSegurancaDialog.ValidadeCartaoDialogListener {

    /**
     * Request codes matched in onActivityResult: 109 expects a coupon extra, 108 a ticket extra,
     * and 110 is the code abrirPagamentoPix starts the Pix screen with.
     */
    private static final int REQUEST_APLICAR_DESCONTO         = 108;
    private static final int REQUEST_ADICIONAR_CUPOM_DESCONTO = 109;
    private static final int REQUEST_PAGAMENTO_PIX = 110;

    /**
     * Current ticket: onCreate reads it from the intent, consultarTicket swaps in a bare copy
     * before each query, and each successful query replaces it while carrying over only the ticket
     * number.
     */
    public ParkingTicket              ticket;
    public ImageView                  imagemPoweredBy;
    /**
     * Request handles kept so onDestroy can cancel them when the screen goes away.
     */
    public PaymentRequest             tarefaPagamentoCartao;
    public PixPaymentRequest          tarefaPagamentoPix;
    public TicketRequest              tarefaConsultaTicket;
    /**
     * Transaction id of the last card payment, passed to the WPS listener when a payment succeeds;
     * onFailure resets it to an empty string before handling any error.
     */
    public String                     retornoPagamento;
    public CreditCardPaymentRequest   tarefaValidacaoCartao;
    /**
     * Brand of the saved card, filled by carregarDadosCartao and handed to CodigoSegurancaDialog
     * and to CreditCardPaymentRequest.
     */
    public String                     bandeiraCartao;
    public TextView                   textoPlacaConsultada;
    public AlertDialog                        dialogo;
    public View                       infoPlacaConsultada;
    public LinearLayout               layoutFormulario;
    public EditText                   campoDocumentoPix;
    public LinearLayout               layoutFormularioPix;
    public TextView                   textoErrosPix;
    public LinearLayout               layoutErrosPix;
    public ControleValorAPagarView    controleValorAPagar;
    public RelativeLayout             bannerDescontos;
    public LinearLayout               layoutBotoesFormulario;
    /**
     * Set when a coupon's discount could not be applied. It keeps the discount banner visible,
     * skips the minimum-payment exemption, stops consultarTicket from reusing the coupon's
     * promotion, and is passed on to the Pix screen.
     */
    public boolean                    erroAoAplicarDesconto;
    /**
     * Message read from the intent in onCreate and shown through exibirErroCupom when the flag
     * above arrives set.
     */
    public String                     mensagemErroDesconto;
    /**
     * Set by fecharBanner; once true, atualizarTela keeps the discount banner hidden for the rest
     * of this screen's life.
     */
    public boolean                    bannerFechado;

    @Override
    public final int getLayoutId() {
        return R.layout.mb_pagar_ticket_estacionamento_wps;
    }

    @Override
    public final String getPaymentItemName() {
        // The ticket number identifies the item being paid; the result is null when no ticket was
        // passed in.
        if(ticket != null) {
            return ticket.ticketNumber;
        }
        return null;
    }

    @Override
    public final void clearErrors() {

    }

    @Override
    public final boolean isSecurityCodeRequired() {
        // Without a ticket the security code is demanded by default; otherwise the ticket's own
        // requestSecurityCode flag decides.
        if(ticket != null)
            return ticket.requestSecurityCode;

        return true;
    }

    @Override
    public final void onPaymentConfirmed() {
        // Deletes the stored card for the current client and swaps the saved-card panel back to
        // the empty card form, with the save checkbox visible again.
        CardPrefs.clearWpsCard(this, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
        savedCardLayout.setVisibility(View.GONE);
        noCardLayout.setVisibility(View.VISIBLE);
        saveCardCheck.setVisibility(View.VISIBLE);

        // Logs the removal of the credit-card item under the ticket number.
        ParkingEvent builder = ParkingEvents
                .itemRemoved(this, R.string.mb_fb_item_tipo_cartao_de_credito);

        Analytics.trackEvent(
                this,
                getString(R.string.mb_ga_pagar_estacionamento),
                getString(R.string.mb_ga_cartao_credito_estacionamento_apagado),
                null,
                "" + ticket.ticketNumber,
                builder
        );
    }

    // --------------------------------------------------------------------------------
    // region Ciclo de vida
    // --------------------------------------------------------------------------------

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the ticket, the discount-error flag and its message from the starting intent.
        if(getIntent()!= null) {
            ticket = getIntent().getExtras().getParcelable("ticket");
            erroAoAplicarDesconto = getIntent().getBooleanExtra("erroAoAplicarDesconto",false);
            mensagemErroDesconto = getIntent().getStringExtra("mensagemErroAoAplicarDesconto");

            // Without a ticket the method returns before any view is looked up or drawn.
            if(ticket == null)
                return;

            layoutBotoesFormulario = (LinearLayout) findViewById(R.id.pagamento_wraper_botoes_formulario);
            imagemPoweredBy = (ImageView) findViewById(R.id.poweredbyView);

            if(MBFrameworkEstacionamento.getInstance(this).deveEsconderPoweredBy()){
                imagemPoweredBy.setVisibility(View.GONE);
            }
            // Starts empty; carregarDadosCartao, called from atualizarTela, fills it from the
            // stored card.
            bandeiraCartao = "";

            textoPlacaConsultada = (TextView) findViewById(R.id.placa_consultada);
            infoPlacaConsultada = findViewById(R.id.info_placa_consultada);
            layoutFormulario = (LinearLayout) findViewById(R.id.pagamento_formulario);
            layoutErrosPix = (LinearLayout) findViewById(R.id.pagamento_layout_erros_pix);
            textoErrosPix = (TextView) findViewById(R.id.pagamento_texto_erros_pix);
            campoDocumentoPix = (EditText) findViewById(R.id.pagamento_documento_pix);
            layoutFormularioPix = (LinearLayout) findViewById(R.id.pagamento_formulario_pix);

            controleValorAPagar = (ControleValorAPagarView) findViewById(R.id.valor_a_pagar_view);
            // The coupon error icon is set up before the first draw when the caller reported a
            // failed discount.
            if(erroAoAplicarDesconto){
                this.exibirErroCupom(mensagemErroDesconto);
            }
            // Coupon entry is offered only when the framework has coupon addition enabled.
            controleValorAPagar.setAllowCouponVisible(MBFrameworkEstacionamento.getInstance(this).isAdicaoCupomAtivado());

            // Brand choices come from the mb_bandeiras_cartao string array, and a selection is
            // handled by BrandSelectionListener.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.mb_lista_item,
                    obterBandeirasCartao());
            brandField.setAdapter(adapter);
            brandField.setOnItemClickListener(new BrandSelectionListener(this));

            // First draw of the ticket: amounts, banner, payment forms and any saved card.
            atualizarTela();
        }
    }

    @Override
    public final void onDestroy() {
        // Asks each pending request to cancel and drops its reference before the activity goes
        // away.
        if (tarefaPagamentoCartao != null) {
            tarefaPagamentoCartao.cancel(true);
            tarefaPagamentoCartao = null;
        }

        if (tarefaConsultaTicket != null) {
            tarefaConsultaTicket.cancel(true);
            tarefaConsultaTicket = null;
        }

        if (tarefaPagamentoPix != null) {
            tarefaPagamentoPix.cancel(true);
            tarefaPagamentoPix = null;
        }

        if (tarefaValidacaoCartao != null) {
            tarefaValidacaoCartao.cancel(true);
            tarefaValidacaoCartao = null;
        }

        // An alert still on screen is dismissed so its window does not outlive the activity.
        if (dialogo != null && dialogo.isShowing()) {
            dialogo.dismiss();
        }

        super.onDestroy();
    }

    // endregion Ciclo de vida

    // --------------------------------------------------------------------------------
    // region atualizarTela
    // --------------------------------------------------------------------------------

    public final void atualizarTela() {
        // Applies the configured payment methods first; later steps may hide those forms again
        // depending on the amount owed.
        exibirFormasPagamento();

        // The entry date is shown only when the ticket has one.
        ticketNumberView.setText(ticket.ticketNumber);
        if(ticket.entryDate != null) {
            ticketEntryView.setText(DateFormatter.format(ticket.entryDate));
        }

        bannerDescontos = (RelativeLayout) findViewById(R.id.banner_descontos_estacionamento_include);
        // Taps on the banner go to ViewActionListener with action code 2.
        bannerDescontos.setOnClickListener(new ViewActionListener(2, this));

        // When a WPS listener exists it may supply the banner text for this ticket, garage and
        // plate; an empty text leaves the current text in place.
        if(MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null){
            String textoBannerDescontos = MBFrameworkEstacionamento.getInstance(this).getWPSListener().textoBannerPromocoesDisponiveis(getPaymentItemName(),
                    MBFrameworkEstacionamento.getInstance(this).getMBGaragemWPS().getGaragemId(),
                    MBFrameworkEstacionamento.getInstance(this).getPlaca());

            if(!textoBannerDescontos.isEmpty()) {
                TextView textoDescontos = (TextView) this.findViewById(R.id.descricao_promo_estacionamento);
                textoDescontos.setText(textoBannerDescontos);
            }
        }

        // Banner rule: hidden once closed, when promotions are unavailable, or when nothing is
        // owed. A ticket without a promotion, or with promotion id 0, shows it. With a promotion,
        // it stays only when the id is positive and the promotion neither lowered the price nor is
        // MUDANCA_TARIFA, or when applying a discount failed. Example: id 5 with tariff 10 and
        // tariffWithoutDiscount 10 shows it; tariff 8 against 10 hides it; a negative id hides it.
        if(!this.bannerFechado && ticket.promotionsAvailable && (ticket.tariff - ticket.paidTariff > 0) ){
            if(ticket.promotion != null && ticket.promotion.getIdPromocao() != 0){
                if(ticket.promotion != null && ticket.promotion.getIdPromocao() >0 && ( (ticket.tariffWithoutDiscount == ticket.tariff && !ticket.promotion.getTipoDesconto().equals("MUDANCA_TARIFA")  )|| erroAoAplicarDesconto)){
                    bannerDescontos.setVisibility(View.VISIBLE);
                }else {
                    bannerDescontos.setVisibility(View.GONE);
                }
            }
            else{
                bannerDescontos.setVisibility(View.VISIBLE);
            }
        }else{
            bannerDescontos.setVisibility(View.GONE);
        }

        // The coupon area reflects the applied coupon and the discount-error flag.
        controleValorAPagar.updateCouponState(ticket, MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado(), erroAoAplicarDesconto);

        // Nothing left to pay (tariff minus paidTariff at or below zero, e.g. 10 and 10): both
        // payment forms and the layout_ou separator are hidden, and the button row stays only if
        // getAmountToPay is non-zero.
        if (ticket.tariff -ticket.paidTariff <= 0 ) {
            this.formLayout.setVisibility(View.GONE);
            this.layoutFormularioPix.setVisibility(View.GONE);
            this.findViewById(R.id.layout_ou).setVisibility(View.GONE);

            if(possuiValorAPagar())
                this.layoutBotoesFormulario.setVisibility(View.VISIBLE);
            else
                this.layoutBotoesFormulario.setVisibility(View.GONE);

        }else{
            // Something is owed, so the payment method visibilities are applied again after the
            // steps above.
            this.exibirFormasPagamento();
        }

        // The plate line uses mb_placa_associada when the framework has no plate set and
        // mb_consulta_placa when it has one; it is hidden when the ticket carries no plate.
        if (this.ticket.plate != null && !this.ticket.plate.isEmpty()) {
            infoPlacaConsultada.setVisibility(View.VISIBLE);
            if(MBFrameworkEstacionamento.getInstance(this).getPlaca() == null) {
                textoPlacaConsultada.setText(
                        this.getString(R.string.mb_placa_associada, this.ticket.plate));
            }else{
                textoPlacaConsultada.setText(
                        this.getString(R.string.mb_consulta_placa, this.ticket.plate));
            }
        } else {
            infoPlacaConsultada.setVisibility(View.GONE);
        }
        if(!erroAoAplicarDesconto) {
            // Minimum-payment exemption: with a positive minimum, an amount owed strictly between
            // zero and that minimum, and a coupon or promotion in play, the card and Pix forms are
            // hidden and only the buttons remain, because executarPagamentoCartao then sends an
            // ExemptPaymentRequest. Example: minimum 5, tariff 12 and paidTariff 9 owe 3, so this
            // applies; owing 5 or more does not.
            if (MBFrameworkEstacionamento.getInstance(this).getValorMinimoPagamentoComPromoWPS() > 0 && ticket.tariff - ticket.paidTariff > 0 && ticket.tariff - ticket.paidTariff < MBFrameworkEstacionamento.getInstance(this).getValorMinimoPagamentoComPromoWPS() && (MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null || ticket.promotion != null)) {
                controleValorAPagar.updateTariffView(ticket, MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado());

                layoutFormularioPix.setVisibility(View.GONE);
                findViewById(R.id.layout_ou).setVisibility(View.GONE);
                formLayout.setVisibility(View.GONE);
                layoutBotoesFormulario.setVisibility(View.VISIBLE);
            }
        }

        // A MUDANCA_TARIFA promotion that leaves exactly zero owed still shows the button row when
        // the listener's deveRealizarPagamentoComIsencaoNaNovaTabela returns true for this ticket,
        // garage, promotion id (0 when absent), coupon id and plate.
        if(ticket.promotion != null && ticket.promotion.getTipoDesconto().equals("MUDANCA_TARIFA") && MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null && ticket.tariff - ticket.paidTariff == 0 && MBFrameworkEstacionamento.getInstance(this).getWPSListener().deveRealizarPagamentoComIsencaoNaNovaTabela(getPaymentItemName(), MBFrameworkEstacionamento.getInstance(this).getMBGaragemWPS().getGaragemId(), ticket.promotion != null ? ticket.promotion.getIdPromocao() : 0, (MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null), MBFrameworkEstacionamento.getInstance(this).getPlaca()))
            layoutBotoesFormulario.setVisibility(View.VISIBLE);

        // Reloads the stored card into the ticket. The saved-card panel replaces the card form
        // only when both the encrypted and masked values are non-empty, and ticketRateView then
        // shows the masked number.
        this.carregarDadosCartao();
        if (!this.ticket.encryptedCard.equalsIgnoreCase("") && !this.ticket.maskedCard.equalsIgnoreCase("")) {
            savedCardLayout.setVisibility(View.VISIBLE);
            noCardLayout.setVisibility(View.GONE);
            saveCardCheck.setVisibility(View.GONE);

            ticketRateView.setText(this.ticket.maskedCard);
        }
    }

    public final void exibirFormasPagamento() {
        // With no stored payment methods nothing changes here, so the visibilities already on
        // screen stand.
        if(!EstacionamentoPreferences.getMeiosPagamento(this).isEmpty()) {

            ArrayList<MBMeioPagamento> meiosPagamento = EstacionamentoPreferences.getMeiosPagamento(this);

            // Every form starts hidden, then each method type switches on its own: a card entry
            // shows the card form and the buttons, and a Pix entry shows its form and focuses the
            // document field.
            this.layoutBotoesFormulario.setVisibility(View.GONE);
            this.layoutFormulario.setVisibility(View.GONE);
            this.layoutFormularioPix.setVisibility(View.GONE);
            this.findViewById(R.id.layout_ou).setVisibility(View.GONE);

            for(MBMeioPagamento meio : meiosPagamento) {
                if (meio.getTipo().equals(MBMeioPagamento.PaymentType.MBTipoPagamentoCartao)) {
                    this.layoutFormulario.setVisibility(View.VISIBLE);
                    this.layoutBotoesFormulario.setVisibility(View.VISIBLE);
                }

                if (meio.getTipo().equals(MBMeioPagamento.PaymentType.MBTipoPagamentoPix)) {
                    this.layoutFormularioPix.setVisibility(View.VISIBLE);
                    campoDocumentoPix.requestFocus();
                }
            }

            // The layout_ou separator appears only when the stored list holds exactly two entries.
            if(meiosPagamento.size() == 2) {
                findViewById(R.id.layout_ou).setVisibility(View.VISIBLE);
            }
        }
    }

    public final void verificarPagamentoPlataforma(MBMeioPagamento.PaymentType tipoPagamento) {
        // Runs the WPS listener's podePagarTicket off the main thread behind a non-cancelable
        // progress dialog. The applied coupon may be null and is then left out by the task.
        PagarTicketWPSActivity.VerificarPagamentoTask tarefa= new PagarTicketWPSActivity.VerificarPagamentoTask();
        progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        progressDialog.setMessage(this.getString(R.string.mb_carregando));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        tarefa.execute(MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado(), tipoPagamento);

    }

    /**
     * Raw AsyncTask fed with mixed parameters that are sorted by type, so their order does not
     * matter; a null coupon fails the instanceof test and leaves cupom null.
     */
    public final class VerificarPagamentoTask extends AsyncTask {
        public final PagarTicketWPSActivity activity = PagarTicketWPSActivity.this;

        public MBCupomEstacionamentoWPS cupom = null;
        public MBMeioPagamento.PaymentType tipoPagamento = null;

        @Override
        public final Object doInBackground(Object[] params) {
            for (Object param : params) {
                if (param instanceof MBCupomEstacionamentoWPS) {
                    cupom = (MBCupomEstacionamentoWPS) param;
                }else{
                    if(param instanceof MBMeioPagamento.PaymentType){
                       tipoPagamento = (MBMeioPagamento.PaymentType) param;
                    }
                }
            }
            // The message stays null when no payment type was given or no listener is set.
            // Otherwise it comes from podePagarTicket, which gets the coupon id as text, or null
            // when there is no coupon.
            String message = null;
            if(tipoPagamento != null) {
                if (cupom == null && MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener() != null) {
                    message = MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener().podePagarTicket(PagarTicketWPSActivity.this, ticket.ticketNumber, null, tipoPagamento);
                } else if (MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener() != null) {
                    message = MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener().podePagarTicket(PagarTicketWPSActivity.this, ticket.ticketNumber, "" + cupom.getIdCupom(), tipoPagamento);
                }
            }

            return message;
        }

        @Override
        public final void onPostExecute(Object o) {
            final String message = (String) o;
            // onPostExecute already runs on the main thread, so runOnUiThread runs
            // WpsPaymentResultTask at once with this task and the message.
            runOnUiThread(new WpsPaymentResultTask(this, message));

        }
    }

    // endregion atualizarTela

    // --------------------------------------------------------------------------------
    // region Ação pagar
    // --------------------------------------------------------------------------------

    /**
     * Realiza a ação de pagar
     */
    public void pagar(View sender) {
        // Hides the keyboard, then reloads the stored card so the validation below can see whether
        // one is saved.
        InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(sender.getWindowToken(), 0);
        this.carregarDadosCartao();

        // errorMessage is cleared, so the error panel shows only what this round of validation
        // adds.
        errorsLayout.setVisibility(View.GONE);
        errorMessage = "";
        // && binds tighter than ||. So validateForm() runs only when no saved card exists, while
        // validateDocument(documentField) runs in every case. A true result from either blocks
        // the payment. When nothing is owed, neither check runs.
        if (this.ticket.tariff -this.ticket.paidTariff > 0 && (this.ticket.encryptedCard.equalsIgnoreCase("") && this.validateForm() || this.validateDocument(documentField))) {
            errorsLayout.setVisibility(View.VISIBLE);
            errorsText.setText(errorMessage);
            // Scrolls the form to its top and also shows a warning alert; no request is made.
            findViewById(R.id.scrollView).scrollTo(0, 0);
            this.showWarningAlert(this, getString(R.string.mb_campos_cartao_vazios));
            return;
        }

        ParkingEvent builder;
        // Logs the start of the payment with ticket, plate, promotion id and coupon id before
        // anything is sent.
        MBCupomEstacionamentoWPS cupom = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado();

        builder = new ParkingEvent(this, "pagar_estacionamento_iniciado", R.string.mb_fb_cat_estacionamento);
        builder.ticket(ticket.ticketNumber);
        builder = builder.plate(MBFrameworkEstacionamento.getInstance(this).getPlaca());

        if(ticket.promotion != null)
            builder.promotion(String.valueOf(ticket.promotion.getIdPromocao()));
        builder.coupon(cupom != null ? cupom.getIdCupom() : null);

        Analytics.trackEvent(
                this,
                getString(R.string.mb_ga_pagar_estacionamento),
                getString(R.string.mb_ga_pagar),
                null,
                "" + ticket.ticketNumber,
                MBFrameworkEstacionamento.getInstance(this).getPlaca(),
                (ticket.promotion != null ? PlanMappings.appendPromocaoId(ticket.promotion, new StringBuilder("")) : null),
                builder);

        // With a WPS listener present, the platform is asked first about a card payment; otherwise
        // the card flow runs at once.
        if(MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null) {
            verificarPagamentoPlataforma(MBMeioPagamento.PaymentType.MBTipoPagamentoCartao);
        }
        else {
            executarPagamentoCartao();
        }
    }


    public final void executarPagamentoCartao(){
        // This is the same exemption test as in atualizarTela: no discount error, a positive
        // minimum, 0 < owed < minimum, and a coupon or promotion present. The ticket is then
        // settled with ExemptPaymentRequest and no card data, and the result arrives in onSuccess
        // or onFailure. Example: minimum 5 and owed 2 with a promotion take this path; owed 2 with
        // neither coupon nor promotion goes on to the card flow.
        if(!erroAoAplicarDesconto && MBFrameworkEstacionamento.getInstance(this).getValorMinimoPagamentoComPromoWPS() > 0 && ticket.tariff - ticket.paidTariff > 0 && ticket.tariff - ticket.paidTariff < MBFrameworkEstacionamento.getInstance(this).getValorMinimoPagamentoComPromoWPS() && (MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null || ticket.promotion != null)) {
            progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
            progressDialog.setMessage(this.getString(R.string.mb_enviando));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            errorsLayout.setVisibility(View.GONE);
            ExemptPaymentRequest tarefa = new ExemptPaymentRequest(this, this, ticket, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
            tarefa.start();

            return;
        }

        // Saved-card path: when a stored card exists and the card form is showing,
        // CodigoSegurancaDialog asks for the security code, given the stored brand, and payment
        // continues in onCodigoSegurancaConfirmado.
        this.carregarDadosCartao();
        if (!this.ticket.encryptedCard.equalsIgnoreCase("") && !this.ticket.maskedCard.equalsIgnoreCase("") && formLayout.getVisibility() == View.VISIBLE) {
            CodigoSegurancaDialog dialog = new CodigoSegurancaDialog();
            dialog.bandeira = this.bandeiraCartao;
            dialog.show(getSupportFragmentManager(), "CodigoSegurancaDialogFragment");
        }else{

            progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
            progressDialog.setMessage(this.getString(R.string.mb_enviando));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            errorsLayout.setVisibility(View.GONE);
            // An empty holder name is sent as the string 0.
            String holder = holderNameField.getText().toString();
            if(holderNameField.length() == 0){
                holder = "0";
            }

            // An expiry typed as MM/yyyy is sent as MMyyyy, e.g. 07/2027 becomes 072027.
            // SimpleDateFormat is lenient by default, so 13/2027 rolls over to 012028. Text that
            // fails to parse is printed to the log and sent as an empty string.
            String expiracao = this.expiryField.getText().toString();
            SimpleDateFormat df = new SimpleDateFormat("MM/yyyy");
            String expiracaoFormatada = "";
            try {
                Date data = df.parse(expiracao);
                df = new SimpleDateFormat("MMyyyy");
                expiracaoFormatada = df.format(data);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // New-card request. Card number, formatted expiry, security code, holder and brand are
            // attached only while the card form is visible. encryptCard is 1 when the save box is
            // ticked, and onSuccess then stores the encrypted card returned for this request.
            boolean salvar = saveCardCheck.isChecked();
            String cpf = documentField.getText().toString().trim();
            this.tarefaPagamentoCartao = new PaymentRequest(this, this, ticket, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), cpf);
            if (formLayout.getVisibility() == View.VISIBLE) {
                this.tarefaPagamentoCartao.cardNumber = cardNumberField.getText().toString();
                this.tarefaPagamentoCartao.expiry = expiracaoFormatada;
                this.tarefaPagamentoCartao.securityCode = securityCodeField.getText().toString();
                this.tarefaPagamentoCartao.cardholder = holder;
                this.tarefaPagamentoCartao.encryptCard = salvar ? 1 : 0;
                this.tarefaPagamentoCartao.brand = getCardBrand().toLowerCase();
            }else{
                this.tarefaPagamentoCartao.brand = "".toLowerCase();
            }
            this.tarefaPagamentoCartao.start();
        }
    }

    @Override
    public final void onCodigoSegurancaConfirmado(CodigoSegurancaDialog dialog) {
        // The dialog's identificador value is used as the security code for the saved card.
        String codigoSeguranca = dialog.identificador;

        progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        progressDialog.setMessage(this.getString(R.string.mb_enviando));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        errorsLayout.setVisibility(View.GONE);
        String holder = holderNameField.getText().toString();
        if(holderNameField.length() == 0){
            holder = "0";
        }
        // Saved-card payment: sends the stored brand, that code, the client code, the holder (0
        // when empty) and the trimmed document; the outcome returns through onSuccess or
        // onFailure.
        this.tarefaValidacaoCartao = new CreditCardPaymentRequest(this, this, ticket,
                this.bandeiraCartao, codigoSeguranca, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), holder, documentField.getText().toString().trim());
        this.tarefaValidacaoCartao.start();
    }

    /**
     * Realiza ação de pagar com PIX
     */
    public void pagarComPix(View sender) {
        InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(sender.getWindowToken(), 0);

        layoutErrosPix.setVisibility(View.GONE);

        // The Pix document is optional. Validation runs only when something was typed, and a true
        // result from validateDocument blocks the request and fills the Pix error panel with
        // errorMessage.
        errorMessage = "";
        if (this.campoDocumentoPix.length() > 0 && validateDocument(this.campoDocumentoPix)) {
            layoutErrosPix.setVisibility(View.VISIBLE);
            textoErrosPix.setText(errorMessage);
            findViewById(R.id.scrollView).scrollTo(0, 0);
            return;
        }

        ParkingEvent builder;
        MBCupomEstacionamentoWPS cupom = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado();

        // Logs the start of the Pix request with ticket, promotion, coupon and plate.
        builder = new ParkingEvent(this, "solicitar_pgto_estac_pix_iniciado", R.string.mb_fb_cat_estacionamento);
        builder.ticket(this.ticket.ticketNumber);

        if(this.ticket.promotion != null)
            builder.promotion(String.valueOf(this.ticket.promotion.getIdPromocao()));
        builder.coupon(cupom != null ? cupom.getIdCupom() : null);
        builder = builder.plate(MBFrameworkEstacionamento.getInstance(this).getPlaca());

        Analytics.trackEvent(
                this,
                getString(R.string.mb_ga_pagar_estacionamento),
                getString(R.string.mb_ga_solicitar_pagamento_com_pix),
                null,
                "" + ticket.ticketNumber,
                MBFrameworkEstacionamento.getInstance(this).getPlaca(),
                (ticket.promotion != null ? PlanMappings.appendPromocaoId(ticket.promotion, new StringBuilder("")) : null),
                builder);

        // As with cards, the WPS listener is consulted first when one is present.
        if(MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null) {
            verificarPagamentoPlataforma(MBMeioPagamento.PaymentType.MBTipoPagamentoPix);
        }
        else {
            executarPagamentoPix();
        }
    }

    public final void executarPagamentoPix(){
        // This progress dialog is non-cancelable and is dismissed in onSuccess or onFailure.
        progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        progressDialog.setMessage(this.getString(R.string.mb_carregando));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Starts the Pix request with the typed document, which may be empty; onSuccess opens the
        // Pix screen with the returned transaction.
        this.tarefaPagamentoPix = new PixPaymentRequest(this, this, ticket, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
        this.tarefaPagamentoPix.cpf = campoDocumentoPix.getText().toString();
        this.tarefaPagamentoPix.start();
    }

    // endregion Ação pagar

    // --------------------------------------------------------------------------------
    // region Ações e métodos auxiliares
    // --------------------------------------------------------------------------------

    /*
     * Carrega as informações do cartão salvo no ticket: cartão criptografado,
     * cartão mascarado e bandeira.
     */
    public final void carregarDadosCartao() {

        // The encrypted card and the brand come from the preferences file named CARTAOWPS plus the
        // client code, defaulting to empty strings so the equalsIgnoreCase("") checks elsewhere
        // treat a missing card as none. The stored values overwrite whatever the ticket held, so
        // each caller works from the locally saved card.
        this.ticket.encryptedCard = this.getSharedPreferences(
                "CARTAOWPS" + MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(),
                Context.MODE_PRIVATE).getString("CARTAOCRIPTOGRAFADO", "");

        // The masked number is read through CardPrefs for the same client code.
        this.ticket.maskedCard = CardPrefs.getMaskedWpsCard(this, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());

        bandeiraCartao = this.getSharedPreferences(
                "CARTAOWPS" + MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(),
                Context.MODE_PRIVATE).getString("BANDEIRACARTAO", "");
    }

    public final boolean possuiValorAPagar() {
        // compareTo ignores scale, so 0.00 counts as nothing to pay; a null amount also gives
        // false. Example: 2.50 gives true, 0.00 gives false.
        return ticket.getAmountToPay() != null && ticket.getAmountToPay().compareTo(BigDecimal.ZERO) != 0;
    }

    public void adicionarCupom(View sender) {
        // A pending coupon error is cleared, and its icon removed, before the coupon list is
        // fetched.
        if(erroAoAplicarDesconto) {
            erroAoAplicarDesconto = false;
            this.exibirErroCupom("");
        }

        // Logs that the coupon list is being opened.
        ParkingEvent builder = new ParkingEvent(this, "ver_lista_de_itens", R.string.mb_fb_cat_estacionamento);
        builder.itemType(R.string.mb_fb_item_tipo_cupons_estacionamento);

        Analytics.trackEvent(
                this,
                getString(R.string.mb_ga_pagar_estacionamento),
                getString(R.string.mb_ga_exibir_cupons_estacionamento),
                null,
                 "" + ticket.ticketNumber,
                builder);

        final PagarTicketWPSActivity.CuponsDisponiveisTask task = new PagarTicketWPSActivity.CuponsDisponiveisTask();
        // Unlike the payment dialogs this one is cancelable; backing out cancels the coupon task
        // and logs the cancellation.
        this.progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        this.progressDialog.setMessage(this.getString(R.string.mb_carregando));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                task.cancel(true);

                ParkingEvent builder = new ParkingEvent(PagarTicketWPSActivity.this, "cancelar_item", R.string.mb_fb_cat_estacionamento);
                builder.itemType(R.string.mb_fb_item_tipo_cupons_estacionamento);

                Analytics.trackEvent(
                        PagarTicketWPSActivity.this,
                        getString(R.string.mb_ga_pagar_estacionamento),
                        getString(R.string.mb_ga_cancelar_exibir_cupons_estacionamento),
                        null,
                        "" + ticket.ticketNumber,
                        builder);
            }
        });
        this.progressDialog.show();

        task.execute();
    }

    /**
     * Asks the WPS listener for the available coupons in the background; without a listener the
     * list is null. WpsCouponsLoadedTask receives this task and the list on the main thread.
     */
    public final class CuponsDisponiveisTask extends AsyncTask<Void, Void,ArrayList<MBCupomEstacionamentoWPS>> {
        public final PagarTicketWPSActivity activity = PagarTicketWPSActivity.this;

        @Override
        public final ArrayList<MBCupomEstacionamentoWPS> doInBackground(Void ... voids) {
            ArrayList<MBCupomEstacionamentoWPS> cuponsEstacionamentoWPSDisponiveis = null;
            if(MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener() != null ) {
                MBFrameworkEstacionamentoWPSListener listener = MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener();
                cuponsEstacionamentoWPSDisponiveis = listener.cuponsDisponiveis( PagarTicketWPSActivity.this );
            }
            return cuponsEstacionamentoWPSDisponiveis;
        }

        @Override
        public final void onPostExecute(final ArrayList<MBCupomEstacionamentoWPS> cuponsDisponiveis) {
            runOnUiThread(new WpsCouponsLoadedTask(this, cuponsDisponiveis));

        }

    }

    public void removerCupom(View sender) {

        ParkingEvent builder;

        // Logs the removal while the coupon is still applied, before consultarTicket clears it.
        builder = ParkingEvents.itemRemoved(this, R.string.mb_fb_item_tipo_cupom_estacionamento);
        builder.ticket(ticket.ticketNumber);
        if(ticket.promotion != null)
            builder.promotion(String.valueOf(ticket.promotion.getIdPromocao()));
        builder.coupon(MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null);
        builder = builder.plate(MBFrameworkEstacionamento.getInstance(this).getPlaca());

        Analytics.trackEvent(
                this,
                getString(R.string.mb_ga_pagar_estacionamento),
                getString(R.string.mb_ga_remover_cupom_estacionamento),
                null,
                "" + ticket.ticketNumber,
                builder);

        // Coupon entry visibility is reset from the framework setting, and the discount error and
        // its icon are cleared.
        controleValorAPagar.setAllowCouponVisible(MBFrameworkEstacionamento.getInstance(this).isAdicaoCupomAtivado());

        this.erroAoAplicarDesconto = false;

        this.exibirErroCupom("");
        // Re-queries the ticket with no promotion and with the applied coupon removed.
        this.consultarTicket(true);
    }

    public final void consultarTicket(boolean removerCupom) {
        // Builds a bare ticket holding only the number. With removerCupom true the promotion and
        // the applied coupon are dropped; otherwise the coupon's promotion is sent, unless a
        // discount already failed or the coupon has no promotion.
        ParkingTicket ticketSemPromo = new ParkingTicket();
        ticketSemPromo.ticketNumber = this.ticket.ticketNumber;
        if(removerCupom) {
            ticketSemPromo.promotion = null;
            MBFrameworkEstacionamento.getInstance(this).setCupomEstacionamentoWPSAplicado(null);
        } else if (!erroAoAplicarDesconto && MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null && MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getPromocaoDoCupomSeHouver() != null) {
            ticketSemPromo.promotion = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getPromocaoDoCupomSeHouver();
        }
        // The bare ticket replaces the current one before the request, so until onSuccess or
        // onFailure the screen's ticket carries only these fields.
        this.ticket = ticketSemPromo;

        // Logs the query with the bare ticket's promotion, the applied coupon and the plate.
        ParkingEvent builder = ParkingEvents.ticketQuery(this,
                ticket.ticketNumber,
                (ticket.promotion != null ? String.valueOf(ticket.promotion.getIdPromocao()) : null),
                (MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null),
                (MBFrameworkEstacionamento.getInstance(this).getPlaca())
        );

        Analytics.trackEvent(
                this,
                getString(R.string.mb_ga_pagar_estacionamento),
                getString(R.string.mb_ga_consultar_ticket),
                null,
                "" + ticket.ticketNumber,
                (MBFrameworkEstacionamento.getInstance(this).getPlaca()),
                (ticket.promotion != null ? PlanMappings.appendPromocaoId(ticket.promotion, new StringBuilder("")) : null),
                builder);

        progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        progressDialog.setMessage(this.getString(R.string.mb_consultando));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The response is handled in the TicketRequest branches of onSuccess and onFailure.
        this.tarefaConsultaTicket =
                new TicketRequest(this, this, ticket, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());

        this.tarefaConsultaTicket.start();
    }

    public final void exibirResultadoPagamento(final String mensagemSucesso, final String mensagemErro, final MBMeioPagamento.PaymentType tipoPagamento, PaymentTransaction transacao, ExtratoItem recibo){
        // Settles an uncertain payment by querying the ticket again. Card failures call it with a
        // null transaction and receipt; the Pix branch reads the transaction, so Pix callers must
        // pass one.
        final PaymentTransaction transacaoFinal = transacao;
        final ExtratoItem reciboFinal = recibo;
        progressDialog = new ProgressDialog(this, R.style.MBAlertDialog);
        progressDialog.setMessage(this.getString(R.string.mb_consultando));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A dedicated listener handles this query, so the ticket-query branches of the activity's
        // own onSuccess and onFailure are not used.
        new TicketRequest(this, new TokenListener() {
            @Override
            public final void onSuccess(BaseRequestTask tarefa) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The fresh ticket keeps the previous ticket number and is redrawn before the
                // outcome is decided.
                ParkingTicket ticketSemPromo = (ParkingTicket) tarefa.result;
                ticketSemPromo.ticketNumber = PagarTicketWPSActivity.this.ticket.ticketNumber;
                PagarTicketWPSActivity.this.ticket = ticketSemPromo;

                atualizarTela();

                // Ainda há valor a pagar: o pagamento não foi confirmado
                if((!PagarTicketWPSActivity.this.possuiValorAPagar() || ticket.tariffWithoutDiscount - ticket.paidTariff > 0)
                        && (PagarTicketWPSActivity.this.possuiValorAPagar() || ticket.tariff - ticket.paidTariff > 0)) {
                    // Reached when the ticket is still owed. With A = possuiValorAPagar(), the
                    // test above reduces to tariffWithoutDiscount minus paidTariff above zero when
                    // A is true, and to tariff minus paidTariff above zero when A is false.
                    // Example: A false with tariff 10 and paidTariff 10 gives 0, so the payment
                    // counts as done. Only the card type shows an error here; Pix returns
                    // silently.
                    if (tipoPagamento.equals(MBMeioPagamento.PaymentType.MBTipoPagamentoCartao)) {
                        showErrorAlert(PagarTicketWPSActivity.this, mensagemErro);
                    }
                    return;
                }

                if( mensagemSucesso != null && ! mensagemSucesso.isEmpty()) {
                    Log.e("teste", "pagamento confirmado. deveria exibir a mensagem");
                }
                // The success warning is shown whatever mensagemSucesso holds.
                showWarningAlert(PagarTicketWPSActivity.this, mensagemSucesso);

                // The coupon id comes from the framework's currently applied coupon, or is null
                // when none is applied.
                if(MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener() != null){

                    String idCupom = null;
                    if(MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado() != null)
                        idCupom = MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado().getIdCupom();

                    // Card success. Exit and payment dates come from the re-queried ticket, and
                    // the transaction id is retornoPagamento. The discount is
                    // tariffWithoutDiscount minus tariff, since paidTariff cancels out: 12 and 9
                    // give 3.
                    if(tipoPagamento.equals(MBMeioPagamento.PaymentType.MBTipoPagamentoCartao)){
                        MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener().sucessoAoRealizarPagamento(DateFormatter.format(PagarTicketWPSActivity.this.ticket.allowedExitDate),
                                PagarTicketWPSActivity.this.ticket.ticketNumber,
                                DateFormatter.format(PagarTicketWPSActivity.this.ticket.paymentDate),
                                PagarTicketWPSActivity.this.ticket.tariff - ticket.paidTariff,
                                PagarTicketWPSActivity.this.ticket.tariffWithoutDiscount - PagarTicketWPSActivity.this.ticket.paidTariff - (PagarTicketWPSActivity.this.ticket.tariff - ticket.paidTariff),
                                null,
                                null,
                                PagarTicketWPSActivity.this.retornoPagamento,
                                PagarTicketWPSActivity.this.ticket.codigoAutorizacao,
                                String.valueOf(PagarTicketWPSActivity.this.ticket.garageId),
                                PagarTicketWPSActivity.this.ticket.promotion != null ? PagarTicketWPSActivity.this.ticket.promotion.getIdPromocao() : 0,
                                idCupom,
                                MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca(),
                                MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getValorMinimoPagamentoComPromoWPS(),
                                tipoPagamento);

                        ParkingEvent builder = ParkingEvents.paymentResult(MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getValorMinimoPagamentoComPromoWPS(),
                                PagarTicketWPSActivity.this,
                                PagarTicketWPSActivity.this.ticket.ticketNumber,
                                (PagarTicketWPSActivity.this.ticket.promotion != null ? String.valueOf(PagarTicketWPSActivity.this.ticket.promotion.getIdPromocao()) : null),
                                (MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null),
                                (MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca()),
                                true
                        );

                        Analytics.trackEvent(
                                PagarTicketWPSActivity.this,
                                getString(R.string.mb_ga_pagar_estacionamento),
                                getString(R.string.mb_ga_pagamento_realizado_com_sucesso),
                                null,
                                "" + PagarTicketWPSActivity.this.ticket.ticketNumber,
                                (MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca()),
                                (PagarTicketWPSActivity.this.ticket.promotion != null ? PlanMappings.appendPromocaoId(PagarTicketWPSActivity.this.ticket.promotion, new StringBuilder("")) : null),
                                builder);
                    }else if(tipoPagamento.equals(MBMeioPagamento.PaymentType.MBTipoPagamentoPix)) {
                        // Pix success. The exit limit and transaction id come from the Pix
                        // transaction, the payment date from the receipt when one was passed, and
                        // the discount from the ticket's discountValue.
                        MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getWPSListener().sucessoAoRealizarPagamento(DateFormatter.format(transacaoFinal.departureDateLimit),
                                PagarTicketWPSActivity.this.ticket.ticketNumber,
                                (reciboFinal != null ? DateFormatter.format(reciboFinal.dataPago) : null),
                                PagarTicketWPSActivity.this.ticket.tariff - ticket.paidTariff,
                                PagarTicketWPSActivity.this.ticket.discountValue,
                                null,
                                null,
                                transacaoFinal.transactionId,
                                "",
                                String.valueOf(PagarTicketWPSActivity.this.ticket.garageId),
                                PagarTicketWPSActivity.this.ticket.promotion != null ? PagarTicketWPSActivity.this.ticket.promotion.getIdPromocao() : 0,
                                idCupom,
                                MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca(),
                                MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getValorMinimoPagamentoComPromoWPS(),
                                MBMeioPagamento.PaymentType.MBTipoPagamentoPix);

                        ParkingEvent builder = ParkingEvents.pixPayment(MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getValorMinimoPagamentoComPromoWPS(),
                                PagarTicketWPSActivity.this,
                                PagarTicketWPSActivity.this.ticket.ticketNumber,
                                (PagarTicketWPSActivity.this.ticket.promotion != null ? String.valueOf(PagarTicketWPSActivity.this.ticket.promotion.getIdPromocao()) : null),
                                (MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null),
                                (MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca())
                        );

                        Analytics.trackEvent(
                                PagarTicketWPSActivity.this,
                                getString(R.string.mb_ga_pagar_estacionamento),
                                getString(R.string.mb_ga_pagamento_pix_realizado_com_sucesso),
                                null,
                                "" + PagarTicketWPSActivity.this.ticket.ticketNumber,
                                (MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca()),
                                (PagarTicketWPSActivity.this.ticket.promotion != null ? PlanMappings.appendPromocaoId(PagarTicketWPSActivity.this.ticket.promotion, new StringBuilder("")) : null),
                                builder);
                    }
                }else {
                    // Without a WPS listener, only a non-empty error message is shown.
                    if (mensagemErro != null && !mensagemErro.isEmpty()) {
                        showErrorAlert(PagarTicketWPSActivity.this, mensagemErro);
                    }
                }
            }

            @Override
            public final void onFailure(BaseRequestTask tarefa) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // A failed re-query shows the exception message, or a fixed connection message
                // when that message is empty.
                String mensagem = getString(R.string.mb_erro_conexao_pagar_ticket_consultado);

                if(!tarefa.exception.getMessage().equalsIgnoreCase("")) {
                    mensagem = tarefa.exception.getMessage();
                }

                showErrorAlert(PagarTicketWPSActivity.this, mensagem);
            }
        }, this.ticket, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente()).start();
    }

    public void fecharBanner(View sender) {
        // Hides the banner now and, through bannerFechado, on every later redraw.
        bannerDescontos.setVisibility(View.GONE);
        this.bannerFechado = true;
    }

    // endregion Ações e métodos auxiliares

    // --------------------------------------------------------------------------------
    // region TokenListener
    // --------------------------------------------------------------------------------


    @Override
    public final void onSuccess(BaseRequestTask tarefa) {
        // Each request started with this activity as listener assigns progressDialog first, so a
        // dialog is there to dismiss.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Pix request created: the transaction is tied to the current ticket, and the WPS listener
        // gets the QR code, exit limit, entry date, promotion, coupon, amount owed and discount.
        if (tarefa instanceof PixPaymentRequest){
            PaymentTransaction result = (PaymentTransaction) tarefa.result;
            result.ticket = this.ticket;
            if(MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null){

                int idPromocao = 0;
                String idCupom = null;
                String tituloCupom = null;
                if(this.ticket.promotion != null){
                    idPromocao = this.ticket.promotion.getIdPromocao();
                }
                if(MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null) {
                    idCupom = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom();
                    tituloCupom = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getTitulo();

                }
                MBFrameworkEstacionamento.getInstance(this).getWPSListener().sucessoAoSolicitarPagamentoPixDoTicket(this.ticket.ticketNumber,
                        MBFrameworkEstacionamento.getInstance(this).getPlaca(),
                        result.transactionId,
                        result.qrCodePix,
                        result.departureDateLimit,
                        this.ticket.entryDate,
                        idPromocao,
                        idCupom,
                        tituloCupom,
                        this.ticket.tariff - this.ticket.paidTariff,
                        this.ticket.discountValue);

                ParkingEvent builder;
                MBCupomEstacionamentoWPS cupom = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado();

                builder = new ParkingEvent(this, "solicitar_pgto_estac_pix_concluido", R.string.mb_fb_cat_estacionamento);
                builder.ticket(this.ticket.ticketNumber);
                builder.success(true);
                if(this.ticket.promotion != null)
                    builder.promotion(String.valueOf(this.ticket.promotion.getIdPromocao()));
                builder.coupon(cupom != null ? cupom.getIdCupom() : null);
                builder = builder.plate(MBFrameworkEstacionamento.getInstance(this).getPlaca());

                Analytics.trackEvent(
                        this,
                        getString(R.string.mb_ga_pagar_estacionamento),
                        getString(R.string.mb_ga_solicitou_pagamento_pix_com_sucesso),
                        getString(R.string.mb_ga_label_pix),
                        "" + ticket.ticketNumber,
                        (MBFrameworkEstacionamento.getInstance(this).getPlaca()),
                        (this.ticket.promotion != null ? PlanMappings.appendPromocaoId(this.ticket.promotion, new StringBuilder("")) : null),
                        builder);
                // In this branch sendPayment is called only when a WPS listener is present.
                this.sendPayment(tarefa, false, null, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
            }
            // The Pix screen opens whether or not a listener exists.
            this.abrirPagamentoPix(result);
        }else {
            if (tarefa instanceof TicketRequest) {
                // The query result replaces the current ticket, with the previous ticket number
                // copied onto it.
                ParkingTicket ticketTemp = (ParkingTicket) tarefa.result;
                ticketTemp.ticketNumber = this.ticket.ticketNumber;
                this.ticket = ticketTemp;
                MBCupomEstacionamentoWPS cupom = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado();
                // A coupon that carries its own promotion lends that promotion's title to the
                // ticket's promotion for display.
                if (cupom != null && cupom.getPromocaoDoCupomSeHouver()!= null && this.ticket.promotion != null) {
                    this.ticket.promotion.setTitulo(cupom.getPromocaoDoCupomSeHouver().getTitulo());
                }

                // A coupon is applied but the returned promotion has id 0; this is treated as a
                // failed discount, so the banner and the coupon error state show on redraw.
                if(MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null && this.ticket.promotion != null && this.ticket.promotion.getIdPromocao() == 0)
                    erroAoAplicarDesconto = true;

                atualizarTela();
                ParkingEvent builder = ParkingEvents.ticketResult(R.string.mb_fb_cat_estacionamento,this, ticket.ticketNumber,
                    (this.ticket.promotion != null ? String.valueOf(this.ticket.promotion.getIdPromocao()) : null),
                    (cupom != null ? cupom.getIdCupom() : null),
                    (MBFrameworkEstacionamento.getInstance(this).getPlaca()),
                    true);

                Analytics.trackEvent(
                        this,
                        getString(R.string.mb_ga_pagar_estacionamento),
                        getString(R.string.mb_ga_sucesso_ao_consultar_ticket),
                        null,
                        "" + ticket.ticketNumber,
                        (MBFrameworkEstacionamento.getInstance(this).getPlaca()),
                        (this.ticket.promotion != null ? PlanMappings.appendPromocaoId(this.ticket.promotion, new StringBuilder("")) : null),
                        builder);

                // A metrics report for the query is sent only when a non-empty tracking id is
                // configured.
                if(MBFrameworkEstacionamento.getInstance(this).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(this).getTrackingId().isEmpty()) {
                    MetricsReportRequest listener = new MetricsReportRequest(this, tarefa, "consulta_ticket", MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), ticket.ticketNumber);
                    listener.start();
                }
            } else {

                // Every other request reaching here is handled as a completed payment. Its message
                // (or a generic one when empty), exit date, payment date, authorization code,
                // receipt and encrypted card are copied onto the current ticket.
                ParkingTicket retorno = (ParkingTicket) tarefa.result;

                if (retorno.paymentMessage != null && !retorno.paymentMessage.equalsIgnoreCase("")) {
                    ticket.paymentMessage = retorno.paymentMessage;
                } else {
                    ticket.paymentMessage = getString(R.string.mb_erro_conexao_inesperado);
                }

                // An exit date of 0 ms is treated as absent and leaves the ticket's exit date
                // unchanged.
                if (retorno.exitDate != null) {
                    long tempoSaida = retorno.exitDate.getTime();
                    if (tempoSaida != 0L) {
                        ticket.exitDate = new Date(tempoSaida);
                    }
                }

                if (retorno.paymentDate != null) {
                    ticket.setPaymentDate(retorno.paymentDate.getTime());
                }

                ticket.codigoAutorizacao = retorno.codigoAutorizacao;
                ticket.receipt = retorno.receipt;
                ticket.encryptedCard = retorno.encryptedCard;
                // The card is stored only for a PaymentRequest with the save box ticked and a
                // non-empty encrypted card in the response.
                boolean cartao = tarefa instanceof PaymentRequest;
                if (cartao && saveCardCheck.isChecked() && !ticket.encryptedCard.equalsIgnoreCase("")) {

                    ticket.encryptedCard = ticket.encryptedCard;

                    String codigoCliente = MBFrameworkEstacionamento
                            .getInstance(this).getCodigoCliente();

                    // Salva os valores encriptografados necessários
                    SharedPreferences.Editor editor = getSharedPreferences("CARTAOWPS" + codigoCliente, Context.MODE_PRIVATE).edit();
                    editor.putString("CARTAOCRIPTOGRAFADO", ticket.encryptedCard);
                    // The masked form is the fixed XXXX-XXXX-XXXX- prefix plus
                    // CardPrefs.lastFourDigits of the typed number, and the brand is the one
                    // picked in the form. commit writes synchronously, so the next
                    // carregarDadosCartao sees the new card.
                    editor.putString("CARTAOMASCARADO", "XXXX-XXXX-XXXX-" + CardPrefs.lastFourDigits(cardNumberField.getText().toString()));
                    editor.putString("BANDEIRACARTAO", getCardBrand());
                    editor.commit();

                    PromocaoEstacionamentoWPS promocaoEstacionamentoWPS = ticket.promotion;

                    String valuePromocao = null;
                    if(promocaoEstacionamentoWPS != null){
                        valuePromocao = String.valueOf(promocaoEstacionamentoWPS.getIdPromocao());
                    }

                    String valueCoupon = null;

                    if(MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null){
                        valueCoupon =MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom();
                    }


                    // Logs the saved card with promotion, coupon and plate, and tells the WPS
                    // listener the brand and the last digits.
                    ParkingEvent builder = ParkingEvents.cardSaved(this, true);
                    if(valuePromocao != null)
                        builder.promotion(valuePromocao);
                    builder.coupon(valueCoupon);
                    builder = builder.plate(MBFrameworkEstacionamento.getInstance(this).getPlaca());

                    Analytics.trackEvent(
                            this,
                            getString(R.string.mb_ga_pagar_estacionamento),
                            getString(R.string.mb_ga_cartao_gravado),
                            null,
                            "" + ticket.ticketNumber,
                            (MBFrameworkEstacionamento.getInstance(this).getPlaca()),
                            (ticket.promotion != null ? PlanMappings.appendPromocaoId(ticket.promotion, new StringBuilder("")) : null),
                            builder);

                    if(MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null){
                        MBFrameworkEstacionamento.getInstance(this).getWPSListener().cartaoGravadoComBandeira(getCardBrand(),
                                CardPrefs.lastFourDigits(cardNumberField.getText().toString()),
                                MBFrameworkEstacionamento.getInstance(this).getPlaca());
                    }
                }

                // The transaction id feeds the listener call below; requests of other types leave
                // the previous value.
                if(tarefa instanceof PaymentRequest) {
                    this.retornoPagamento = ((PaymentRequest)tarefa).getTransactionId();
                }else if(tarefa instanceof CreditCardPaymentRequest) {
                    this.retornoPagamento = ((CreditCardPaymentRequest)tarefa).transactionId;
                }

                // Payments reaching this branch are reported to the listener as card payments,
                // with the discount computed as tariffWithoutDiscount minus tariff.
                if(MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null){
                    MBCupomEstacionamentoWPS cupom = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado();
                    String idCupom = null;
                    if(cupom != null)
                        idCupom = cupom.getIdCupom();

                    MBMeioPagamento.PaymentType tipoPagamento = null;
                    tipoPagamento = MBMeioPagamento.PaymentType.MBTipoPagamentoCartao;


                    MBFrameworkEstacionamento.getInstance(this).getWPSListener().sucessoAoRealizarPagamento(DateFormatter.format(this.ticket.allowedExitDate),
                            this.ticket.ticketNumber,
                            DateFormatter.format(this.ticket.paymentDate),
                            this.ticket.tariff - ticket.paidTariff,
                            this.ticket.tariffWithoutDiscount - this.ticket.paidTariff - (this.ticket.tariff - ticket.paidTariff),
                            null,
                            null,
                            this.retornoPagamento,
                            this.ticket.codigoAutorizacao,
                            String.valueOf(this.ticket.garageId),
                            this.ticket.promotion != null ? this.ticket.promotion.getIdPromocao() : 0,
                            idCupom,
                            MBFrameworkEstacionamento.getInstance(this).getPlaca(),
                            MBFrameworkEstacionamento.getInstance(this).getValorMinimoPagamentoComPromoWPS(),
                            tipoPagamento);
                }

                ParkingEvent builder = ParkingEvents.paymentResult(MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getValorMinimoPagamentoComPromoWPS(),
                        PagarTicketWPSActivity.this,
                        PagarTicketWPSActivity.this.ticket.ticketNumber,
                        (PagarTicketWPSActivity.this.ticket.promotion != null ? String.valueOf(PagarTicketWPSActivity.this.ticket.promotion.getIdPromocao()) : null),
                        (MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null),
                        (MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca()),
                        true
                );

                Analytics.trackEvent(
                        PagarTicketWPSActivity.this,
                        getString(R.string.mb_ga_pagar_estacionamento),
                        getString(R.string.mb_ga_pagamento_realizado_com_sucesso),
                        null,
                        "" + PagarTicketWPSActivity.this.ticket.ticketNumber,
                        (MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getPlaca()),
                        (PagarTicketWPSActivity.this.ticket.promotion != null ? PlanMappings.appendPromocaoId(PagarTicketWPSActivity.this.ticket.promotion, new StringBuilder("")) : null),
                        builder);

                // After the payment is recorded, the applied coupon is cleared, the receipt screen
                // gets the updated ticket, and this screen finishes.
                this.sendPayment(tarefa, false, null, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
                MBFrameworkEstacionamento.getInstance(this).setCupomEstacionamentoWPSAplicado(null);

                Intent intent = new Intent(this.getApplicationContext(), ComprovantePagamentoEstacionamentoActivity.class);
                intent.putExtra("ticket", this.ticket);
                this.startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public final void onFailure(BaseRequestTask tarefa) {
        // The transaction id is cleared first, so error paths that do not set it report an empty
        // one.
        retornoPagamento = "";

        if (tarefa instanceof PixPaymentRequest) {
            String message = getString(R.string.mb_erro_conexao_inesperado);

            if (!tarefa.exception.getMessage().equalsIgnoreCase(""))
                message = tarefa.exception.getMessage();

            // Error code 49 hands over to PagamentosEfetuadosRequest with a TicketPaymentListener
            // carrying the message, and returns before the dialog is dismissed or any alert is
            // shown here.
            if (((PixPaymentRequest) tarefa).errorCode == 49) {
                PagamentosEfetuadosRequest paymentRequest = new PagamentosEfetuadosRequest(this,
                        new TicketPaymentListener(this, message),
                        MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());

                paymentRequest.start();
                return;
            }

            // Other Pix errors: the dialog is dismissed, an alert shows the message, the WPS
            // listener is told, the failed request is logged, and sendPayment records it as an
            // error.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            showErrorAlert(this, message);

            MBCupomEstacionamentoWPS cupom = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado();
            if(MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null) {
                String idCupom = null;
                if (MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null)
                    idCupom = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom();

                MBFrameworkEstacionamento.getInstance(this).getWPSListener().erroAoSolicitarPagamentoPixDoTicket(this.ticket.ticketNumber, message, idCupom, MBFrameworkEstacionamento.getInstance(this).getPlaca());
            }

            ParkingEvent builder;

            builder = new ParkingEvent(this,"solicitar_pgto_estac_pix_concluido", R.string.mb_fb_cat_estacionamento);
            builder.ticket(ticket.ticketNumber);
            builder.success(false);
            if(this.ticket.promotion != null)
                builder.promotion(String.valueOf(this.ticket.promotion.getIdPromocao()));
            builder.coupon(cupom != null ? cupom.getIdCupom() : null);
            builder = builder.plate(MBFrameworkEstacionamento.getInstance(this).getPlaca());

            Analytics.trackEvent(
                    this,
                    getString(R.string.mb_ga_pagar_estacionamento),
                    getString(R.string.mb_ga_erro_ao_solicitar_pagamento_pix),
                    message,
                    "" + ticket.ticketNumber,
                    (MBFrameworkEstacionamento.getInstance(this).getPlaca()),
                    (this.ticket.promotion != null ? PlanMappings.appendPromocaoId(this.ticket.promotion, new StringBuilder("")) : null),
                    builder);

            sendPayment(tarefa, false, message, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
        }else {
            if (tarefa instanceof TicketRequest) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                ParkingEvent builder;
                String mensagem = null;

                // Code -1003 marks a discount that could not be applied. The flag is set, the
                // ticket is queried again without the coupon's promotion, and the coupon row shows
                // the error icon with the server message.
                if (tarefa.exception.code == -1003) {
                    this.erroAoAplicarDesconto = true;
                    this.consultarTicket(false);

                    mensagem = tarefa.exception.getMessage();
                    this.exibirErroCupom(mensagem);

                    // These logs run after consultarTicket has swapped in the bare ticket, so they
                    // see its null promotion rather than the failed one.
                    builder = ParkingEvents.ticketResult(R.string.mb_fb_cat_estacionamento,
                            this,
                            ticket.ticketNumber,
                            (this.ticket.promotion != null ? String.valueOf(this.ticket.promotion.getIdPromocao()) : null),
                            (MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null),
                            mensagem,
                            false
                    );

                    Analytics.trackEvent(
                            this,
                            getString(R.string.mb_ga_pagar_estacionamento),
                            getString(R.string.mb_ga_erro_ao_consultar_ticket),
                            mensagem,
                            "" + ticket.ticketNumber,
                            (MBFrameworkEstacionamento.getInstance(this).getPlaca()),
                            (this.ticket.promotion != null ? PlanMappings.appendPromocaoId(this.ticket.promotion, new StringBuilder("")) : null),
                            builder);

                } else {
                    // Any other query failure drops the applied coupon and restores the ticket
                    // passed in the intent.
                    MBFrameworkEstacionamento.getInstance(this).setCupomEstacionamentoWPSAplicado(null);

                    if (this.getIntent() != null) {
                        this.ticket = getIntent().getExtras().getParcelable("ticket");
                    }

                    String message;

                    // The alert uses the remove-coupon message when that layout is visible, and
                    // the apply-coupon message otherwise.
                    if (this.controleValorAPagar.removeCouponLayout.getVisibility() == View.VISIBLE) {
                        message = this.getString(R.string.mb_erro_conexao_remover_cupom);
                    } else {
                        message = this.getString(R.string.mb_erro_conexao_aplicar_cupom);
                    }

                    this.showErrorAlert(this, message);

                    // Analytics use the exception message instead of the alert text when it is
                    // non-empty.
                    mensagem = message;
                    if (!tarefa.exception.getMessage().equalsIgnoreCase("")) {
                        mensagem = tarefa.exception.getMessage();
                    }

                    builder = ParkingEvents.ticketResult(R.string.mb_fb_cat_estacionamento,
                            this,
                            ticket.ticketNumber,
                            (this.ticket.promotion != null ? String.valueOf(this.ticket.promotion.getIdPromocao()) : null),
                            (MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null),
                            mensagem,
                            false
                    );

                    Analytics.trackEvent(
                            this,
                            getString(R.string.mb_ga_pagar_estacionamento),
                            getString(R.string.mb_ga_erro_ao_consultar_ticket),
                            mensagem,
                            "" + ticket.ticketNumber,
                            (MBFrameworkEstacionamento.getInstance(this).getPlaca()),
                            (this.ticket.promotion != null ? PlanMappings.appendPromocaoId(this.ticket.promotion, new StringBuilder("")) : null),
                            builder);
                }
                // Failed queries also send an error metrics report, with the request's response,
                // when a tracking id is set.
                if (MBFrameworkEstacionamento.getInstance(this).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(this).getTrackingId().isEmpty()) {
                    String mensagemRastreio = !tarefa.exception.getMessage().equalsIgnoreCase("") ? tarefa.exception.getMessage() : mensagem;
                    MetricsReportRequest listener = new MetricsReportRequest(this, tarefa, "consulta_ticket", MBFrameworkEstacionamento.getInstance(this).getCodigoCliente(), "" + ticket.ticketNumber);
                    listener.error = true;
                    listener.errorLabel = mensagemRastreio;
                    listener.response = tarefa.getResponse();
                    listener.start();
                }
            } else {
                // Payment failure: the exception message replaces the generic one when it is
                // non-empty.
                String message = getString(R.string.mb_erro_conexao_pagar_ticket);

                if(!tarefa.exception.getMessage().equalsIgnoreCase("")) {
                    message = tarefa.exception.getMessage();
                }

                // Error code 49 follows the same hand-over to PagamentosEfetuadosRequest as for
                // Pix.
                if (((PaymentRequest) tarefa).errorCode == 49) {
                    PagamentosEfetuadosRequest paymentRequest = new PagamentosEfetuadosRequest(this,
                            new TicketPaymentListener(this, message),
                            MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());

                    paymentRequest.start();
                    return;
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                ParkingEvent builder = ParkingEvents.paymentResult(MBFrameworkEstacionamento.getInstance(this).getValorMinimoPagamentoComPromoWPS(),
                        this,
                        ticket.ticketNumber,
                        (ticket.promotion != null ? String.valueOf(ticket.promotion.getIdPromocao()) : null),
                        (MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado().getIdCupom() : null),
                        (MBFrameworkEstacionamento.getInstance(this).getPlaca()),
                        false
                );

                // Code -422: the message is added to the event, the WPS listener gets the raw
                // exception message, sendPayment records the failure, and an alert shows it. The
                // ticket is not queried again.
                if (tarefa.exception.code == -422) {
                    builder.bundle.putString("mensagem", message);

                    Analytics.trackEvent(
                            this,
                            getString(R.string.mb_ga_pagar_estacionamento),
                            getString(R.string.mb_ga_erro_ao_validar_pagamento),
                            tarefa.exception.getMessage(),
                            "" + ticket.ticketNumber,
                            (MBFrameworkEstacionamento.getInstance(this).getPlaca()),
                            (ticket.promotion != null ? PlanMappings.appendPromocaoId(ticket.promotion, new StringBuilder("")) : null),
                            builder);

                    if(MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null){
                        MBCupomEstacionamentoWPS cupom = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado();
                        String idCupom = null;
                        if(cupom != null)
                            idCupom = cupom.getIdCupom();

                        MBFrameworkEstacionamento.getInstance(this).getWPSListener().erroAoRealizarPagamento(this.ticket.ticketNumber, tarefa.exception.getMessage(), idCupom,
                                MBFrameworkEstacionamento.getInstance(this).getPlaca(),
                                MBFrameworkEstacionamento.getInstance(this).getValorMinimoPagamentoComPromoWPS(),
                                MBMeioPagamento.PaymentType.MBTipoPagamentoCartao);
                    }

                    this.sendPayment(tarefa, true, !tarefa.exception.getMessage().equalsIgnoreCase("") ? tarefa.exception.getMessage() : message, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
                    showErrorAlert(this, tarefa.exception.getMessage());
                    return;
                }

                // Other payment errors are logged and reported to the listener with the chosen
                // message.
                Analytics.trackEvent(
                        this,
                        getString(R.string.mb_ga_pagar_estacionamento),
                        getString(R.string.mb_ga_erro_ao_pagar),
                        null,
                        "" + ticket.ticketNumber,
                        (MBFrameworkEstacionamento.getInstance(this).getPlaca()),
                        (ticket.promotion != null ? PlanMappings.appendPromocaoId(ticket.promotion, new StringBuilder("")) : null),
                        builder);
                if(MBFrameworkEstacionamento.getInstance(this).getWPSListener() != null){

                    MBCupomEstacionamentoWPS cupom = MBFrameworkEstacionamento.getInstance(this).getCupomEstacionamentoWPSAplicado();
                    String idCupom = null;
                    if(cupom != null)
                        idCupom = cupom.getIdCupom();
                    MBMeioPagamento.PaymentType tipoPagamento = null;
                    tipoPagamento = MBMeioPagamento.PaymentType.MBTipoPagamentoCartao;

                    MBFrameworkEstacionamento.getInstance(this).getWPSListener().erroAoRealizarPagamento(this.ticket.ticketNumber, message, idCupom,
                            MBFrameworkEstacionamento.getInstance(this).getPlaca(),
                            MBFrameworkEstacionamento.getInstance(this).getValorMinimoPagamentoComPromoWPS(),
                            tipoPagamento);
                }
                // The request's transaction id is kept for the success report, in case the
                // re-query shows the ticket paid.
                if(tarefa instanceof PaymentRequest) {
                    this.retornoPagamento = ((PaymentRequest)tarefa).getTransactionId();
                }else if(tarefa instanceof CreditCardPaymentRequest) {
                    this.retornoPagamento = ((CreditCardPaymentRequest)tarefa).transactionId;
                }
                this.sendPayment(tarefa, true, !tarefa.exception.getMessage().equalsIgnoreCase("") ? tarefa.exception.getMessage() : message, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());

                // The outcome is settled by re-querying the ticket: if nothing remains owed the
                // success path runs, otherwise a card error alert appears.
                this.exibirResultadoPagamento(getString(R.string.mb_ticket_pago_com_sucesso),
                        getString(R.string.mb_erro_conexao_pagar_ticket_consultado),
                        MBMeioPagamento.PaymentType.MBTipoPagamentoCartao, null, null);

            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Coupon picked: it becomes the applied coupon, and the ticket is queried with its
            // promotion.
            case REQUEST_ADICIONAR_CUPOM_DESCONTO:
                if(resultCode == Activity.RESULT_OK) {
                    MBCupomEstacionamentoWPS cupom = (MBCupomEstacionamentoWPS) data.getParcelableExtra("cupom");
                    MBFrameworkEstacionamento.getInstance(this).setCupomEstacionamentoWPSAplicado(cupom);

                    this.consultarTicket(false);
                }
                break;
            // A returned ticket replaces the current one, clears the error flag and is redrawn
            // without a new query.
            case REQUEST_APLICAR_DESCONTO:
                if (resultCode == Activity.RESULT_OK) {
                    this.erroAoAplicarDesconto = false;
                    this.ticket = data.getParcelableExtra("ticket");
                    this.atualizarTela();
                }
                break;
            // If the Pix screen returns OK, the coupon is cleared and this screen closes. Any
            // other result that carries data is treated as a payment that may have gone through,
            // and exibirResultadoPagamento checks it against a fresh query.
            case REQUEST_PAGAMENTO_PIX:
                if (resultCode == Activity.RESULT_OK) {
                    MBFrameworkEstacionamento.getInstance(this).setCupomEstacionamentoWPSAplicado(null);
                    finish();
                }else{
                    if(data != null) {
                        ExtratoItem reciboOut = (ExtratoItem) data.getParcelableExtra("recibo");
                        PaymentTransaction transacaoOut = (PaymentTransaction) data.getParcelableExtra("transacao_pix");
                        exibirResultadoPagamento(getString(R.string.mb_ticket_pago_com_sucesso),
                                null,
                                MBMeioPagamento.PaymentType.MBTipoPagamentoPix,
                                transacaoOut,
                                reciboOut);
                    }
                }
                break;
        }
    }

    // endregion

    // --------------------------------------------------------------------------------
    // region Exibir erro no cupom
    // --------------------------------------------------------------------------------

    public final void exibirErroCupom(final String mensagem){
        ControleValorAPagarView view = controleValorAPagar;
        // A click handler built on each call, so it captures this message; it logs the tap with
        // ticket, promotion and coupon ids, then shows the message in an alert.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String numero = ticket.ticketNumber;
                PromocaoEstacionamentoWPS promocao = ticket.promotion;
                String idCupom = null;
                String idPromocao;
                if (promocao != null) {
                    idPromocao = String.valueOf(promocao.getIdPromocao());
                } else {
                    idPromocao = null;
                }
                if (MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado() != null) {
                    idCupom = MBFrameworkEstacionamento.getInstance(PagarTicketWPSActivity.this).getCupomEstacionamentoWPSAplicado().getIdCupom();
                }
                ParkingEvent builder = new ParkingEvent(PagarTicketWPSActivity.this, "ver_item", R.string.mb_fb_cat_estacionamento);
                builder.itemType(R.string.mb_fb_item_tipo_erro_cupom);
                builder.ticket(numero);
                builder.bundle.putString("mensagem", mensagem);
                if (idPromocao != null) {
                    builder.promotion(idPromocao);
                }
                builder.coupon(idCupom);

                Analytics.trackEvent(
                        PagarTicketWPSActivity.this,
                        getString(R.string.mb_ga_pagar_estacionamento),
                        getString(R.string.mb_ga_exibir_detalhe_erro_cupom_estacionamento),
                        mensagem,
                        "" + ticket.ticketNumber,
                        builder);

                showErrorAlert(PagarTicketWPSActivity.this, mensagem);
            }
        };
        // A non-empty message puts the info icon in the right-hand drawable slot of errorInfoView
        // and attaches the handler; a null or empty message clears the icon.
        if (mensagem != null && !mensagem.isEmpty()) {
            view.errorInfoView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(view.getContext(), R.drawable.mb_ico_info_erro), null);
            view.errorInfoView.setOnClickListener(listener);
            return;
        }
        view.errorInfoView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }


    // endregion

    // --------------------------------------------------------------------------------
    // region Busca as bandeiras do cartão
    // --------------------------------------------------------------------------------

    public final String[] obterBandeirasCartao() {
        // Brand list for the card form's dropdown, read from resources.
        return this.getResources().getStringArray(R.array.mb_bandeiras_cartao);
    }

    // endregion

    // --------------------------------------------------------------------------------
    // region Abre pagamento pix
    // --------------------------------------------------------------------------------

    public final void abrirPagamentoPix(PaymentTransaction transacao) {
        // Opens the Pix screen with the transaction and the discount-error flag; its result
        // returns to onActivityResult under REQUEST_PAGAMENTO_PIX.
        Intent intent = new Intent(this.getApplicationContext(), PagarTicketPixWPSActivity.class);
        intent.putExtra("transacao_pix", transacao);
        intent.putExtra("erroAoAplicarDesconto", erroAoAplicarDesconto);
        this.startActivityForResult(intent, REQUEST_PAGAMENTO_PIX);
    }

    // endregion
}
