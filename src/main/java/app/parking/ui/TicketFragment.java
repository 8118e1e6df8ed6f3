/*
 * Looks up a parking ticket by a 12-character number typed or scanned into ticketField, or by the
 * plate held in the MBFrameworkEstacionamento singleton, and hands the result to
 * PagarTicketWPSActivity. consultarTicket shows a progress dialog and starts a TicketRequest or
 * PlacaRequest with this fragment as its TokenListener. The request answers through onSuccess or
 * onFailure, and both dismiss that dialog, so consultarTicket must have set it before either
 * callback arrives. discountError and errorMessage carry state across a retry: a -1003 failure
 * sets them and queries again without the coupon's promotion, and onResume clears them.
 */
package app.parking.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.analytics.ParkingEvent;

import app.analytics.ParkingEvents;
import app.api.request.PlanMappings;
import app.parking.event.ParcelableItem;
import app.parking.model.ParkingTicket;
import app.parking.net.BaseRequestTask;
import app.parking.net.MetricsReportRequest;
import app.parking.net.PlacaRequest;
import app.parking.net.TicketRequest;
import app.parking.net.TokenListener;
import app.parking.session.CardPrefs;

import br.com.ralratro.frameworkestacionamento.ExtratoWPSActivity;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamentoWPSListener;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import androidx.core.content.ContextCompat;
import app.analytics.Analytics;
import androidx.appcompat.app.AlertDialog;

public class TicketFragment extends BaseParkingFragment implements TokenListener {

    public TicketRequest ticketQueryTask;
    public PlacaRequest plateQueryTask;
    public ProgressDialog progressDialog;
    public EditText ticketField;
    /**
     * Once true, consultarTicket stops attaching the coupon's promotion, and onSuccess passes the
     * discount-error extras to the payment screen.
     */
    public boolean discountError;
    /**
     * The server message from a -1003 failure, forwarded to the payment screen. onResume resets it
     * to null.
     */
    public String errorMessage;


    public TicketFragment() {
        super();
        discountError = false;
    }

    @Override
    public final void onSuccess(BaseRequestTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The task result is cast to ParkingTicket without a check. Both request types used here
        // are expected to return one.
        ParkingTicket resultadoConsulta = (ParkingTicket) task.result;
        MBCupomEstacionamentoWPS cupom = MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado();

        // Copies the coupon promotion's title onto the promotion the server returned, but only
        // when both exist.
        if (cupom != null && cupom.getPromocaoDoCupomSeHouver() != null && resultadoConsulta.promotion != null) {
            resultadoConsulta.promotion.setTitulo(cupom.getPromocaoDoCupomSeHouver().getTitulo());
        }

        // A coupon was applied but the ticket came back without a promotion
        if (MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado() != null &&
                resultadoConsulta.promotion != null && resultadoConsulta.promotion.getIdPromocao() == 0) {
            // The intent below then carries the flag together with errorMessage. errorMessage is
            // null unless an earlier -1003 failure set it.
            discountError = true;
        }

        ParkingEvent b = ParkingEvents.ticketResult(R.string.mb_fb_cat_estacionamento, requireContext(), resultadoConsulta.ticketNumber, resultadoConsulta.promotion != null ? String.valueOf(resultadoConsulta.promotion.getIdPromocao()) : null, cupom != null ? cupom.getIdCupom() : null, MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca(), true);

        Analytics.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_ga_sucesso_ao_consultar_ticket), null, new StringBuilder().append("").append(resultadoConsulta.ticketNumber).toString(), MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca(), resultadoConsulta.promotion != null ? "" + resultadoConsulta.promotion.getIdPromocao() : null, b);

        // Metrics are sent only when a query task has been started and the framework has a
        // non-empty tracking id.
        if ((ticketQueryTask != null || plateQueryTask != null) && MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId().isEmpty()) {
            new MetricsReportRequest(requireContext(), task, "consulta_ticket", MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(), resultadoConsulta.ticketNumber).start();
        }

        Intent intent = new Intent(requireContext(), PagarTicketWPSActivity.class);
        intent.putExtra("ticket", resultadoConsulta);
        if (discountError) {
            intent.putExtra("erroAoAplicarDesconto", discountError);
            intent.putExtra("mensagemErroAoAplicarDesconto", errorMessage);
        }
        startActivity(intent);
        // Clears the number after the payment screen is launched, so returning to this fragment
        // shows an empty field.
        ticketField.setText("");

    }

    @Override
    public final void onCardRemovalConfirmed() {
        // The stored card is keyed by the client code. Invalidating the options menu makes the
        // menu rebuild without the card.
        CardPrefs.clearWpsCard(requireContext(), MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente());
        requireActivity().supportInvalidateOptionsMenu();
        showAlertMessage(getString(R.string.mb_dados_cartao_apagados_sucesso));
        ParkingEvent b = ParkingEvents.itemRemoved(requireContext(), R.string.mb_fb_item_tipo_cartao_de_credito);

        Analytics.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_ga_cartao_credito_estacionamento_apagado), b);
    }

    @Override
    public final void setupViews() {
        // Hides the powered-by bar when the framework asks for it. Otherwise it shows the WPS
        // drawable.
        final ImageView barra = requireView().findViewById(R.id.poweredbyView);
        if (MBFrameworkEstacionamento.getInstance(requireContext()).deveEsconderPoweredBy()) {
            barra.setVisibility(View.GONE);
        } else {
            barra.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.mb_ico_estacionamento_powered_wps));
        }

    }

    @Override
    public final void onBarcodeScanned(ParcelableItem barcodeResult) {

        String text = barcodeResult.name;

        // A null or empty scan is ignored, and no query is started.
        if (text == null || text.isEmpty()) {
            return;
        }
        // The code may be a URL carrying the ticket number in the "tkt" parameter
        if (URLUtil.isValidUrl(text)) {
            // For example, a scanned URL whose query holds tkt=123456789012 fills the field with
            // 123456789012. If the URL has no tkt parameter, the field keeps its previous text.
            Uri uri = Uri.parse(text);
            String ticket = uri.getQueryParameter("tkt");

            if (ticket != null) {
                ticketField.setText(ticket);
            }

        } else {
            ticketField.setText(text);
        }

        // Always queries by number. consultarTicket rejects any field text that is not exactly 12
        // characters long.
        consultarTicket(false);
    }

    @Override
    public final void loadData() {
        ticketField = requireView().findViewById(R.id.estacionamento_numero_ticket);
        // Caps typed input at 12 characters, the same length consultarTicket requires exactly.
        ticketField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        requireView().findViewById(R.id.estacionamento_scanner_ticket).setOnClickListener(new MultiActionClickListener(this, 1));
        Button consultarTicket = requireView().findViewById(R.id.estacionamento_consultar_ticket);
        consultarTicket.setOnClickListener(new ParkingViewClickListener(1, this));

        // A stored plate triggers an automatic plate query as soon as the data loads. A plate
        // under 7 characters is cleared first and an uncancellable error dialog is shown instead.
        // For example, ABC123 (6 characters) is cleared, while ABC1234 (7 characters) is queried.
        if (MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca() != null &&
                !MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca().isEmpty()) {
            if (MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca().length() < 7) {
                MBFrameworkEstacionamento.getInstance(requireContext()).setPlaca(null);
                AlertDialog.Builder dialogo = new AlertDialog.Builder(requireContext());
                dialogo.setCancelable(false);
                dialogo.setTitle(R.string.mb_erro_placa_invalida);
                dialogo.setMessage(getString(R.string.mb_erro_placa_invalida_detalhes));
                dialogo.setPositiveButton(R.string.mb_ok, new DialogCodeListener(1));
                dialogo.show();
            } else {
                consultarTicket(true);
            }

        }
    }

    @Override
    public final String getMaskedCard() {
        // Returns the masked card saved for the current client code.
        return CardPrefs.getMaskedWpsCard(requireContext(), MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente());
    }

    @Override
    public final void irParaExtrato() {

        Intent estacionamentoWPSIntent = new Intent(requireContext(), ExtratoWPSActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an ExtratoWPSActivity already in the task and finishes
        // the activities above it, instead of stacking a new copy.
        estacionamentoWPSIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(estacionamentoWPSIntent);


    }

    /**
     * Reports a failed query to the WPS listener, if one is registered, with the applied coupon's
     * id (or null) and the current plate. For a plate query, ticket.ticketNumber may be null.
     */
    public final void notifyQueryError(ParkingTicket ticket, String errorMessage) {
        MBFrameworkEstacionamentoWPSListener listener = MBFrameworkEstacionamento.getInstance(requireContext()).getWPSListener();
        if (listener != null) {
            MBCupomEstacionamentoWPS cupomEstacionamentoWPS = MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado();
            String idCupom = cupomEstacionamentoWPS != null ? cupomEstacionamentoWPS.getIdCupom() : null;
            listener.erroAoRealizarConsulta(ticket.ticketNumber, errorMessage, idCupom, MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca());
        }
    }

    /**
     * forPlate chooses between a plate query and a number query. Each path builds a ParkingTicket,
     * shows its own cancellable progress dialog, logs an analytics event and starts the matching
     * request.
     */
    public final void consultarTicket(boolean forPlate) {
        ParkingTicket ticket = new ParkingTicket();
        // The coupon's promotion is attached only if no discount error has occurred and a coupon
        // is applied. After a -1003 failure, the retry therefore goes out with promotion null.
        PromocaoEstacionamentoWPS promocao = !discountError && MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado().getPromocaoDoCupomSeHouver() : null;
        ticket.promotion = promocao;

        if (forPlate) {
            progressDialog = new ProgressDialog(requireContext(), R.style.MBAlertDialog);
            progressDialog.setMessage(getString(R.string.mb_consultando_placa, MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca()));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new ActivityCancelDispatcher(this, 0));
            progressDialog.show();

            // A plate query sends the plate and leaves ticketNumber unset, which is why the
            // analytics call below passes null for it.
            ticket.plate = MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca();

            ParkingEvent b = ParkingEvents.ticketQuery(requireContext(), null, promocao != null ? String.valueOf(promocao.getIdPromocao()) : null, MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado().getIdCupom() : null, MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca());
            Analytics.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_ga_consultar_ticket), null, null, MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca(), promocao != null ? "" + promocao.getIdPromocao() : null, b);

            plateQueryTask = new PlacaRequest(requireContext(), this, ticket, MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente());
            plateQueryTask.start();

        } else {
            boolean valido = true;
            // Anything other than exactly 12 characters shows a warning and returns before any
            // dialog or request is created.
            if (ticketField.getText().toString().length() != 12) {
                String mensagem = getString(R.string.mb_numero_ticket_incorreto_wps);
                AlertDialog.Builder alertaErro = new AlertDialog.Builder(requireContext());
                alertaErro.setTitle(R.string.mb_atencao);
                alertaErro.setMessage(mensagem);
                alertaErro.show();
                valido = false;
            }
            if (!valido) {
                return;
            }

            ticket.ticketNumber = ticketField.getText().toString();

            progressDialog = new ProgressDialog(requireContext(), R.style.MBAlertDialog);
            progressDialog.setMessage(getString(R.string.mb_consultando));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new CancelDispatcher(0, this));
            progressDialog.show();

            ParkingEvent b = ParkingEvents.ticketQuery(requireContext(), ticketField.getText().toString(), promocao != null ? String.valueOf(promocao.getIdPromocao()) : null, MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado().getIdCupom() : null, MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca());
            Analytics.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_ga_consultar_ticket), null, ticket.ticketNumber, MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca(), promocao != null ? "" + promocao.getIdPromocao() : null, b);

            ticketQueryTask = new TicketRequest(requireContext(), this, ticket, MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente());
            ticketQueryTask.start();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resetting here means the next query tries the coupon's promotion again, even if an
        // earlier attempt fell back without it.
        discountError = false;
        errorMessage = null;
        Analytics.trackScreen(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_fb_sw_estacionamento), null, MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca());
    }

    @Override
    public final void onFailure(BaseRequestTask task) {

        // progressDialog is dismissed before any branching, so every failure closes it, including
        // failures from task types handled nowhere below.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // All handling sits inside the TicketRequest check. A plate failure reaches the
        // PlacaRequest branch only if PlacaRequest is a TicketRequest subtype.
        if (task instanceof TicketRequest) {
            ParkingTicket requestTicket;
            String mensagem = getString(R.string.mb_erro_conexao_consultar_ticket);
            String mensagemGA = getString(R.string.mb_ga_erro_ao_consultar_ticket);
            if (task instanceof PlacaRequest) {
                requestTicket = ((PlacaRequest) task).ticket;
                // Plate not found
                if (task.exception.code == -404) {
                    String placa = requestTicket.plate;
                    AlertDialog.Builder dialogo = new AlertDialog.Builder(requireActivity());
                    dialogo.setCancelable(false);
                    dialogo.setTitle(R.string.mb_erro_conexao_placa_nao_encontrada);
                    // The dialog names the plate that was searched, and its positive button offers
                    // to query again.
                    String detalhes = getString(R.string.mb_erro_conexao_placa_nao_encontrada_detalhes, placa);
                    dialogo.setMessage(detalhes);
                    dialogo.setPositiveButton(R.string.mb_acao_consultar_novamente, new ClickDispatcher(0, this));
                    dialogo.setNegativeButton(R.string.mb_cancelar, new NoOpClickListener());
                    dialogo.show();

                    ParkingEvent b = ParkingEvents.ticketResult(R.string.mb_fb_cat_estacionamento, requireContext(), requestTicket.ticketNumber, requestTicket.promotion != null ? String.valueOf(requestTicket.promotion.getIdPromocao()) : null, MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado().getIdCupom() : null, MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca(), false);
                    b.bundle.putString("mensagem", mensagem);

                    Analytics.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento), mensagemGA, mensagem, new StringBuilder().append("").append(requestTicket.ticketNumber).toString(), MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca(), requestTicket.promotion != null ? PlanMappings.appendPromocaoId(requestTicket.promotion, new StringBuilder()) : null, b);

                    if (MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId().isEmpty()) {
                        // The server message replaces the generic text only inside this tracking
                        // branch. Without a tracking id, notifyQueryError receives the generic
                        // connection message.
                        if (!task.exception.getMensagem().equalsIgnoreCase("")) { mensagem = task.exception.getMensagem(); }
                        MetricsReportRequest metricsRequest = new MetricsReportRequest(requireContext(), task, "consulta_ticket", MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(), requestTicket.ticketNumber);
                        metricsRequest.error = true;
                        metricsRequest.errorLabel = mensagem;
                        metricsRequest.start();
                    }
                    notifyQueryError(requestTicket, mensagem);
                    return;
                }
            } else {
                requestTicket = ((TicketRequest) task).ticket;
            }
            // The discount could not be applied: query again without the coupon's promotion
            if(task.exception.code == -1003){
                // These two fields drive the retry. consultarTicket then omits the promotion, and
                // a later onSuccess forwards the flag and this message.
                discountError = true;
                errorMessage = task.exception.getMensagem();

                ParkingEvent b = ParkingEvents.ticketResult(R.string.mb_fb_cat_estacionamento, requireContext(), requestTicket.ticketNumber, requestTicket.promotion != null ? String.valueOf(requestTicket.promotion.getIdPromocao()) : null, MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado().getIdCupom() : null, MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca(), false);
                b.bundle.putString("mensagem", task.exception.getMensagem());

                Analytics.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento), mensagemGA, task.exception.getMensagem(), new StringBuilder().append("").append(requestTicket.ticketNumber).toString(), MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca(), requestTicket.promotion != null ? PlanMappings.appendPromocaoId(requestTicket.promotion, new StringBuilder()) : null, b);

                // Re-runs the same kind of query. For example, a number query that fails with
                // -1003 is sent again with promotion null. If it succeeds, PagarTicketWPSActivity
                // receives erroAoAplicarDesconto true and the server message.
                consultarTicket(task instanceof PlacaRequest);
                if ((ticketQueryTask != null || plateQueryTask != null) && MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId().isEmpty()) {
                    MetricsReportRequest metricsRequest = new MetricsReportRequest(requireContext(), task, "consulta_ticket", MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(), "" + requestTicket.ticketNumber);
                    metricsRequest.error = true;
                    // The metric label here is the generic connection message, not the server
                    // message stored in errorMessage.
                    metricsRequest.errorLabel = mensagem;
                    metricsRequest.start();
                }
                notifyQueryError(requestTicket, errorMessage);
                return;
            }
            // The server message replaces the generic one unless it is empty or the code is -500.
            // For example, code -500 with any message still shows the generic connection text.
            if (!task.exception.getMensagem().isEmpty() && task.exception.code != -500) {
                mensagem = task.exception.getMensagem();
            }

            if (task.exception.code == -422) {
                // Assigns the same resource mensagemGA already holds, so the analytics label does
                // not change for -422.
                mensagemGA = getString(R.string.mb_ga_erro_ao_consultar_ticket);
            }

            String mostrarMensagem = mensagem;
            // A -400 while a coupon is applied shows the coupon-specific error. The metrics label
            // and the analytics bundle use that text, while the trackEvent label below still uses
            // the raw server message.
            if (task.exception.code == -400 && MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado() != null) {
                mostrarMensagem = getString(R.string.mb_erro_conexao_aplicar_cupom);
            }

            if ((ticketQueryTask != null || plateQueryTask != null) && MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId().isEmpty()) {
                MetricsReportRequest metricsRequest = new MetricsReportRequest(requireContext(), task, "consulta_ticket", MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(), requestTicket.ticketNumber);
                metricsRequest.error = true;
                metricsRequest.errorLabel = mostrarMensagem;
                metricsRequest.start();
            }
            showAlertMessage(mostrarMensagem);

            ParkingEvent b = ParkingEvents.ticketResult(R.string.mb_fb_cat_estacionamento, requireContext(), requestTicket.ticketNumber, requestTicket.promotion != null ? String.valueOf(requestTicket.promotion.getIdPromocao()) : null, MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado() != null ? MBFrameworkEstacionamento.getInstance(requireContext()).getCupomEstacionamentoWPSAplicado().getIdCupom() : null, MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca(), false);
            b.bundle.putString("mensagem", mostrarMensagem);

            Analytics.trackEvent(requireContext(), getString(R.string.mb_ga_estacionamento), mensagemGA, task.exception.getMensagem(), new StringBuilder().append("").append(requestTicket.ticketNumber).toString(), MBFrameworkEstacionamento.getInstance(requireContext()).getPlaca(), requestTicket.promotion != null ? PlanMappings.appendPromocaoId(requestTicket.promotion, new StringBuilder()) : null, b);
            // In this general failure path the listener receives no message, only the ticket,
            // coupon id and plate.
            notifyQueryError(requestTicket, null);
        }
    }

}
