/*
 * Proxy handler for the framework's Nepos listener that dispatches on the method name. It updates
 * the shared handler's paid flag, records error times through AppVersionChecker, and shows the
 * rating dialog after a receipt. It answers podePagarTicketNepos by running a profile request on
 * the calling thread. Only that method can produce a non-null result; every other call returns
 * null.
 */
package app.payment;

import app.api.request.ProfileRequest;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import app.navigation.AccountPrefs;
import app.navigation.AppVersionChecker;

public final class NeposCallbackHandler implements InvocationHandler {

    public Object invoke(Object proxy, Method method, Object[] args) {
        NeposPaymentHandler handler = this.handler;

        String retorno = null;
        // Payment outcome: success sets paid to true and erroAoRealizarPagamentoNepos sets it to
        // false. NeposPaymentHandler.isPaymentDone reports this flag, and onConnectionReady resets
        // it before each opening.
        if (method.getName().equals("sucessoAoRealizarPagamentoNepos") && args != null) {
            handler.paid = true;
        } else if (method.getName().equals("sucessoAoSolicitarPagamentoNepos") && args != null) {

        } else if (method.getName().equals("erroAoSolicitarPagamentoNepos") && args != null) {
            AppVersionChecker.saveErrorTime(handler.activity);

        } else if (method.getName().equals("erroAoRealizarPagamentoNepos") && args != null) {
            AppVersionChecker.saveErrorTime(handler.activity);

            handler.paid = false;
        } else if (method.getName().equals("erroAoRealizarConsultaNepos") && args != null) {
            AppVersionChecker.saveErrorTime(handler.activity);

        } else if (method.getName().equals("cartaoNeposGravadoComBandeira")) {
            String tipoCartao = (String) args[0];
            String bandeiraCartao = (String) args[1];
        } else if (method.getName().equals("sucessoAoExibirComprovante")) {
            AppVersionChecker.showRatingDialog((Activity) args[0]);
        } else if (method.getName().equals("podePagarTicketNepos")) {
            Context context = (Context) args[0];
            String fragmentName = (String) args[1];

            // The profile request runs synchronously; an error message is returned to the framework
            String[] errorMessage = new String[]{null};
            ConnectionCallback connectionCallback = new ConnectionCallback(handler, (Activity) context, context, errorMessage);
            ProfileRequest request = new ProfileRequest(connectionCallback, AccountPrefs.getCookie(handler.activity));
            // doInBackground and onPostExecute are called directly, so ConnectionCallback has
            // filled errorMessage before this method returns. The value returned to the framework
            // is null on success, an empty string after an expired session, or the request's error
            // message.
            request.onPostExecute(request.doInBackground());

            retorno = errorMessage[0];
        } else if (method.getName().equals("erroAoGravarCartaoNepos")) {
            AppVersionChecker.saveErrorTime(handler.activity);
        }

        return retorno;
    }

    public final NeposPaymentHandler handler;

    public NeposCallbackHandler(final NeposPaymentHandler handler) {
        this.handler = handler;
    }
}
