/*
 * Shows the details of one parking promotion, passed in through the fragment arguments, and runs
 * the flow for redeeming it against a parking ticket. onCreateView fills the layout and wires one
 * of two action buttons. iniciarConsulta shows a cancelable progress dialog and starts a
 * TicketRequest, passing this fragment as its TokenListener; onSuccess and onFailure then log
 * analytics and metrics and either hand the ticket to the host activity through
 * FuncoesPromocaoListener or show a dialog. For receipt-based promotions, exibirOpcoesCupom and
 * abrirLeitorCupom form a loop: each scan returns through onActivityResult, is appended to
 * ticket.notes and triggers a fresh lookup. The callbacks share the mutable fields ticket, title,
 * cupomMessage and dialog.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import app.analytics.ParkingEvent;

import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.BarcodeActivity;

import app.api.request.PlanMappings;
import app.parking.event.ParcelableItem;
import app.parking.model.Nota;
import app.parking.model.ParkingTicket;
import app.parking.net.BaseRequestTask;
import app.parking.net.MetricsReportRequest;
import app.parking.net.TicketRequest;
import app.parking.net.TokenListener;
import app.parking.ui.ConsultDiscountClickListener;
import app.parking.ui.ProgressBarHider;
import app.parking.ui.ShareCouponClickListener;
import app.parking.ui.ViewRegulationClickListener;

import app.analytics.ParkingEvents;
import app.util.CurrencyFormatter;
import app.analytics.Analytics;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PromocaoDetalhesFragment extends Fragment implements TokenListener {
    /**
     * Set in onAttach from the host context. It receives the ticket whenever a discount is to be
     * applied.
     */
    public FuncoesPromocaoListener listener;
    /**
     * Read from the arguments in onCreate and used by every callback, which includes its id and
     * title in analytics events.
     */
    public PromocaoEstacionamentoWPS promocao;
    /**
     * Read from the arguments, then replaced by the request result in onSuccess. Its notes list
     * gains one entry per scanned receipt and is reset whenever the user dismisses an alert or
     * cancels.
     */
    public ParkingTicket ticket;
    /**
     * Holds the lookup started by iniciarConsulta. The progress dialog's cancel handler and
     * onDestroy cancel it and set it back to null.
     */
    public TicketRequest consultaTask;
    /**
     * A new dialog is created on each lookup. onSuccess and onFailure dismiss it only if it is
     * still showing, because the user may already have cancelled it.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds the most recent dialog built by exibirAlerta or exibirOpcoesCupom. exibirOpcoesCupom
     * dismisses it before showing a new one.
     */
    public AlertDialog dialog;
    /**
     * Title of the receipt options dialog, set in onSuccess. It is the success text unless the
     * newest receipt came back invalid.
     */
    public String title;
    /**
     * Number of the most recently rejected receipt. It is prefixed to the options message and
     * cleared by the dialog buttons.
     */
    public String cupomMessage;

    /**
     * Compared with getValorAlvo in onCreateView. A promotion whose target equals this value does
     * not get the coupon-sending button.
     */
    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        promocao = getArguments().getParcelable("promocaoEstacionamento");
        ticket = getArguments().getParcelable("ticket");
        // Links the promotion to the ticket that is sent on lookups and handed to the listener.
        // The null guard covers arguments that carry no ticket.
        if (ticket != null) ticket.promotion = promocao;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mb_promocao_estacionamento_frag, container, false);

        ImageView img = (ImageView) view.findViewById(R.id.promocao_estacionamento_imagem);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.promocao_estacionamento_imagem_progress);

        // Picasso loads the image asynchronously with a transparent placeholder, and
        // ProgressBarHider receives the spinner as its callback. With no image URL, the whole
        // image wrapper is hidden rather than left as an empty frame.
        if(!TextUtils.isEmpty(promocao.getImagem())) {
            Picasso loader = Picasso.get();
            RequestCreator request = loader.load(Uri.parse(promocao.getImagem()));
            request.placeholder(android.R.color.transparent);
            request.into(img, new ProgressBarHider(progress));
        } else {
            view.findViewById(R.id.promocao_estacionamento_wrapper_img).setVisibility(View.GONE);
        }

        TextView titulo = (TextView) view.findViewById(R.id.promocao_estacionamento_titulo);
        titulo.setText(promocao.getTitulo());

        // The description, validity and regulation sections are each made visible only when their
        // data is present.
        if (!TextUtils.isEmpty(promocao.getDescricao())) {
            TextView detalhes = (TextView) view.findViewById(R.id.promocao_estacionamento_detalhes);
            detalhes.setText(promocao.getDescricao());
            detalhes.setVisibility(View.VISIBLE);
        }

        if (promocao.getDataValidade() != null){
            view.findViewById(R.id.promocao_estacionamento_wrapper_validade).setVisibility(View.VISIBLE);
            TextView validade = (TextView) view.findViewById(R.id.promocao_estacionamento_validade);
            Date date = promocao.getDataValidade();
            // The expiry date is shown as two-digit day, two-digit month and four-digit year
            // separated by slashes, formatted with the device's default locale.
            SimpleDateFormat dataFormatada = new SimpleDateFormat("dd/MM/yyyy");
            validade.setText(dataFormatada.format(date));
        }

        // The coupon button needs both isCupom and a target value other than DEFAULT_VALUE. For
        // example, a coupon promotion with target 0 gets the discount lookup button instead.
        if (promocao.isCupom() && promocao.getValorAlvo() != DEFAULT_VALUE) {
            Button botao = (Button) view.findViewById(R.id.promocao_estacionamento_bt_enviar_cupons);
            botao.setOnClickListener(new ShareCouponClickListener(this));
            botao.setVisibility(View.VISIBLE);
        }else {
            Button botao = (Button) view.findViewById(R.id.promocao_estacionamento_bt_utilizar_desconto);
            botao.setOnClickListener(new ConsultDiscountClickListener(this));
            botao.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(promocao.getRegulamento())) {
            View wrapper = view.findViewById(R.id.promocao_estacionamento_wrapper_regulamento);
            ((Button) view.findViewById(R.id.promocao_estacionamento_bt_regulamento))
                    .setOnClickListener(new ViewRegulationClickListener(this));
            wrapper.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onResume() {
        // Tracks the screen on every resume, including a return from the receipt scanner.
        Analytics.trackScreen(requireContext(), R.string.mb_ga_desconto_estacionamento, R.string.mb_fb_sw_desconto_estacionamento);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cancels a lookup that is still running so it does not outlive the fragment.
        if (consultaTask != null) {
            consultaTask.cancel(true);
            consultaTask = null;
        }

        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement FuncoesPromocaoListener. If it does not, the cast
        // failure is rethrown with a message naming the context.
        try {
            listener = (FuncoesPromocaoListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " deve implementar FuncoesPromocaoListener");
        }
    }

    public void iniciarConsulta() {
        progressDialog = new ProgressDialog(requireContext(), R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_aguarde_validando_cupom_fiscal));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        // Cancelling the progress dialog stops the request. For receipt promotions it also reopens
        // the options dialog, so the user can scan again or give up.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (consultaTask != null) {
                    consultaTask.cancel(true);
                    consultaTask = null;
                }
                if (promocao.isCupom()) {
                    exibirOpcoesCupom();
                }
            }
        });
        progressDialog.show();

        // Sends the whole current ticket, including every scanned note, with the client code taken
        // from the MBFrameworkEstacionamento instance. Results arrive in onSuccess or onFailure.
        consultaTask = new TicketRequest(getActivity(), this, ticket, MBFrameworkEstacionamento.getInstance(getActivity()).getCodigoCliente());
        consultaTask.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the code used in abrirLeitorCupom. Only resultCode 0 with data
        // present is treated as a scan.
        if (requestCode == 1) {
            if (resultCode == 0 && data != null) {
                ParcelableItem barcode = data.getParcelableExtra("Barcode");

                Nota nota = new Nota();

                // Strip the byte order mark from the scanned content
                nota.barcode = barcode.name.replace("\ufeff", "");

                // The list is created lazily, and each scan is appended at the end. onSuccess
                // relies on this, treating the last element as the receipt just read.
                if (ticket.notes == null) ticket.notes = new ArrayList<>();
                ticket.notes.add(nota);

                Context context = requireContext();
                String itemId = String.valueOf(promocao.getIdPromocao());
                String ticketId = ticket.ticketNumber;

                // Logs the start of a receipt lookup. The ticket id is attached only when the
                // ticket already has a number.
                ParkingEvent builder = new ParkingEvent(context, "consultar_item_iniciado", R.string.mb_fb_cat_desconto_estacionamento);
                builder.itemType(R.string.mb_fb_item_tipo_desconto_nota_fiscal);
                builder.promotion(itemId);
                if (ticketId != null) builder.ticket(ticketId);

                Analytics.trackEvent(getActivity(), getString(R.string.mb_ga_promocao), getString(R.string.mb_ga_consultar_desconto_cupom_fiscal), promocao.getTitulo(), ticket.ticketNumber, null, PlanMappings.appendPromocaoId(promocao, new StringBuilder("")), builder);
                iniciarConsulta();
            } else if (ticket.notes != null && !ticket.notes.isEmpty()) {
                exibirOpcoesCupom();
            }
        }
    }

    @Override
    public void onSuccess(BaseRequestTask task) {
        if (progressDialog.isShowing()) progressDialog.dismiss();

        // The result replaces the local ticket, so the promotion link must be set again on the new
        // object.
        ticket = (ParkingTicket) task.result;
        ticket.promotion = promocao;

        // This is the simple-discount branch: every case except a coupon promotion with a positive
        // target. Here, promotionReached alone decides between applying the discount and showing
        // an error.
        if (!(promocao.isCupom() && promocao.getValorAlvo() > 0)) {
            if (ticket.promotionReached) {
                Context context = requireContext();
                String itemId = String.valueOf(promocao.getIdPromocao());
                String ticketId = ticket.ticketNumber;

                ParkingEvent builder = new ParkingEvent(context, "aplicar_desconto", R.string.mb_fb_cat_desconto_estacionamento);
                builder.itemType(R.string.mb_fb_item_tipo_desconto_simples);
                builder.promotion(itemId);
                builder.ticket(ticketId);

                Analytics.trackEvent(getActivity(), getString(R.string.mb_ga_promocao), getString(R.string.mb_ga_aplicar_desconto_simples), promocao.getTitulo(), ticket.ticketNumber, null, PlanMappings.appendPromocaoId(promocao, new StringBuilder("")), builder);
                listener.aplicarDesconto(ticket);

            } else {
                ParkingEvent builder = ParkingEvents.discountResult(R.string.mb_fb_item_tipo_desconto_simples, requireContext(), ticket.ticketNumber, String.valueOf(promocao.getIdPromocao()), false);
                Analytics.trackEvent(getActivity(), getString(R.string.mb_ga_promocao), getString(R.string.mb_ga_erro_ao_consultar_desconto_simples), getString(R.string.mb_alerta_erro_ao_aplicar_desconto), ticket.ticketNumber, null, PlanMappings.appendPromocaoId(promocao, new StringBuilder("")), builder);
                // Pressing OK in this alert resets the discount value and notes of the ticket.
                exibirAlerta(getString(R.string.mb_atencao), getString(R.string.mb_alerta_erro_ao_aplicar_desconto));
            }
        } else {
            ParkingEvent builder = ParkingEvents.discountResult(R.string.mb_fb_item_tipo_nota_fiscal, requireContext(), ticket.ticketNumber, String.valueOf(promocao.getIdPromocao()), true);
            Analytics.trackEvent(getActivity(), getString(R.string.mb_ga_promocao), getString(R.string.mb_ga_desconto_cupom_fiscal_consultado_com_sucesso), promocao.getTitulo(), ticket.ticketNumber, null, PlanMappings.appendPromocaoId(promocao, new StringBuilder("")), builder);
            // Receipt branch: the success title is the default, and it is replaced below if the
            // newest receipt is invalid.
            title = getString(R.string.mb_cupom_fiscal_lido_sucesso);
            if (ticket.notes != null && !ticket.notes.isEmpty()) {
                // The newest receipt is the last one. With three notes, index 2 is checked first
                // and indexes 0 and 1 are the earlier receipts.
                int cupomAtual = ticket.notes.size() - 1;
                Nota nota = ticket.notes.get(cupomAtual);
                if (nota.valid) {
                    // When the newest receipt is valid, the first earlier receipt found invalid
                    // stops the flow with an alert instead of the options dialog.
                    for (int i = 0; i < cupomAtual; i++) {
                        Nota cupomAnterior = ticket.notes.get(i);
                        if (!cupomAnterior.valid) {
                            String message = getString(R.string.mb_cupom_fiscal_anterior_invalido_sem_valor);
                            // A positive amount produces the message variant that includes the
                            // receipt value formatted as currency. Otherwise the message without a
                            // value is kept.
                            if (cupomAnterior.amount > 0) {
                                message = String.format(getString(R.string.mb_cupom_fiscal_anterior_invalido_com_valor), CurrencyFormatter.format(cupomAnterior.amount));
                            }
                            // When a tracking id is configured, non-empty server text replaces the
                            // local message. An error metrics report is then sent with the ticket
                            // number.
                            if (MBFrameworkEstacionamento.getInstance(getContext()).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(getContext()).getTrackingId().isEmpty()) {
                                if (!task.exception.getMessageText().equalsIgnoreCase("")) {
                                    message = task.exception.getMessageText();
                                }
                                MetricsReportRequest metricsReportRequest = new MetricsReportRequest(getContext(), task, "consulta_ticket", MBFrameworkEstacionamento.getInstance(getContext()).getCodigoCliente(), new StringBuilder("").append(ticket.ticketNumber).toString());
                                metricsReportRequest.error = true;
                                metricsReportRequest.errorLabel = message;
                                metricsReportRequest.response = task.getResponse();
                                metricsReportRequest.start();
                            }
                            exibirAlerta(getString(R.string.mb_cupom_fiscal_invalido), message);
                            // Returning here skips both the options dialog and the closing metrics
                            // report at the end of the method.
                            return;
                        }
                    }
                } else {
                    // The invalid newest receipt changes the title and keeps its number for the
                    // message. It is removed from the list, so it is not sent again on the next
                    // lookup.
                    title = getString(R.string.mb_cupom_fiscal_invalido);
                    cupomMessage = nota.number;
                    ticket.notes.remove(cupomAtual);
                }
            }

            exibirOpcoesCupom();
        }

        // The closing metrics report for a successful lookup is sent only when a tracking id is
        // configured.
        if (MBFrameworkEstacionamento.getInstance(getContext()).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(getContext()).getTrackingId().isEmpty()) {
            new MetricsReportRequest(getContext(), task, "consulta_ticket", MBFrameworkEstacionamento.getInstance(getContext()).getCodigoCliente(), ticket.ticketNumber).start();
        }
    }

    @Override
    public void onFailure(BaseRequestTask task) {
        if(progressDialog.isShowing()) progressDialog.dismiss();

        // The failure event and its category depend on whether the promotion is receipt-based.
        // Both use the server's message text as the label.
        if (promocao.isCupom()){
            ParkingEvent builder = ParkingEvents.discountResult(R.string.mb_fb_item_tipo_desconto_nota_fiscal, requireContext(), ticket.ticketNumber, String.valueOf(promocao.getIdPromocao()), false);
            Analytics.trackEvent(getActivity(), getString(R.string.mb_ga_promocao), getString(R.string.mb_ga_erro_ao_consultar_desconto_cupom_fiscal), task.exception.getMessageText(), ticket.ticketNumber, null, PlanMappings.appendPromocaoId(promocao, new StringBuilder("")), builder);
        } else {
            ParkingEvent builder = ParkingEvents.discountResult(R.string.mb_fb_item_tipo_desconto_simples, requireContext(), ticket.ticketNumber, String.valueOf(promocao.getIdPromocao()), false);
            Analytics.trackEvent(getActivity(), getString(R.string.mb_ga_promocao), getString(R.string.mb_ga_erro_ao_consultar_desconto_simples), task.exception.getMessageText(), ticket.ticketNumber, null, PlanMappings.appendPromocaoId(promocao, new StringBuilder("")), builder);
        }

        // The generic connection message is shown unless the error code is one of these two, which
        // show the server text. With a tracking id configured, any non-empty server text overrides
        // the message.
        String message = getString(R.string.mb_erro_conexao_inesperado);
        if (task.exception.code == -422 || task.exception.code == -1003) {
            message = task.exception.getMessageText();
        }

        if(MBFrameworkEstacionamento.getInstance(getContext()).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(getContext()).getTrackingId().isEmpty()) {
            if (!task.exception.getMessageText().equalsIgnoreCase("")){
                message = task.exception.getMessageText();
            }
            MetricsReportRequest metricsReportRequest = new MetricsReportRequest(getContext(), task, "consulta_ticket", MBFrameworkEstacionamento.getInstance(getContext()).getCodigoCliente(), new StringBuilder("").append(ticket.ticketNumber).toString());
            metricsReportRequest.error = true;
            metricsReportRequest.errorLabel = message;
            metricsReportRequest.response = task.getResponse();
            metricsReportRequest.start();
        }

        // The failure alert has an empty title. Its OK button resets the ticket just as in any
        // other exibirAlerta call.
        exibirAlerta("", message);
    }

    /**
     * The OK button clears cupomMessage, the discount value and the notes, so the next attempt
     * starts with no receipts. The dialog is stored in the field so exibirOpcoesCupom can dismiss
     * it.
     */
    public void exibirAlerta(String titulo, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titulo);
        builder.setMessage(msg);
        builder.setPositiveButton(getString(R.string.mb_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cupomMessage = null;
                ticket.discountValue = 0;
                ticket.notes = new ArrayList<>();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    public void abrirLeitorCupom() {
        // Opens the scanner with fixed options and a prompt. The result comes back to
        // onActivityResult under request code 1.
        Intent intent = new Intent(getActivity(), BarcodeActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("BarcodeFormat", 256);
        intent.putExtra("BarcodeMessage", getString(R.string.mb_aponte_camera_qr_code_cupom_fiscal));
        startActivityForResult(intent, 1);
    }

    public void exibirOpcoesCupom() {

        if (dialog != null) {
            dialog.dismiss();
        }

        // The message is the ticket's message, prefixed by the rejected receipt number and a blank
        // line when one is set. For example, cupomMessage "123" and message "X" give "123", a
        // blank line, then "X".
        String message = ticket.message;
        if (cupomMessage != null && !cupomMessage.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            message = builder.append(cupomMessage).append("\n\n").append(message).toString();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // The dialog cannot be cancelled, so the user must choose one of its buttons to leave it.
        builder.setCancelable(false);
        // Adding a receipt logs the event, clears the rejected number and opens the scanner. The
        // scan then loops back through onActivityResult and a new lookup.
        builder.setNeutralButton(getString(R.string.mb_adicionar_novo_cupom_fiscal), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Context context = requireContext();
                String itemId = String.valueOf(promocao.getIdPromocao());
                String ticketId = ticket.ticketNumber;

                ParkingEvent builder = new ParkingEvent(context, "enviar_item", R.string.mb_fb_cat_desconto_estacionamento);
                builder.itemType(R.string.mb_fb_item_tipo_nota_fiscal);
                builder.promotion(itemId);
                builder.ticket(ticketId);

                Analytics.trackEvent(getActivity(), getString(R.string.mb_ga_promocao), getString(R.string.mb_ga_enviar_cupom_fiscal), promocao.getTitulo(), ticket.ticketNumber, null, PlanMappings.appendPromocaoId(promocao, new StringBuilder("")), builder);
                dialog.dismiss();
                cupomMessage = null;
                abrirLeitorCupom();
            }
        });
        // The button that completes and activates the discount appears only once the server
        // reports the promotion as reached.
        if (ticket.promotionReached) {
            builder.setPositiveButton(getString(R.string.mb_concluir_ativar_desconto), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Context context = requireContext();
                    String itemId = String.valueOf(promocao.getIdPromocao());
                    String ticketId = ticket.ticketNumber;

                    ParkingEvent builder = new ParkingEvent(context, "aplicar_desconto", R.string.mb_fb_cat_desconto_estacionamento);
                    builder.itemType(R.string.mb_fb_item_tipo_desconto_nota_fiscal);
                    builder.promotion(itemId);
                    builder.ticket(ticketId);

                    Analytics.trackEvent(getActivity(), getString(R.string.mb_ga_promocao), getString(R.string.mb_ga_aplicar_desconto_cupom_fiscal), promocao.getTitulo(), ticket.ticketNumber, null, PlanMappings.appendPromocaoId(promocao, new StringBuilder("")), builder);
                    dialog.dismiss();
                    cupomMessage = null;
                    listener.aplicarDesconto(ticket);
                }
            });
        }
        // Cancelling clears the receipts and discount value, the same reset that exibirAlerta's OK
        // button performs.
        builder.setNegativeButton(getString(R.string.mb_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Context context = requireContext();
                String itemId = String.valueOf(promocao.getIdPromocao());
                String ticketId = ticket.ticketNumber;

                ParkingEvent builder = new ParkingEvent(context, "cancelar_desconto", R.string.mb_fb_cat_desconto_estacionamento);
                builder.itemType(R.string.mb_fb_item_tipo_nota_fiscal);
                builder.promotion(itemId);
                builder.ticket(ticketId);

                Analytics.trackEvent(getActivity(), getString(R.string.mb_ga_promocao), getString(R.string.mb_ga_cancelar_desconto_cupom_fiscal), promocao.getTitulo(), ticket.ticketNumber, null, PlanMappings.appendPromocaoId(promocao, new StringBuilder("")), builder);
                cupomMessage = null;
                ticket.discountValue = 0;
                ticket.notes = new ArrayList<>();
                dialog.dismiss();
            }
        });
        // Stored so the next exibirOpcoesCupom call can dismiss this dialog before showing
        // another.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The host activity must implement this interface. onAttach enforces it, and both
     * discount-applying paths call aplicarDesconto with the ticket linked to the promotion.
     */
    public interface FuncoesPromocaoListener {
        void aplicarDesconto(ParkingTicket ticket);
    }

}
