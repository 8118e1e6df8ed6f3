/*
 * Posts a parking ticket payment as JSON to the base URL from getWpsUrl and turns the reply into a
 * ParkingTicket. The constructor fixes ipAddress and transactionId once. start, which subclasses
 * cannot override, calls computeSignature and then the base task's start, and getPath appends that
 * signature as apiKey, so every field in the signature must be set before start. Card fields such
 * as cardNumber, securityCode, taxId, expiry and encryptCard are not set by the constructor and
 * must be assigned before the body is built. getBody and getResponse return the base class's texts
 * with card and payer keys removed.
 */
package app.parking.net;

import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;

import app.parking.model.Nota;
import app.parking.model.ParkingTicket;
import app.parking.session.CardPrefs;
import app.navigation.CardHelper;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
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

public class PaymentRequest extends BaseRequestTask {

    /**
     * Null until computeSignature runs from start.
     */
    public String signature;
    public String transactionId;
    public String udid;
    public String cardNumber;
    /**
     * Written only by checkStatus when the reply has a non-null errorCode; otherwise it keeps its
     * default of 0.
     */
    public int errorCode;
    public String securityCode;
    public String taxId;
    public String cardholder;
    public String expiry;
    public String brand;
    /**
     * Chosen once in the constructor; it is sent as enderecoIp and is part of the signature.
     */
    public String ipAddress;
    /**
     * Sent as criptografarCartao.
     */
    public int encryptCard;
    /**
     * The ticket being paid; getEntity reads its promotion, notes, ticket number and tariff
     * difference, and the signature reads its ticketNumber.
     */
    public ParkingTicket charge;


    public PaymentRequest(Context context, final TokenListener tokenListener, final ParkingTicket charge, final String udid, final String cardHolder) {
        super(context, tokenListener);
        this.udid = udid;
        this.cardholder = cardHolder;
        this.charge = charge;
        String ip = "0.0.0.0";
        // first non-loopback IPv4 address of any network interface
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            // The label lets the inner break leave both loops at the first match, in the order the
            // interfaces are enumerated.
            loop: for ( ; en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if(!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
                    {
                        ip = inetAddress.getHostAddress();
                        break loop;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("getLocalIpAddress", ex.toString());
        }
        this.ipAddress = ip;
        // One transaction id per object, built from udid, so sending the same object again reuses
        // it.
        this.transactionId = CardPrefs.buildTimestampToken(udid);
    }

    @Override
    public final String getMethod() {
        return "POST";
    }

    @Override
    public final String getBaseUrl() {
        // Every payment subclass inherits this base URL, since the method is final.
        return getWpsUrl();
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public HttpEntity getEntity() {
        int idGaragem = MBFrameworkEstacionamento.getInstance(context).getGaragem();
        JSONObject entity = new JSONObject();
        try {
            entity.put("bandeira", this.brand);
            entity.put("cartaoDeCredito", this.cardNumber);
            entity.put("codigoDeSeguranca", this.securityCode);
            entity.put("cpfCnpj", this.taxId);
            entity.put("criptografarCartao", this.encryptCard);
            entity.put("enderecoIp", this.ipAddress);
            entity.put("idGaragem", idGaragem);
            if (this.charge.getPromotion() != null) {
                entity.put("idPromocao", this.charge.getPromotion().getIdPromocao());
            } else {
                // Android's org.json drops a key on a null put, so without a promotion idPromocao
                // is left out.
                entity.put("idPromocao", null);
            }
            entity.put("idTransacao", this.transactionId);
            // A null notes list still sends an empty notas array.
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
            entity.put("validade", this.expiry);
            // A negative difference is sent as the number 0, for example -1.5 becomes 0; otherwise
            // its String.valueOf text is sent.
            if(this.charge.getTariffDifference() < 0)
                entity.put("valor",  0);
            else
                entity.put("valor", String.valueOf(this.charge.getTariffDifference()));
            // org.json escapes '/' as '\/'; the replace restores plain slashes before UTF-8
            // encoding.
            return new StringEntity(entity.toString().replace("\\/", "/"), HTTP.UTF_8);
        } catch (Exception e) {
            // Checked exceptions leave unchanged through sneakyThrow, even though getEntity
            // declares none.
            throw sneakyThrow(e);
        }
    }

    @Override
    public String getBody() {
        // Strips the card, tax id, holder, expiry and IP keys from the base class's body text; if
        // that text is not JSON, "" is returned.
        String strBody = super.getBody();
        JSONObject body = null;

        try {
            body = new JSONObject(strBody);
            body.remove("bandeira");
            body.remove("cartaoDeCredito");
            body.remove("codigoDeSeguranca");
            body.remove("cpfCnpj");
            body.remove("portador");
            body.remove("validade");
            body.remove("cartaoCriptografado");
            body.remove("enderecoIp");
        } catch (Exception e) {
            body = null;
        }

        return (body != null) ? body.toString() : "";
    }

    @Override
    public String getResponse() {
        // Strips the encrypted and masked card and the holder from the reply text; if the text is
        // not JSON, "" is returned.
        String strBody = super.getResponse();
        JSONObject body = null;

        try {
            body = new JSONObject(strBody);
            body.remove("cartaoCriptografado");
            body.remove("portador");
            body.remove("cartaoMascarado");
            body.remove("cartaoCriptografado");
        } catch (Exception e) {
            body = null;
        }

        return (body != null) ? body.toString() : "";
    }

    @Override
    public String getPath() {
        // Uses the signature computed in start; read before start, the query ends in "null".
        return "/2/pagamento?apiKey=" + this.signature;
    }

    @Override
    public final void start() {
        // The signature must exist before the base start runs, because getPath is built from it.
        this.computeSignature();

        super.start();
    }

    @Override
    public Object parseResponse(String response) throws ErroConexaoException, JSONException {
        JSONObject json = new JSONObject(response);
        // Only an explicit false at the top level is a refusal here; a missing ticketPago falls
        // through to the pagamento check or to reading the whole reply.
        if(json.has("ticketPago") && !json.getBoolean("ticketPago") )
        {
            String msg;
            if(!json.isNull("mensagem"))
            {
                msg = json.getString("mensagem");
                throw new ErroConexaoException(-422, msg);
            }
            else
            {
                // Without a server message, the exception is built from the context and the code
                // -422 alone.
                throw new ErroConexaoException(context, -422);
            }
        }
        else if(json.has("pagamento")){
            // Any message inside "pagamento" is a refusal, and so is a missing or false "ticketPago".
            // Otherwise the ticket is read from the inner object.
            JSONObject Ticket = json.getJSONObject("pagamento");
            String msg;
            if(!Ticket.isNull("mensagem"))
            {
                msg = Ticket.getString("mensagem");
                throw new ErroConexaoException(-422, msg);
            } else if(!Ticket.has("ticketPago") || !Ticket.getBoolean("ticketPago"))
            {
                throw new ErroConexaoException(context, -422);

            }
            json = Ticket;
        }

        // Reached for a flat reply with ticketPago true or absent, or for an accepted nested
        // pagamento object.
        ParkingTicket ticket = new ParkingTicket();
        ticket.updateFromJson(json);
        return ticket;
    }

    @Override
    public void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
        // The reply is parsed before the status is checked, so a non-JSON reply throws
        // JSONException even on success.
        JSONObject json = new JSONObject(response);
        String errorMessage = "";
        if(!json.isNull("mensagem")) {
            errorMessage = json.getString("mensagem");
        }
        // errorCode is stored before any throw below, so it can be read from this object after the
        // exception.
        if(!json.isNull("errorCode")) {
            errorCode = json.getInt("errorCode");
        }
        // Only 401, 500, 403 and 404 throw, as -401, -500, -422 and -404; other codes pass
        // silently.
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


    public void computeSignature() {

        String sig = charge.ticketNumber +
                this.udid +
                this.ipAddress +
                this.brand +
                this.cardholder +
                this.transactionId +
                ((MBFrameworkEstacionamento.getInstance(context).getMBGaragemWPS() != null) ? MBFrameworkEstacionamento.getInstance(context).getMBGaragemWPS().getSenhaGateway() : "");
        // The SHA-1 hex digest is lowercased with a fixed pt-BR locale and stored for getPath.
        this.signature = CardHelper.sha1Hex(sig).toLowerCase(new Locale("pt", "BR"));
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
