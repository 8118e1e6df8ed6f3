/*
 * Waits for confirmation of a parking ticket's payment and reports the outcome. Without an
 * integration id it first asks for one through PedidoMidiaRequest, accepting it only when the
 * transaction is under 10 minutes old. With an id it polls PedidoRequest on a CountDownTimer until
 * status 6 arrives, a terminal error code arrives, the tick cap is reached or the user leaves.
 * onSuccess and onFailure, reached through TokenListener, drive every step and share timer,
 * tentativas, dialogo and fluxoEncerrado with the lifecycle methods. On payment it stores a
 * receipt in SharedPreferences, notifies the framework listener, analytics and metrics, and opens
 * ReciboNeposActivity.
 */
package br.com.ralratro.frameworkestacionamento;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import app.analytics.ParkingEvent;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.parking.model.Estadia;
import app.parking.model.ExtratoNeposItem;
import app.parking.net.BaseRequestTask;
import app.parking.net.MetricsReportRequest;
import app.parking.net.PedidoMidiaRequest;
import app.parking.net.PedidoRequest;
import app.parking.net.TokenListener;
import app.parking.session.ReceiptStore;
import app.parking.ui.BaseActivity;

import app.analytics.ParkingEvents;

import androidx.appcompat.app.AlertDialog;

import app.util.CurrencyFormatter;

import app.util.DateFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;

public class ConfirmarPedidoNeposActivity extends BaseActivity implements TokenListener {

    public static final int defaultIndex = 0;
    public TextView numeroTicketView, entradaTicketView, tarifaTicketView;
    /**
     * Read from the "ticketNepos" extra; its ticketId feeds PedidoMidiaRequest and every error
     * report.
     */
    public Estadia ticket;

    /**
     * Error or exit dialog currently tracked; onSuccess checks it so the receipt screen never
     * opens over a visible dialog.
     */
    public AlertDialog dialogo;
    /**
     * Set by mostrarErro and never cleared here, so after an error onResume no longer restarts
     * polling.
     */
    public boolean fluxoEncerrado;
    /**
     * Null or empty selects the lookup branch of consultarPagamento; filled from the intent or
     * from a valid PedidoMidiaRequest.
     */
    public String identificacaoIntegracao;
    public PedidoMidiaRequest pagamentoTask;
    public PedidoRequest statusTask;
    /**
     * Counts timer ticks across every polling cycle and is never reset here, so it caps total
     * polling for the activity's life.
     */
    public int tentativas;
    public ExtratoNeposItem transacao;

    /**
     * Built once and reused; each consultarPagamento call cancels and restarts it.
     */
    public CountDownTimer timer;
    public ImageView poweredByView;

    /**
     * Without an id, starts one lookup and returns, and the callbacks come back here; with an id,
     * (re)starts a 2-second timer whose onFinish sends a status request and calls this again, so a
     * request goes out about every 2 seconds whether or not earlier ones have answered.
     */
    public final void consultarPagamento() {
        if (identificacaoIntegracao == null || identificacaoIntegracao.isEmpty()) {
            pagamentoTask = new PedidoMidiaRequest(this, this, ticket.ticketId);
            pagamentoTask.start();
            return;
        }
        // Cancelling the existing timer before start keeps a single countdown running when this is
        // called from several places.
        if (timer == null) {
            timer = new CountDownTimer(2000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    tentativas++;
                }

                @Override
                public void onFinish() {
                    // Its answer arrives later through onSuccess or onFailure; the next cycle is
                    // scheduled right away, independent of that answer.
                    statusTask = new PedidoRequest(ConfirmarPedidoNeposActivity.this, ConfirmarPedidoNeposActivity.this, identificacaoIntegracao);
                    statusTask.start();
                    consultarPagamento();
                }
            };
        } else
            timer.cancel();

        // Checked before restarting, so once 300 ticks have accumulated no further request is
        // scheduled and the error dialog ends the flow.
        if (tentativas >= 300) {
            mostrarErro(getString(R.string.mb_erro_ao_verificar_pagamento));
            return;
        }
        timer.start();
    }

    /**
     * Reports the request under "pagamento_ticket"; the ticket number comes from transacao, null
     * before any status has arrived. On error the request's raw response is attached. A null task
     * sends nothing.
     */
    public final void registrarTransacao(BaseRequestTask task, boolean error, String errorLabel, String codigoCliente) {
        if (task != null) {
            MetricsReportRequest req = new MetricsReportRequest(this, task, "pagamento_ticket", codigoCliente, transacao != null ? transacao.numeroTicket : null);
            if (error) {
                req.error = error;
                req.errorLabel = null;
                req.response = task.getResponse();
            }
            req.start();
        }
    }

    /**
     * Only one dialog at a time: a showing error or exit dialog is dismissed before this one is
     * shown. OK closes the activity.
     */
    public final void mostrarErro(String mensagem) {
        fluxoEncerrado = true;
        if (dialogo != null && dialogo.isShowing())
            dialogo.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.mb_erro);
        builder.setMessage(mensagem);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.mb_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialogo = builder.create();
        dialogo.show();
    }

    /**
     * The timer is not stopped while the question is shown, so polling continues; Yes leaves with
     * RESULT_OK, No restarts polling.
     */
    public final void confirmarSaida() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.mb_titulo_atencao);
        builder.setMessage(R.string.mb_mensagem_voltar_de_pedido);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.mb_sim, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
                finish();
            }
        });
        builder.setNegativeButton(R.string.mb_nao, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                consultarPagamento();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                consultarPagamento();
            }
        });
        dialogo = builder.create();
        dialogo.show();
    }

    @Override
    public final void onSuccess(BaseRequestTask task) {
        // Lookup result: decides whether the returned transaction is recent enough to poll.
        if (task instanceof PedidoMidiaRequest) {
            ExtratoNeposItem streamUrl = (ExtratoNeposItem) task.result;
            String dataTransacao = streamUrl.dataTransacao;
            // O pedido só é aceito se a transação ocorreu nos últimos 10 minutos
            boolean foiValido = false;
            // The pattern has no zone, so the date is read in the device's default time zone.
            // Example: transaction at 14:00:00 is accepted at 14:09 and rejected at 14:11. A parse
            // failure leaves foiValido false and takes the error path.
            try {
                foiValido = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                        .parse(dataTransacao)
                        .after(new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Rejected lookup: stops polling, reports the error with a null code, sets
            // RESULT_CANCELED and shows the closing dialog.
            if (!foiValido) {
                if (timer != null)
                    timer.cancel();
                if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null)
                    MBFrameworkEstacionamento.getInstance(this).getNeposListener().erroAoRealizarPagamentoNepos(ticket.ticketId, getString(R.string.mb_erro_ao_verificar_pagamento), null);
                ParkingEvent builder = ParkingEvents.paymentResult(this, false, ticket.ticketId);
                Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_pagar), null, new StringBuilder().append(ticket.ticketId).toString(), builder);
                registrarTransacao(task, true, null, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
                setResult(RESULT_CANCELED);
                mostrarErro(getString(R.string.mb_erro_ao_verificar_pagamento));
                return;
            }
            // With the id stored, the next consultarPagamento takes the polling branch.
            identificacaoIntegracao = ((PedidoMidiaRequest) task).integrationId;
            consultarPagamento();
            return;
        } else if (task instanceof PedidoRequest) {
            transacao = (ExtratoNeposItem) task.result;
            // Only status 6 ends polling as paid; any other status does nothing and the next timer
            // cycle asks again.
            if (transacao.status == 6) {
                if (timer != null)
                    timer.cancel();

                // Gates the success reports: stays true when a required field is missing (nothing
                // is stored, yet success is reported), turns false when the receipt is already
                // stored or saving fails, and returns to true only on a successful commit.
                boolean recibosSalvos = true;
                String codigoCliente = MBFrameworkEstacionamento.getInstance(this).getCodigoCliente();
                String idEstacionamento = MBFrameworkEstacionamento.getInstance(this).getMBGaragemNepos().getIdEstacionamento();
                String dataTransacao = transacao.dataTransacao, identificacaoIntegracao = transacao.identificacaoIntegracao, valorPago = transacao.valorPago;


                if (identificacaoIntegracao == null || identificacaoIntegracao.isEmpty() ||
                        dataTransacao == null || dataTransacao.isEmpty() ||
                        valorPago == null || valorPago.isEmpty()) {

                } else {
                    // Matching by integration id means a payment whose receipt is already stored
                    // is not reported a second time.
                    ArrayList<ExtratoNeposItem> recibosETickets = ReceiptStore.loadReceipts(1800, ConfirmarPedidoNeposActivity.this, codigoCliente, idEstacionamento);
                    HashSet<ExtratoNeposItem> recibos = new HashSet<>(recibosETickets);

                    for (ExtratoNeposItem item : recibos) {
                        if (item.identificacaoIntegracao.equals(identificacaoIntegracao)) {
                            recibosSalvos = false;
                            break;
                        }
                    }

                    if (recibosSalvos) {
                        // The file name joins client code and parking id; key "recibo_nepos" holds
                        // a JSON array whose elements are JSON object strings, e.g.
                        // ["{\"dataTransacao\":...,\"valorPago\":\"12.50\"}"].
                        ReceiptStore.prefs = ConfirmarPedidoNeposActivity.this.getSharedPreferences("recibos_salvos_nepos" + codigoCliente + idEstacionamento, Context.MODE_PRIVATE);
                        recibosSalvos = false; // Caso de erro, consideramos que salvar foi falho
                        JSONArray recibosParaSalvar = null;
                        try {
                            recibosParaSalvar = new JSONArray();
                            if (ReceiptStore.prefs.contains("recibo_nepos")) {
                                recibosParaSalvar = new JSONArray(ReceiptStore.prefs.getString("recibo_nepos", ""));
                            }

                            JSONObject reciboNeposJSON = new JSONObject();
                            reciboNeposJSON.put("dataTransacao", dataTransacao);
                            reciboNeposJSON.put("identificacaoIntegracao", identificacaoIntegracao);
                            reciboNeposJSON.put("valorPago", valorPago);

                            recibosParaSalvar.put(reciboNeposJSON.toString());

                            SharedPreferences.Editor edit = ReceiptStore.prefs.edit();
                            edit.putString("recibo_nepos", recibosParaSalvar.toString());
                            // commit writes synchronously and returns whether the write succeeded.
                            recibosSalvos = edit.commit(); // Guarda se a operação de fato foi bem sucedida
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (recibosSalvos) {
                    // The paid value goes out in cents: "12.50" becomes 12.5 × 100 = 1250.
                    if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null)
                        MBFrameworkEstacionamento.getInstance(this).getNeposListener().sucessoAoRealizarPagamentoNepos(transacao.numeroTicket, transacao.identificacaoIntegracao, Math.round(Float.parseFloat(transacao.valorPago) * 100), transacao.meioPagamento, transacao.dataTransacao, transacao.dataSaida, transacao.dataEntrada, transacao.estacionamento);
                    ParkingEvent builder = ParkingEvents.paymentResult(this, true, transacao.numeroTicket);
                    Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_pagamento_realizado_com_sucesso), null, new StringBuilder().append(transacao.numeroTicket).toString(), builder);
                    registrarTransacao(task, false, null, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
                }

                // With a dialog showing, the screen stays open. If the user then answers No,
                // polling restarts, status 6 arrives again, the stored receipt suppresses a second
                // report, and the receipt screen opens.
                if (dialogo != null && dialogo.isShowing())
                    return;

                Intent intent = new Intent(this, ReciboNeposActivity.class);
                intent.putExtra("recibo_nepos", transacao);
                intent.putExtra("comprovante", true);
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public final void onFailure(BaseRequestTask task) {
        if (task instanceof PedidoMidiaRequest) {
            pagamentoTask = new PedidoMidiaRequest(this, this, ticket.ticketId);
            pagamentoTask.start();
            return;
        } else {
            int code = task.exception.code;
            // Any other code is ignored and the running timer keeps polling.
            if (code == 11 || code == 12 || code == 4 || code == 7 || code == 9) {
                if (timer != null)
                    timer.cancel();

                String mensagemErro;
                // Example: code 7 fills the mb_erro_transacao template with the denied text; 11
                // and 12 fall to the connection message.
                switch (task.exception.code) {
                    case 7:
                        mensagemErro = getString(R.string.mb_erro_transacao, getString(R.string.mb_erro_transacao_negada));
                        break;
                    case 9:
                        mensagemErro = getString(R.string.mb_erro_transacao, getString(R.string.mb_erro_transacao_cancelada));
                        break;
                    case 4:
                        mensagemErro = getString(R.string.mb_erro_transacao, getString(R.string.mb_erro_transacao_expirada));
                        break;
                    default:
                        mensagemErro = getString(R.string.mb_erro_conexao_pagar_ticket);
                }

                // The code goes out as a string, e.g. "7".
                if (MBFrameworkEstacionamento.getInstance(this).getNeposListener() != null)
                    MBFrameworkEstacionamento.getInstance(this).getNeposListener().erroAoRealizarPagamentoNepos(ticket.ticketId, mensagemErro, task.exception.code + "");
                ParkingEvent builder = ParkingEvents.paymentResult(this, false, ticket.ticketId);
                Analytics.trackEvent(this, getString(R.string.mb_ga_pagar_estacionamento), getString(R.string.mb_ga_erro_ao_pagar), null, new StringBuilder().append(ticket.ticketId).toString(), builder);
                registrarTransacao(task, true, null, MBFrameworkEstacionamento.getInstance(this).getCodigoCliente());
                setResult(RESULT_CANCELED);
                mostrarErro(mensagemErro);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Back asks for confirmation instead of leaving at once.
        confirmarSaida();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_confirmar_pagamento_estacionamento_nepos);
        setupToolbar(R.string.mb_actionbar_pagamento);
        LinearLayout tokenView = (LinearLayout) findViewById(R.id.mb_aguardando_pagamento);
        numeroTicketView = (TextView) findViewById(R.id.pagamento_numero_ticket);
        entradaTicketView = (TextView) findViewById(R.id.pagamento_entrada_ticket);
        tarifaTicketView = (TextView) findViewById(R.id.pagamento_tarifa_ticket);
        poweredByView = (ImageView) findViewById(R.id.poweredbyView);
        if (MBFrameworkEstacionamento.getInstance(this).deveEsconderPoweredBy())
            poweredByView.setVisibility(View.GONE);

        if (getIntent() != null) {

            ticket = (Estadia) getIntent().getExtras().getParcelable("ticketNepos");
            // Optional; when present the lookup is skipped and polling starts directly.
            identificacaoIntegracao = getIntent().getStringExtra("identificacao_integracao");
            numeroTicketView.setText(ticket.ticketId);
            try {
                entradaTicketView.setText(DateFormatter.format(ticket.entryDate));
            } catch (ParseException e) {
                entradaTicketView.setText("");
            }

            // Example: total 15.0 minus discount 3.0 shows 12.0 formatted as currency.
            double tarifaDouble = Double.parseDouble(String.valueOf(ticket.totalValue - ticket.discountValue));
            tarifaTicketView.setText(CurrencyFormatter.format(tarifaDouble));
            // onResume runs after onCreate and calls consultarPagamento too; in the polling branch
            // that second call only restarts the same timer.
            consultarPagamento();
        }
    }

    @Override
    public final void onDestroy() {
        // Cancels outstanding requests and the timer, and dismisses the dialog so no window
        // outlives the activity.
        if (statusTask != null) {
            statusTask.cancel(true);
            statusTask = null;
        }
        if (pagamentoTask != null) {
            pagamentoTask.cancel(true);
            pagamentoTask = null;
        }
        if (timer != null)
            timer.cancel();
        if (dialogo != null && dialogo.isShowing())
            dialogo.dismiss();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Polling stops while paused; onResume restarts it unless an error ended the flow.
        if (timer != null)
            timer.cancel();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // With no transaction yet, "" + null yields the text "null".
        String idTicket = "" + ((transacao != null) ? transacao.numeroTicket : null);
        Analytics.trackScreen(this, getString(R.string.mb_ga_aguardando_pagamento), getString(R.string.mb_fb_sw_aguardando_pagamento), idTicket, null);
        if (!fluxoEncerrado)
            consultarPagamento();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        confirmarSaida();
        // Returning false keeps the system from navigating up; the exit dialog decides instead.
        return false;
    }
}
