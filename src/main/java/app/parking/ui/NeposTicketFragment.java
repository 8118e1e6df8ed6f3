/*
 * Lets the user type or scan a parking ticket number, queries the stay for it, and on success
 * opens the Nepos payment screen with the returned Estadia. consultTicket checks the input, shows
 * a cancellable progress dialog, records a query event and starts an EstadiaRequest with this
 * fragment as its TokenListener. onSuccess and onFailure dismiss that dialog, record the result,
 * may send a metrics report, and then navigate or show an alert. The query, its callbacks, the
 * cancel listener and onDestroy share queryTask and progressDialog; the fragment also clears the
 * stored card, looks up the masked card and opens the statement screen.
 */
package app.parking.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.analytics.ParkingEvent;

import app.parking.event.ParcelableItem;
import app.parking.model.Estadia;
import app.parking.net.BaseRequestTask;
import app.parking.net.EstadiaRequest;
import app.parking.net.MetricsReportRequest;
import app.parking.net.TokenListener;
import app.parking.session.CardPrefs;
import br.com.ralratro.frameworkestacionamento.ExtratoNeposActivity;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.analytics.Analytics;
import app.analytics.ParkingEvents;
import androidx.core.content.ContextCompat;

public class NeposTicketFragment extends BaseParkingFragment implements TokenListener {
    /**
     * Created in consultTicket. Both callbacks call isShowing on it without a null check, so they
     * assume a query was started from this fragment.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds the most recently started query. The dialog's cancel listener and onDestroy cancel it;
     * only onDestroy sets it back to null.
     */
    public EstadiaRequest queryTask;
    /**
     * Bound in loadData and limited there to 20 characters, the same maximum the scanner path
     * enforces.
     */
    public EditText ticketNumberField;

    @Override
    public void onSuccess(BaseRequestTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The cast assumes the finished task is the EstadiaRequest started by consultTicket.
        Estadia ticket = (Estadia) task.result;

        ParkingEvent event = ParkingEvents.ticketResult(
                requireContext(),
                R.string.mb_fb_cat_estacionamento,
                true,
                ticket.ticketId
        );
        Analytics.trackEvent(
                requireContext(),
                getString(R.string.mb_ga_estacionamento),
                getString(R.string.mb_ga_sucesso_ao_consultar_ticket),
                null,
                "" + ticket.ticketId,
                event
        );

        // A metrics report is sent only when this fragment started a query and a non-empty
        // tracking id is configured.
        if (queryTask != null && MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId() != null && !MBFrameworkEstacionamento.getInstance(requireContext()).getTrackingId().isEmpty()) {
            MetricsReportRequest metricsReportRequest = new MetricsReportRequest(
                    requireContext(), task, "consulta_ticket",
                    MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(),
                    ticket.ticketId);

            metricsReportRequest.start();
        }

        Intent i = new Intent(requireContext(), PagarTicketNeposActivity.class);
        i.putExtra("ticketNepos", ticket);
        startActivity(i);
        // Cleared after the payment screen is launched, so the field is empty when the user comes
        // back.
        ticketNumberField.setText("");

    }

    @Override
    public void onFailure(BaseRequestTask task) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Only EstadiaRequest failures get a message; any other task only has the dialog
        // dismissed.
        if (task instanceof EstadiaRequest) {
            String msg = getString(R.string.mb_erro_conexao_consultar_ticket);
            String ticketNumber = ticketNumberField.getText().toString();

            // The code is checked only when the exception text is non-empty. An empty text with
            // code -404 still shows the generic connection error, while a non-empty text with -404
            // shows "not found", and any other non-empty text is shown as it is.
            if (!task.exception.getMessageText().equalsIgnoreCase("")) {
                if (task.exception.code == -404) {
                    msg = getString(R.string.mb_erro_conexao_ticket_nao_encontrado);
                } else {
                    msg = task.exception.getMessageText();
                }
            }

            // The external listener gets the raw exception text, not the localized msg chosen
            // above.
            if (MBFrameworkEstacionamento.getInstance(requireContext()).getNeposListener() != null) {
                MBFrameworkEstacionamento.getInstance(requireContext()).getNeposListener().erroAoRealizarConsultaNepos(ticketNumber, task.exception.getMessageText());
            }

            ParkingEvent event = ParkingEvents.ticketResult(
                    requireContext(),
                    R.string.mb_fb_cat_estacionamento,
                    false,
                    ticketNumber
            );
            // The message shown to the user is added to the event under "mensagem".
            event.bundle.putString("mensagem", msg);
            Analytics.trackEvent(
                    requireContext(),
                    getString(R.string.mb_ga_estacionamento),
                    getString(R.string.mb_ga_erro_ao_consultar_ticket),
                    task.exception.getMessageText(),
                    "" + ticketNumber,
                    event
            );

            // Unlike the success path, this report does not need a tracking id; it is flagged as
            // an error and labelled with the shown message.
            if (queryTask != null) {
                MetricsReportRequest metricsReportRequest = new MetricsReportRequest(
                        requireContext(), task, "consulta_ticket",
                        MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(),
                        "" + ticketNumber);

                metricsReportRequest.error = true;
                metricsReportRequest.errorLabel = msg;
                metricsReportRequest.start();
            }

            showAlertMessage(msg);
        }
    }

    @Override
    public void setupViews() {
        ImageView poweredByView = requireView().findViewById(R.id.poweredbyView);
        // The powered-by image is either hidden or set to the Nepos logo, as the framework setting
        // decides.
        if (MBFrameworkEstacionamento.getInstance(requireContext()).deveEsconderPoweredBy()) {
            poweredByView.setVisibility(View.GONE);
        } else {
            poweredByView.setImageDrawable(ContextCompat.getDrawable(requireContext(),
                    R.drawable.mb_ico_estacionamento_powered_nepos));
        }
    }

    @Override
    public void onBarcodeScanned(ParcelableItem attributes) {
        String ticketNumber = attributes.name;

        // An empty or null scan is ignored without an alert.
        if (ticketNumber == null || ticketNumber.isEmpty()) {
            return;
        }

        // Only all-digit codes of 1 to 20 characters are accepted; for example, "12AB" or a
        // 21-digit code shows the scan error alert and leaves the field unchanged.
        if (!ticketNumber.matches("\\d+") || ticketNumber.length() < 1 || ticketNumber.length() > 20) {
            showAlertMessage(getString(R.string.mb_erro_ao_escanear_ticket));
            return;
        }

        // 12-digit codes of format 512 get a leading zero
        if (attributes.id == 512 && ticketNumber.length() == 12) {
            // For example, "123456789012" scanned with id 512 becomes the 13-digit
            // "0123456789012"; a 12-digit code with any other id is kept as it is.
            ticketNumber = "0" + ticketNumber;
        }

        ticketNumberField.setText(ticketNumber);
        // A valid scan fills the field and starts the query right away, without a button press.
        consultTicket();
    }

    @Override
    public void loadData() {
        ticketNumberField = requireView().findViewById(R.id.estacionamento_numero_ticket);
        // The 20-character limit matches the maximum that onBarcodeScanned accepts.
        ticketNumberField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        requireView().findViewById(R.id.estacionamento_scanner_ticket)
                .setOnClickListener(new ButtonClickListener(0, this));

        Button queryButton = requireView().findViewById(R.id.estacionamento_consultar_ticket);
        queryButton.setOnClickListener(new ViewActionListener(1, this));
    }

    @Override
    public void onCardRemovalConfirmed() {
        // The stored card is keyed by client code and Nepos garage id, the same pair that
        // getMaskedCard uses to read it.
        CardPrefs.clearNeposCard(requireContext(), MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(), MBFrameworkEstacionamento.getInstance(requireContext()).getMBGaragemNepos().getIdEstacionamento());
        // Invalidating the options menu makes it be rebuilt, so it reflects the cleared card.
        requireActivity().supportInvalidateOptionsMenu();
        showAlertMessage(getString(R.string.mb_dados_cartao_apagados_sucesso));
        ParkingEvent event = ParkingEvents.itemRemoved(
                requireContext(),
                R.string.mb_fb_item_tipo_cartao_de_credito
        );
        Analytics.trackEvent(
                requireContext(),
                getString(R.string.mb_ga_estacionamento),
                getString(R.string.mb_ga_cartao_credito_estacionamento_apagado),
                event
        );
    }

    @Override
    public String getMaskedCard() {
        return CardPrefs.getMaskedNeposCard(requireContext(), MBFrameworkEstacionamento.getInstance(requireContext()).getCodigoCliente(), MBFrameworkEstacionamento.getInstance(requireContext()).getMBGaragemNepos().getIdEstacionamento());
    }

    @Override
    public void irParaExtrato() {
        Intent i = new Intent(requireContext(), ExtratoNeposActivity.class);
        // If the statement activity is already in the task, the activities above it are closed and
        // that instance is reused instead of a second one being stacked.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    public void consultTicket() {
        boolean inputValid = true;
        // Only an empty field is rejected here; the 1 passed to the message is the same minimum
        // length that is checked.
        if (ticketNumberField.getText().toString().length() < 1) {
            inputValid = false;
            showAlertMessage(getString(R.string.numero_ticket_incorreto_nepos, 1));

        }

        if (!inputValid) {
            return;
        }

        progressDialog = new ProgressDialog(requireContext(), R.style.MBAlertDialog);
        progressDialog.setMessage(getString(R.string.mb_consultando));
        progressDialog.setIndeterminate(true);
        // Cancelling, for example with back, runs the listener below, which also cancels the
        // running query.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (queryTask != null) {
                    queryTask.cancel(true);
                }
            }
        });

        progressDialog.show();

        ParkingEvent event = ParkingEvents.ticketQuery(
                requireContext(),
                ticketNumberField.getText().toString()
        );

        Analytics.trackEvent(
                requireContext(),
                getString(R.string.mb_ga_estacionamento),
                getString(R.string.mb_ga_consultar_ticket),
                null,
                "" + ticketNumberField.getText().toString(),
                event
        );

        // The query uses the field's text as it is at this moment; the request reports back
        // through onSuccess or onFailure.
        queryTask = new EstadiaRequest(requireContext(), this, ticketNumberField.getText().toString());
        queryTask.start();
    }

    @Override
    public void onDestroy() {
        // Stops a pending query and dismisses the dialog, so that neither outlives this fragment.
        if (queryTask != null) {
            queryTask.cancel(true);
            queryTask = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is recorded each time the fragment resumes, not only on the first display.
        Analytics.trackScreen(
                requireContext(),
                getString(R.string.mb_ga_estacionamento),
                getString(R.string.mb_fb_sw_estacionamento),
                null,
                null);
    }


}
