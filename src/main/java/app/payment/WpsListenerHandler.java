/*
 * Handles every call made on the proxy for the library's WPS listener, dispatching on the method
 * name and reading the arguments by position. Payment success and failure set
 * framework.paymentDone, clear the pending Pix flag, and either redeem or release the reserved
 * coupon. A successful Pix request stores the transaction in the same preferences file that
 * ParkingFramework.loadSavedTransaction reads, so a later open resumes it. Two queries answer
 * synchronously by running their requests on the calling thread. Unmatched methods, and matched
 * methods that do not return a value, return null.
 */
package app.payment;

import app.api.request.CouponRedeemRequest2;
import app.api.request.CouponReservationRequest;
import app.api.request.CouponsLoadTask;
import app.api.request.ProfileRequest;
import app.navigation.AccountPrefs;
import app.navigation.AppVersionChecker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class WpsListenerHandler implements InvocationHandler {
    /**
     * Shared with the framework that created the proxy; every branch reads or writes its fields.
     */
    public final ParkingFramework framework;

    public WpsListenerHandler(ParkingFramework framework) {
        this.framework = framework;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        ParkingFramework parkingFramework = this.framework;
        Context context = parkingFramework.activity;
        if (method.getName().equals("erroAoRealizarConsulta")) {
            // A failed query only records the error time through AppVersionChecker.
            AppVersionChecker.saveErrorTime(context);
        } else if (method.getName().equals("sucessoAoRealizarPagamento") && args != null) {
            String codigoReserva = (String) args[1];
            String idCupom = (String) args[11];
            parkingFramework.paymentDone = true;
            if (!(idCupom == null || idCupom.isEmpty())) {
                // A coupon is redeemed only when its id is non-empty, using the session cookie and
                // the reservation code.
                new CouponRedeemRequest2(new RedeemCouponCallback(parkingFramework, codigoReserva, idCupom), AccountPrefs.getCookie(parkingFramework.activity), idCupom, codigoReserva).start();
            }
            // Clears the pending flag first, then removes the remaining transaction keys from the
            // same file. That file name is built the same way as in loadSavedTransaction.
            parkingFramework.clearSavedTransaction();
            SharedPreferences clientPrefs = parkingFramework.activity.getSharedPreferences("cliente", 0);
            JSONObject clientObject;
            try {
                clientObject = new JSONObject(clientPrefs.getString("cliente_objeto", ""));
            } catch (JSONException e) {
                clientObject = new JSONObject();
            }
            String uuid = "";
            try {
                uuid = clientObject.getString("uuid");
            } catch (JSONException e) {
                // no uuid stored: the key uses an empty one
            }
            SharedPreferences.Editor editor = context.getSharedPreferences(new StringBuilder("transacao_salva").append(uuid).append(parkingFramework.wpsEstablishmentId).toString(), 0).edit();
            editor.remove("numeroTicket");
            editor.remove("idTransacao");
            editor.remove("qrCodePix");
            editor.remove("idPromocao");
            editor.remove("idCupom");
            editor.remove("nomeCupomOuPromo");
            editor.remove("valorPagamento");
            editor.remove("valorDesconto");
            editor.remove("dataHoraSaida");
            editor.remove("dataHoraEntrada");
            editor.apply();
        } else if (method.getName().equals("cartaoGravadoComBandeira")) {
            String idCartao = (String) args[0];
            String bandeira = (String) args[1];
        } else if (method.getName().equals("erroAoRealizarPagamento")) {
            // Here the reservation code is at position 0 and the coupon id at position 2. A
            // non-empty coupon id sends a CouponReservationRequest with a final argument of 0,
            // whereas podePagarTicket uses 1.
            String codigoReserva2 = (String) args[0];
            String idCupom2 = (String) args[2];
            AppVersionChecker.saveErrorTime(context);
            parkingFramework.paymentDone = false;
            parkingFramework.clearSavedTransaction();
            if (!(idCupom2 == null || idCupom2.isEmpty())) {
                new CouponReservationRequest(new CancelCouponCallback(parkingFramework, codigoReserva2, idCupom2), AccountPrefs.getCookie(parkingFramework.activity), idCupom2, codigoReserva2, 0).start();
            }
        } else if (method.getName().equals("sucessoAoExibirComprovante")) {
            // The first argument must be an Activity, because it is cast and passed to the rating
            // dialog.
            AppVersionChecker.showRatingDialog((Activity) args[0]);
        } else if (method.getName().equals("cuponsDisponiveis")) {
            Context context2 = (Context) args[0];
            // The callback fills this list. Because doInBackground and onPostExecute run directly
            // on the calling thread, the list is complete when it is returned.
            ArrayList arrayList = new ArrayList();
            // The one-element array lets the callback record completion from inside its own code.
            boolean[] loaded = {false};
            CouponsLoadTask couponsLoadTask = new CouponsLoadTask(new CouponListLoadCallback(parkingFramework, arrayList, (Activity) context2, context2, loaded), AccountPrefs.getCookie(parkingFramework.activity));
            couponsLoadTask.onPostExecute(Integer.valueOf(couponsLoadTask.doInBackground().intValue()));
            return arrayList;
        } else if (method.getName().equals("podePagarTicket")) {
            Context context3 = (Context) args[0];
            String codigoTicket = (String) args[1];
            String idCupom3 = (String) args[2];
            // The callback writes its answer into slot 0. If it never writes, the method returns
            // null.
            String[] result = {null};
            Activity activity = (Activity) context3;
            // Without a coupon, the answer comes from a profile request. With a coupon, the ticket
            // reserves it through CouponReservationRequest with a final argument of 1. Both
            // requests run synchronously here.
            if (idCupom3 == null || idCupom3.isEmpty()) {
                ProfileRequest profileRequest = new ProfileRequest(new CouponListCallback(parkingFramework, activity, context3, result), AccountPrefs.getCookie(parkingFramework.activity));
                profileRequest.onPostExecute(Integer.valueOf(profileRequest.doInBackground().intValue()));
            } else {
                CouponReservationRequest reservationRequest = new CouponReservationRequest(new CouponReserveCallback(parkingFramework, codigoTicket, idCupom3, activity, context3, result), AccountPrefs.getCookie(parkingFramework.activity), idCupom3, codigoTicket, 1);
                reservationRequest.onPostExecute(Integer.valueOf(reservationRequest.doInBackground().intValue()));
            }
            return result[0];
        } else if (method.getName().equals("sucessoAoSolicitarPagamentoPixDoTicket")) {
            String numeroTicket = (String) args[0];
            String placa = (String) args[1];
            String idTransacao = (String) args[2];
            String qrCodePix = (String) args[3];
            Date dataSaida = (Date) args[4];
            Date dataEntrada = (Date) args[5];
            // The numeric positions (6, 9 and 10) must hold Integer values, because they are
            // unboxed directly.
            int idPromocao = ((Integer) args[6]).intValue();
            String idCupom4 = (String) args[7];
            String nome = (String) args[8];
            int valorPagamento = ((Integer) args[9]).intValue();
            int valorDesconto = ((Integer) args[10]).intValue();
            Log.e("MBFrameworkEstac", String.format("sucessoAoSolicitarPagamentoPixDoTicket - numeroTicket: %s - idTransacao: %s - qrCodePix: %s - dataHoraSaida: %s - dataHoraEntrada: %s idPromocao: %d - idCupom: %s - nomeCupomOuPromo: %s - valorPagamento: %d - valorDesconto: %d - placa: %s ", new Object[]{numeroTicket, idTransacao, qrCodePix, dataSaida, dataEntrada, Integer.valueOf(idPromocao), idCupom4, nome, Integer.valueOf(valorPagamento), Integer.valueOf(valorDesconto), placa}));
            SharedPreferences clientPrefs = parkingFramework.activity.getSharedPreferences("cliente", 0);
            JSONObject clientObject;
            try {
                clientObject = new JSONObject(clientPrefs.getString("cliente_objeto", ""));
            } catch (JSONException e) {
                clientObject = new JSONObject();
            }
            String uuid = "";
            try {
                uuid = clientObject.getString("uuid");
            } catch (JSONException e) {
                // no uuid stored: the key uses an empty one
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences(new StringBuilder("transacao_salva").append(uuid).append(parkingFramework.wpsEstablishmentId).toString(), 0);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // Set before it is written, so the saved "transacao_pendente_status" is true along
            // with the transaction data.
            parkingFramework.pixPending = true;
            edit.putString("numeroTicket", numeroTicket);
            edit.putString("idTransacao", idTransacao);
            edit.putString("qrCodePix", qrCodePix);
            edit.putInt("idPromocao", idPromocao);
            edit.putString("idCupom", idCupom4);
            edit.putString("nomeCupomOuPromo", nome);
            edit.putInt("valorPagamento", valorPagamento);
            edit.putInt("valorDesconto", valorDesconto);
            // Both dates must be non-null, because getTime is called on them.
            edit.putLong("dataHoraEntrada", dataEntrada.getTime());
            edit.putLong("dataHoraSaida", dataSaida.getTime());
            edit.putBoolean("transacao_pendente_status", parkingFramework.pixPending);
            edit.apply();
        } else if (method.getName().equals("textoBannerPromocoesDisponiveis")) {
            // The promotions banner text is always empty.
            return "";
        } else {
            // A failed Pix request records the error time and logs the details. Neither the saved
            // transaction nor paymentDone is changed.
            if (method.getName().equals("erroAoSolicitarPagamentoPixDoTicket")) {
                String numeroTicket2 = (String) args[0];
                String mensagem = (String) args[1];
                String idCupom5 = (String) args[2];
                String placa2 = (String) args[3];
                AppVersionChecker.saveErrorTime(context);
                Log.e("MBFrameworkEstac", String.format("erroAoSolicitarPagamentoPixDoTicket - numeroTicket: %s mensagem: %s- idCupom: %s -placa: %s ", new Object[]{numeroTicket2, mensagem, idCupom5, placa2}));
            }
        }
        // Returned for the remaining listener methods and for any method name not matched above.
        return null;
    }
}
