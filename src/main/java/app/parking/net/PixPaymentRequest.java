/*
 * Sends a PIX payment for a parking ticket through WPS. The constructor stores the ticket and
 * device id, derives transactionId from the device id and reads the WPS api key id. start() must
 * run before sending, because it computes apiKey, which getPath puts in the query string. apiKey
 * is a lowercase SHA-1 of the ticket number, device id, outstanding tariff, transactionId and
 * gateway password. getEntity builds the JSON body, and getBody returns a copy without customer
 * and receipt data. parseResponse wraps the reply in a PaymentTransaction, and checkStatus maps
 * error statuses to ErroConexaoException while recording errorCode.
 */
package app.parking.net;

import android.content.Context;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import app.parking.model.Nota;
import app.parking.model.ParkingTicket;
import app.parking.model.PaymentTransaction;
import app.parking.session.CardPrefs;

import app.navigation.CardHelper;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PIX payment request for a parking ticket, using WPS.
 */
public final class PixPaymentRequest extends BaseRequestTask {
    /**
     * cpf is sent as customer.document. apiKey stays null until start() sets it.
     */
    public String cpf, apiKey, udid, transactionId;
    public int apiKeyId;
    public ParkingTicket paymentData;
    /**
     * Holds the "errorCode" from the most recent checkStatus and is left unchanged when a reply
     * lacks that key.
     */
    public int errorCode;

    /**
     * Initializes a new payment request for the provided ticket, using WPS, filling out all required fields
     *
     * @param context  A context
     * @param callback Listener for the request result
     * @param ticket   Target ticket
     * @param deviceId Device identifier
     */
    public PixPaymentRequest(Context context, TokenListener callback, ParkingTicket ticket, String deviceId) {
        super(context, callback);

        udid = deviceId;

        paymentData = ticket;
        transactionId = CardPrefs.buildTimestampToken(deviceId);
        // With no WPS configuration, apiKeyId keeps its default of 0 in the query string.
        if (MBFrameworkEstacionamento.getInstance(context).getMBGaragemWPS() != null) {
            apiKeyId = MBFrameworkEstacionamento.getInstance(context).getMBGaragemWPS().getApiKeyId();
        }
    }

    @Override
    public final String getBaseUrl() {
        return getWpsUrl();
    }

    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public final HttpEntity getEntity() {
        try {
            int garageId = MBFrameworkEstacionamento.getInstance(context).getGaragem();

            final JSONObject requestBody = new JSONObject();

            requestBody.put("allowOverpayment", false);
            requestBody.put("amount", paymentData.getTariffDifference());

            final JSONObject customerObj = new JSONObject();
            customerObj.put("document", cpf);

            requestBody.put("customer", customerObj);

            requestBody.put("openField", "PIX");

            JSONObject payment = new JSONObject();

            payment.put("type", "PIX");

            requestBody.put("payment", payment);

            //Atuliza os dados do objeto sale
            JSONObject sale = new JSONObject();

            // With a promotion, sale gets its id and is attached. Otherwise put("id", null) leaves
            // sale without an id, and org.json drops null values, so sale is attached only by the
            // receipts block below. For example, no promotion and notes c1, c2 gives
            // "sale":{"receipts":["c1","c2"]}, and no promotion and no notes gives no "sale" key
            // at all.
            if (paymentData.getPromotion() != null) {
                sale.put("id", paymentData.getPromotion().getIdPromocao());
                requestBody.put("sale", sale);
            } else {
                sale.put("id", null);
            }

            final JSONArray orderNotes = new JSONArray();

            if (paymentData.getNotes() != null && !paymentData.getNotes().isEmpty()) {

                for (Nota nota : paymentData.getNotes()) {
                    orderNotes.put(nota.getCode());
                }

                sale.put("receipts", orderNotes);
                requestBody.put("sale", sale);
            }

            JSONObject ticketObj = new JSONObject();
            ticketObj.put("number", paymentData.getTicketNumber());
            ticketObj.put("parkingId", garageId);
            requestBody.put("ticket", ticketObj);

            requestBody.put("transactionId", this.transactionId);
            requestBody.put("udid", udid);

            // org.json writes "/" as "\/". The replace turns these back into plain slashes, so
            // "a/b" is sent as "a/b" and not "a\/b".
            return new StringEntity(requestBody.toString().replace("\\/", "/"), HTTP.UTF_8);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        } catch (UnsupportedCharsetException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final String getBody() {
        // Reparses the body from the base class and strips the customer document and the receipt
        // codes. MetricsReportRequest reads getBody, so its reports built from this request carry
        // neither.
        String requestBody = super.getBody();

        JSONObject requestBodyObj;
        try {
            requestBodyObj = new JSONObject(requestBody);

            requestBodyObj.remove("customer");

            if (requestBodyObj.optJSONObject("sale") != null) {
                requestBodyObj.getJSONObject("sale").remove("receipts");
            }
        } catch (Exception e) {
            requestBodyObj = null;
        }

        return requestBodyObj != null ? requestBodyObj.toString() : "";
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getPath() {
        // The query string uses the apiKey field as it stands, so start() must have set it before
        // the path is built.
        return "/2/transaction/ticket?" + "apiKey=" + apiKey + "&apiKeyId=" + apiKeyId;
    }

    @Override
    public final void start() {
        // The fields are concatenated without separators before hashing. The lowercase pt-BR hex
        // digest becomes apiKey. Without WPS configuration, the password part is empty.
        String data = paymentData.ticketNumber
                + udid
                + String.valueOf(paymentData.tariff - paymentData.paidTariff)
                + transactionId
                + (MBFrameworkEstacionamento.getInstance(context).getMBGaragemWPS() != null
                ? MBFrameworkEstacionamento.getInstance(context).getMBGaragemWPS().getSenhaGateway()
                : "");
        apiKey = CardHelper.sha1Hex(data)
                .toLowerCase(new Locale("pt", "BR"));

        // super.start() runs only after apiKey is ready, because the request path depends on it.
        super.start();
    }

    @Override
    public final Object parseResponse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        return new PaymentTransaction(json);
    }

    @Override
    public final void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
        // The reply must be JSON even on errors: a non-JSON body throws JSONException before any
        // status is checked.
        JSONObject json = new JSONObject(response);

        String message = "";
        if (!json.isNull("mensagem")) {
            message = json.getString("mensagem");
        }
        if (!json.isNull("errorCode")) {
            errorCode = json.getInt("errorCode");
        }

        // Both 400 and 403 map to -422, while 401, 404 and 500 keep their own negated codes. Any
        // other status, such as 200 or 409, returns without an exception.
        if (statusCode == HttpStatus.SC_BAD_REQUEST) {
            throw new ErroConexaoException(-422, message);

        } else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
            throw new ErroConexaoException(-401, message);

        } else if (statusCode == HttpStatus.SC_FORBIDDEN) {
            throw new ErroConexaoException(-422, message);

        } else if (statusCode == HttpStatus.SC_NOT_FOUND) {
            throw new ErroConexaoException(-404, message);

        } else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {

            throw new ErroConexaoException(-500, message);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
