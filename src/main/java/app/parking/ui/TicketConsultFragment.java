/*
 * Lets the user type or scan a ticket number, queries its parking stay and then opens the payment
 * screen or shows an error. consultTicket validates the input, shows a cancelable progress dialog
 * and starts a PermanenciaRequest that calls back onSuccess or onFailure on this fragment. The
 * fields consultTask, ticketInput and progressDialog are shared across these methods: loadData
 * must run before a scan or query because it assigns ticketInput, and consultTicket must run
 * before the callbacks because they use progressDialog without a null check. Both callbacks log
 * analytics and may send a metrics report.
 */
package app.parking.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.analytics.ParkingEvent;

import app.parking.event.ParcelableItem;
import app.parking.model.Permanencia;
import app.parking.net.BaseRequestTask;
import app.parking.net.MetricsReportRequest;
import app.parking.net.PermanenciaRequest;
import app.parking.net.TokenListener;
import app.parking.session.CardPrefs;

import app.analytics.ParkingEvents;

import br.com.ralratro.frameworkestacionamento.ExtratoLinkcActivity;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketLinkcActivity;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import androidx.core.content.ContextCompat;

import app.analytics.Analytics;

public class TicketConsultFragment extends BaseParkingFragment implements TokenListener {
    /**
     * Set by consultTicket and nulled in onDestroy; the callbacks send a metrics report only while
     * it is non-null.
     */
    public PermanenciaRequest consultTask;
    public EditText ticketInput;
    /**
     * A new dialog is created for each query, replacing the previous one.
     */
    public ProgressDialog progressDialog;

    @Override
    public final void onSuccess(BaseRequestTask baseRequestTask) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The request's result is expected to be a Permanencia; any other type throws on the cast.
        Permanencia permanencia = (Permanencia) baseRequestTask.result;
        Context context = requireContext();
        ParkingEvent eventBuilder = ParkingEvents.ticketResult(context, R.string.mb_fb_cat_estacionamento, true, permanencia.ticketNumber);
        Context trackingContext = requireContext();
        // The event label is the ticket number converted to a string.
        Analytics.trackEvent(trackingContext, getString(R.string.mb_ga_estacionamento), getString(R.string.mb_ga_sucesso_ao_consultar_ticket), null, new StringBuilder("").append(permanencia.ticketNumber).toString(), eventBuilder);
        if (this.consultTask != null) {
            Context metricsContext = requireContext();
            // Success metrics go out only when the framework has a non-null, non-empty tracking
            // id.
            if (MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId().isEmpty()) {
                new MetricsReportRequest(metricsContext, baseRequestTask, "consulta_ticket", MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(), permanencia.ticketNumber).start();
            }
        }
        Intent intent = new Intent(requireContext(), PagarTicketLinkcActivity.class);
        intent.putExtra("ticketLinkc", permanencia);
        startActivity(intent);
        // The input is cleared only after the payment activity is started, so a failed query
        // leaves the number in place for a retry.
        ticketInput.setText("");
    }

    @Override
    public final void onCardRemovalConfirmed() {
        CardPrefs.clearLinkCard(requireContext(), MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente());
        // Rebuilds the options menu after the stored card is removed.
        requireActivity().supportInvalidateOptionsMenu();
        showAlertMessage(getString(R.string.mb_dados_cartao_apagados_sucesso));
        Context context = requireContext();
        Analytics.trackEvent(context, getString(R.string.mb_ga_estacionamento), getString(R.string.mb_ga_cartao_credito_estacionamento_apagado), ParkingEvents.itemRemoved(requireContext(), R.string.mb_fb_item_tipo_cartao_de_credito));
    }

    @Override
    public final void setupViews() {
        ImageView imageView = (ImageView) requireView().findViewById(R.id.poweredbyView);
        if (MBFrameworkEstacionamento.getInstance(requireContext()).deveEsconderPoweredBy()) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.mb_ico_estacionamento_powered_linkc));
        }
    }

    @Override
    public final void onBarcodeScanned(ParcelableItem parcelableItem) {
        String str = parcelableItem.name;
        if (str != null && !str.isEmpty()) {
            // Accepts 8 to 13 digits only: "12345678" passes, while "1234567" (7 digits), a
            // 14-digit code and "1234-5678" all show the scan error. A null or empty name is
            // ignored with no message.
            if (str.length() < 8 || str.length() > 13 || !str.matches("\\d+")) {
                showAlertMessage(getString(R.string.mb_erro_ao_escanear_ticket));
            } else {
                // consultTicket reads the number back from the field, so the text must be set
                // first.
                ticketInput.setText(str);
                consultTicket();
            }
        }
    }

    @Override
    public final void loadData() {
        ticketInput = (EditText) requireView().findViewById(R.id.estacionamento_numero_ticket);
        // Caps the field at 13 characters; together with the minimum of 8 in consultTicket, typed
        // numbers fall in the range 8 to 13.
        ticketInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        requireView().findViewById(R.id.estacionamento_scanner_ticket).setOnClickListener(new ParkingViewClickListener(0, this));
        ((Button) requireView().findViewById(R.id.estacionamento_consultar_ticket)).setOnClickListener(new ParkingSearchClickListener(this));
    }

    @Override
    public final String getMaskedCard() {
        // The masked card is stored per client code, so each client sees only its own saved card.
        return CardPrefs.getMaskedLinkCard(requireContext(), MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente());
    }

    @Override
    public final void irParaExtrato() {
        Intent intent = new Intent(requireContext(), ExtratoLinkcActivity.class);
        // If an extract activity is already in the task, it is reused and the activities above it
        // are closed instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public final void consultTicket() {
        // Only the length is checked here, so typed input is not held to the digits rule applied
        // to scans; for example "1234567" is rejected.
        if (ticketInput.getText().toString().length() < 8) {
            showAlertMessage(getString(R.string.numero_ticket_incorreto_linkc));
            return;
        }
        progressDialog = new ProgressDialog(requireContext(), R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_consultando));
        progressDialog.setIndeterminate(true);
        // Being cancelable lets back or an outside tap run the listener below, which also cancels
        // the request.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                AsyncTask asyncTask = consultTask;
                if (asyncTask != null) {
                    asyncTask.cancel(true);
                }
            }
        });
        progressDialog.show();
        ParkingEvent eventBuilder = ParkingEvents.ticketQuery(requireContext(), ticketInput.getText().toString());
        Context context = requireContext();
        Analytics.trackEvent(context, getString(R.string.mb_ga_estacionamento), getString(R.string.mb_ga_consultar_ticket), null, ticketInput.getText().toString(), eventBuilder);
        // The request reports back to this fragment, which is its TokenListener, through onSuccess
        // or onFailure.
        consultTask = new PermanenciaRequest(requireActivity().getApplication(), this, ticketInput.getText().toString());
        consultTask.start();
    }

    @Override
    public final void onDestroy() {
        PermanenciaRequest permanenciaRequest = consultTask;
        if (permanenciaRequest != null) {
            // Nulling the field after cancelling means any callback that still arrives skips its
            // metrics report.
            permanenciaRequest.cancel(true);
            consultTask = null;
        }
        // progressDialog is null if no query was ever started, so it is checked before use.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Analytics.trackScreen(requireContext(), getString(R.string.mb_ga_estacionamento), getString(R.string.mb_fb_sw_estacionamento), null, null);
    }

    @Override
    public final void onFailure(BaseRequestTask baseRequestTask) {
        String str;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Failures from any other task type only dismiss the dialog and show nothing.
        if (baseRequestTask instanceof PermanenciaRequest) {
            String message = getString(R.string.mb_erro_conexao_consultar_ticket);
            String action = getString(R.string.mb_ga_erro_ao_consultar_ticket);
            String ticketNumber = ticketInput.getText().toString();
            // Chooses the alert text: an empty exception text keeps the generic connection error;
            // otherwise -404 gives "ticket not found", -401 gives the generic error, and any other
            // code shows the exception's own text. For example, code -404 with text "x" shows the
            // not-found string. The exception is assumed to be non-null.
            if (!baseRequestTask.exception.getMessageText().equalsIgnoreCase("")) {
                ErroConexaoException erroConexaoException = baseRequestTask.exception;
                int errorCode = erroConexaoException.code;
                if (errorCode == -404) {
                    str = getString(R.string.mb_erro_conexao_ticket_nao_encontrado);
                } else if (errorCode == -401) {
                    str = getString(R.string.mb_erro_conexao_consultar_ticket);
                } else {
                    str = erroConexaoException.getMessageText();
                }
                message = str;
            }
            Context context = requireContext();
            ParkingEvent eventBuilder = ParkingEvents.ticketResult(context, R.string.mb_fb_cat_estacionamento, false, ticketNumber);
            eventBuilder.bundle.putString("mensagem", message);
            Context trackingContext = requireContext();
            // The label is the raw exception text, not the message chosen above, which goes only
            // into the event bundle.
            Analytics.trackEvent(trackingContext, getString(R.string.mb_ga_estacionamento), action, baseRequestTask.exception.getMessageText(), "" + ticketNumber, eventBuilder);
            // An external listener registered with the framework is told of the query error, if
            // one is present.
            if (MBFrameworkEstacionamento.getInstance(requireContext()).getLinkcListener() != null) {
                MBFrameworkEstacionamento.getInstance(requireContext()).getLinkcListener().onTicketQueryError();
            }
            if (consultTask != null) {
                Context metricsContext = requireContext();
                // Unlike on success, the failure report does not depend on a tracking id; it is
                // flagged as an error and carries the shown message as its label.
                MetricsReportRequest metricsReportRequest = new MetricsReportRequest(metricsContext, baseRequestTask, "consulta_ticket", MBFrameworkEstacionamento.getInstance(metricsContext).getCodigoCliente(), "" + ticketNumber);
                metricsReportRequest.error = true;
                metricsReportRequest.errorLabel = message;
                metricsReportRequest.start();
            }
            // The alert is shown last, after the dialog is dismissed and all reports have been
            // sent.
            showAlertMessage(message);
        }
    }
}
