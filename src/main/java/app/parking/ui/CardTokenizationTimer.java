/*
 * Polls the card tokenization result for the pay-ticket screen for up to 20 seconds. On each
 * 2-second tick it starts a TokenizedCardRequest with the activity's tokenizationId. A 200 success
 * stores the token, masked number and brand in the activity and in shared preferences, notifies
 * the framework listener, tracks the event and refreshes the ticket view. 404 and 204 failures
 * mean polling goes on, and any other failure ends it with an error dialog. The finished flag is
 * shared by both callbacks and onFinish, so only the first settling outcome acts.
 */
package app.parking.ui;

import android.content.SharedPreferences;
import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.analytics.Analytics;
import app.parking.net.BaseRequestTask;
import app.parking.net.TokenListener;
import app.parking.net.TokenizedCardRequest;
import app.parking.session.CardPrefs;
import app.analytics.ParkingEvents;
import app.analytics.ParkingEvent;
import app.navigation.AlertDialogs;

public final class CardTokenizationTimer extends CountDownTimer {
    public final PagarTicketNeposActivity activity;
    // Set once a response or the timeout has settled the result; later responses are ignored.
    private boolean finished;
    /**
     * Total 20000 ms with a 2000 ms interval gives about ten ticks, so about ten requests before
     * onFinish reports the timeout.
     */
    public CardTokenizationTimer(PagarTicketNeposActivity activity) { super(20000L, TimeUnit.SECONDS.toMillis(2L)); this.activity = activity; }
    @Override
    public final void onFinish() {
        // A response that already settled the result makes the timeout do nothing, so no error
        // dialog follows a saved card.
        if (finished) {
            return;
        }
        finished = true;
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        PagarTicketNeposActivity pagarTicketActivity = activity;
        AlertDialogs.showErrorDialog(pagarTicketActivity, R.string.mb_titulo_erro_validar_cartao);
    }
    // Each tick queries the tokenization result until it succeeds, fails or the timer runs out
    @Override
    public final void onTick(long millisUntilFinished) {
        PagarTicketNeposActivity pagarTicketActivity = activity;
        // A new request is created on every tick and overwrites pendingTask, so cancelling
        // pendingTask stops only the latest request; earlier ones may still answer, and the
        // finished flag filters them out.
        pagarTicketActivity.pendingTask = new TokenizedCardRequest(pagarTicketActivity, new TokenListener() {
            @Override
            public final void onSuccess(BaseRequestTask task) {
                if (finished) {
                    return;
                }
                // A success callback with any status other than 200 changes nothing and leaves the
                // next tick to poll again.
                if (task.getStatusCode() == 200) {
                    finished = true;
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    // Cancels the activity's validationTimer so no further ticks or timeout run
                    // once the card is saved.
                    CountDownTimer countDownTimer = activity.validationTimer;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    PagarTicketNeposActivity pagarTicketActivity = activity;
                    pagarTicketActivity.tokenizationId = ((TokenizedCardRequest) task).tokenizationId;
                    pagarTicketActivity.cardToken = ((TokenizedCardRequest) task).token;
                    pagarTicketActivity.cardId = ((TokenizedCardRequest) task).number;
                    pagarTicketActivity.cardBrand = ((TokenizedCardRequest) task).brand;
                    String codigoCliente = String.valueOf(MBFrameworkEstacionamento.getInstance(pagarTicketActivity).getCodigoCliente());
                    String idEstacionamento = MBFrameworkEstacionamento.getInstance(pagarTicketActivity).getMBGaragemNepos().getIdEstacionamento();
                    String tokenizationId = pagarTicketActivity.tokenizationId;
                    String cardToken = pagarTicketActivity.cardToken;
                    String cardId = pagarTicketActivity.cardId;
                    String cardBrand = pagarTicketActivity.cardBrand;
                    // The file name joins "CARTAONEPOS", the client code and the parking id, for
                    // example client 7 and parking "A1" give "CARTAONEPOS7A1"; mode 0 makes it
                    // private to the app.
                    SharedPreferences.Editor editor = pagarTicketActivity.getSharedPreferences("CARTAONEPOS" + codigoCliente + idEstacionamento, 0).edit();
                    editor.putString("CARTAOTOKENIZATIONID", tokenizationId);
                    editor.putString("CARTAOTOKEN", cardToken);
                    editor.putString("CARTAOMASCARADO", cardId);
                    editor.putString("BANDEIRACARTAO", cardBrand);
                    // commit writes synchronously, so the card is stored before the listener and
                    // the view update below run.
                    editor.commit();
                    // The framework listener is optional; when present it gets the brand and the
                    // last digits of the masked number.
                    if (MBFrameworkEstacionamento.getInstance(activity).getNeposListener() != null) {
                        MBFrameworkEstacionamento.getInstance(activity).getNeposListener().cartaoNeposGravadoComBandeira(activity.cardBrand, CardPrefs.lastFourDigits(activity.cardId));
                    }
                    ParkingEvent cartaoNeposGravadoEvent = ParkingEvents.cardSaved(activity, true);
                    Analytics.trackEvent(activity, activity.getString(R.string.mb_ga_pagar_estacionamento), activity.getString(R.string.mb_ga_cartao_gravado), null, null, cartaoNeposGravadoEvent);
                    // Runs last, after the activity fields are set, so the refreshed view shows
                    // the saved card.
                    activity.updateTicketView();
                }
            }
            @Override
            public final void onFailure(BaseRequestTask task) {
                if (finished) {
                    return;
                }
                // 404 and 204 count as not ready yet: nothing is settled and the next tick polls
                // again. Any other failure code stops polling, tracks the error, notifies the
                // listener and shows an error dialog.
                if (task.getStatusCode() != 404 && task.getStatusCode() != 204) {
                    finished = true;
                    if (activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                    CountDownTimer countDownTimer = activity.validationTimer;
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    ParkingEvent erroAoGravarCartaoEvent = ParkingEvents.cardSaved(activity, false);
                    Analytics.trackEvent(activity, activity.getString(R.string.mb_ga_pagar_estacionamento), activity.getString(R.string.mb_ga_erro_ao_gravar_cartao), null, null, erroAoGravarCartaoEvent);
                    if (MBFrameworkEstacionamento.getInstance(activity).getNeposListener() != null) {
                        MBFrameworkEstacionamento.getInstance(activity).getNeposListener().erroAoGravarCartaoNepos();
                    }
                    PagarTicketNeposActivity pagarTicketActivity = activity;
                    AlertDialogs.showErrorDialog(pagarTicketActivity, R.string.mb_titulo_erro_cadastrar_cartao);
                }
            }
        }, activity.tokenizationId);
        // The request just stored is started right away on this tick.
        activity.pendingTask.start();
    }
}
