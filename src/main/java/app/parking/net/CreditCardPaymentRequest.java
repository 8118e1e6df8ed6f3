/*
 * Builds and sends a card payment in which the card arrives already encrypted. It reuses the
 * parent PaymentRequest's endpoint path, headers, constructor and start sequence: the constructor
 * picks the IP address and transaction id, and start signs the request before sending. getEntity
 * reads the card data from this class's own fields and the ticket held in charge. getBody and
 * getResponse strip card and payer keys from the base class's texts. parseResponse turns a paid
 * reply into a ParkingTicket, and checkStatus maps HTTP error codes to negative
 * ErroConexaoException codes.
 */
package app.parking.net;

import android.content.Context;

import app.parking.model.Nota;
import app.parking.model.ParkingTicket;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CreditCardPaymentRequest extends PaymentRequest {


    /**
     * getEntity sends these two fields rather than the parent's securityCode and taxId, which this
     * class never assigns.
     */
    public String securityCode2;
    public String taxId2;
    /**
     * Taken from the ticket once in the constructor, so a later reassignment of
     * charge.encryptedCard is not sent.
     */
    public String encryptedCard;


    public CreditCardPaymentRequest(Context context, final TokenListener tokenListener, final ParkingTicket charge
            , final String brand, final String securityCode, final String udid, final String taxId, final String cardHolder) {
        // The parent constructor stores udid, cardholder and charge, picks ipAddress and builds
        // transactionId; getEntity and the inherited computeSignature both read these.
        super(context, tokenListener, charge, udid, cardHolder);
        this.taxId2 = taxId;
        // brand is the parent's field, so it also feeds the inherited signature and must be set
        // before start runs.
        this.brand = brand;
        this.securityCode2 = securityCode;
        String tariff = String.valueOf(charge.tariff - charge.paidTariff);
        this.encryptedCard = charge.encryptedCard;
    }

    @Override
    public final HttpEntity getEntity() {
        int idGaragem = MBFrameworkEstacionamento.getInstance(context).getGaragem();
        JSONObject entity = new JSONObject();
        try {
            entity.put("bandeira", this.brand);
            entity.put("cartaoCriptografado",encryptedCard );
            entity.put("codigoDeSeguranca", this.securityCode2);
            entity.put("cpfCnpj", this.taxId2);
            entity.put("enderecoIp", this.ipAddress);
            entity.put("idGaragem", idGaragem);
            // Fixed at 0 here, where the parent sends its encryptCard field instead.
            entity.put("criptografarCartao", 0);
            if (this.charge.getPromotion() != null) {
                entity.put("idPromocao", this.charge.getPromotion().getIdPromocao());
            } else {
                // Android's org.json removes a key when put receives null, so idPromocao is left
                // out of the body rather than sent as null.
                entity.put("idPromocao", null);
            }
            entity.put("idTransacao", this.transactionId);
            // A null notes list still yields an empty notas array, so the key is always present.
            JSONArray cupons = new JSONArray();
            if (this.charge.getNotes() != null) {
                for (Nota note : this.charge.getNotes()) {
                    cupons.put(note.toJson());
                }
            }
            entity.put("notas", cupons);
            entity.put("numeroTicket", this.charge.getTicketNumber());
            entity.put("portador", this.cardholder);
            entity.put("udid", this.udid);
            // A negative difference is sent as the number 0, for example -3 becomes 0; any other
            // difference goes as its String.valueOf text.
            if(this.charge.getTariffDifference() < 0)
                entity.put("valor",  0);
            else
                entity.put("valor", String.valueOf(this.charge.getTariffDifference()));
            // org.json writes '/' as '\/'; the replace restores plain slashes in every value
            // before UTF-8 encoding.
            return new StringEntity(entity.toString().replace("\\/", "/"), HTTP.UTF_8);
        } catch (Exception e) {
            // Any failure, including a checked JSONException from put, leaves through sneakyThrow
            // unchanged, even though getEntity declares no exceptions.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final String getBody() {
        // Takes the body text from the base class and drops the card, tax id, holder, expiry and
        // IP keys; a text that does not parse as JSON yields "".
        String strBody = super.getBody();
        JSONObject body = null;

        try {
            body = new JSONObject(strBody);
            body.remove("bandeira");
            body.remove("cartaoCriptografado");
            body.remove("codigoDeSeguranca");
            body.remove("cpfCnpj");
            body.remove("portador");
            body.remove("validade");
            body.remove("enderecoIp");
        } catch (Exception e) {
            body = null;
        }

        return (body != null) ? body.toString() : "";
    }

    @Override
    public final String getResponse() {
        // Only cartaoCriptografado is removed here; a response that is not JSON yields an empty
        // string.
        String strBody = super.getResponse();
        JSONObject body = null;

        try {
            body = new JSONObject(strBody);
            body.remove("cartaoCriptografado");
        } catch (Exception e) {
            body = null;
        }

        return (body != null) ? body.toString() : "";
    }

    @Override
    public final Object parseResponse(String response) throws ErroConexaoException, JSONException {
        JSONObject json = new JSONObject(response);
        // getBoolean throws JSONException when ticketPago is absent, and unlike the parent no
        // nested pagamento object is looked for.
        if(!json.getBoolean("ticketPago"))
        {
            String msg;
            if(!json.isNull("mensagem"))
            {
                msg = json.getString("mensagem");
                // A refusal with a server message keeps that text; without one, the exception is
                // built from the context and the code -422 alone.
                throw new ErroConexaoException(-422, msg);
            }
            else
            {
                throw new ErroConexaoException(context, -422);
            }
        }
        else{
            ParkingTicket ticket = new ParkingTicket();
            ticket.updateFromJson(json);
            return ticket;
        }

    }

    @Override
    public final void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
        // The response is parsed before the status is checked, so even a success reply must be
        // JSON. Only 401, 500, 403 and 404 throw, as -401, -500, -422 and -404; unlike the parent,
        // errorCode is never set.
        JSONObject json = new JSONObject(response);
        String errorMessage = "";
        if(!json.isNull("mensagem")) {
            errorMessage = json.getString("mensagem");
        }
        if(statusCode == HttpStatus.SC_UNAUTHORIZED) {
            throw new ErroConexaoException(-401, errorMessage);
        } else if(statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            throw new ErroConexaoException(-500, errorMessage);
        }else if(statusCode == HttpStatus.SC_FORBIDDEN)
        {
            throw new ErroConexaoException(-422, errorMessage);
        }else if(statusCode == HttpStatus.SC_NOT_FOUND)
        {
            throw new ErroConexaoException(-404, errorMessage);
        }


    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
