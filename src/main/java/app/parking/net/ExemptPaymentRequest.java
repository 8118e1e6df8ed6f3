/*
 * Sends a payment for a ticket treated as exempt: the brand is fixed to "isento", faturado is
 * true, and no card fields are sent, to the pagamentoAutorizado path. The parent constructor
 * supplies the IP address and transaction id, and the parent's start calls this class's
 * computeSignature before sending, so getPath carries a signature over udid, brand and transaction
 * id without the IP or cardholder. parseResponse accepts either a flat reply or one nested under
 * pagamento and adds a receipt text built from the payment date.
 */
package app.parking.net;

import android.content.Context;

import app.parking.model.Nota;
import app.parking.model.ParkingTicket;
import app.util.DateFormatter;
import app.navigation.CardHelper;

import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExemptPaymentRequest extends PaymentRequest {

    public ExemptPaymentRequest(Context context, final TokenListener tokenListener, final ParkingTicket charge, final String udid) {
        // Cardholder is passed as null, so getEntity's portador key is dropped by org.json rather
        // than sent.
        super(context, tokenListener, charge, udid, null);
        // Set after the parent constructor and before start, so the signature and the bandeira key
        // both see "isento".
        this.brand = "isento";
    }

    @Override
    public final HttpEntity getEntity() {
        int idGaragem = MBFrameworkEstacionamento.getInstance(context).getGaragem();
        JSONObject entity = new JSONObject();
        try {
            // faturado and campoLivre are fixed values; this body has no card number, security
            // code, tax id or IP.
            entity.put("faturado", true);
            entity.put("bandeira", this.brand);
            entity.put("campoLivre", "isento valor pequeno");
            entity.put("idGaragem", idGaragem);
            if (this.charge.getPromotion() != null) {
                entity.put("idPromocao", this.charge.getPromotion().getIdPromocao());
            } else {
                // A null put removes the key, so without a promotion idPromocao is absent from the
                // body.
                entity.put("idPromocao", null);
            }
            entity.put("idTransacao", this.transactionId);
            JSONArray cupons = new JSONArray();
            if (this.charge.getNotes() != null) {
                for (Nota note : this.charge.getNotes()) {
                    cupons.put(note.toJson());
                }
            }
            entity.put("notas", cupons);
            entity.put("numeroTicket", this.charge.getTicketNumber());
            // Always null here, so the key is removed.
            entity.put("portador", this.cardholder);
            entity.put("udid", this.udid);
            // A negative tariff difference is sent as the number 0; otherwise its String.valueOf
            // text is sent.
            if(this.charge.getTariffDifference() < 0)
                entity.put("valor",  0);
            else
                entity.put("valor", String.valueOf(this.charge.getTariffDifference()));
            // Undoes org.json's '\/' escaping before encoding the body as UTF-8.
            return new StringEntity(entity.toString().replace("\\/", "/"), HTTP.UTF_8);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final String getBody() {
        String strBody = super.getBody();
        JSONObject body = null;

        try {
            body = new JSONObject(strBody);
            // Only bandeira is stripped; the rest of the sent body is kept, and non-JSON text
            // gives "".
            body.remove("bandeira");
        } catch (Exception e) {
            body = null;
        }

        return (body != null) ? body.toString() : "";
    }

    @Override
    public final String getPath() {
        // Reads signature, so it is only meaningful after start has run computeSignature; before
        // that the concatenation produces "null".
        return "/2/pagamentoAutorizado?apiKey=" + this.signature;
    }

    @Override
    public final Object parseResponse(String response) throws ErroConexaoException, JSONException {
        JSONObject json = new JSONObject(response);
        // A top-level ticketPago of false is a refusal; when the key is absent, the nested
        // pagamento form is checked instead.
        if(json.has("ticketPago") && !json.getBoolean("ticketPago"))
        {
            String msg;
            if(!json.isNull("mensagem"))
            {
                msg = json.getString("mensagem");
                throw new ErroConexaoException(-422, msg);
            }
            else
            {
                throw new ErroConexaoException(context, -422);
            }
        }
        else if(json.has("pagamento")){
            JSONObject Ticket = json.getJSONObject("pagamento");
            String msg;
            // Inside pagamento, any message is a refusal, and so is a missing or false ticketPago.
            if(!Ticket.isNull("mensagem"))
            {
                msg = Ticket.getString("mensagem");
                throw new ErroConexaoException(-422, msg);
            } else if(!Ticket.has("ticketPago") || !Ticket.getBoolean("ticketPago"))
            {
                throw new ErroConexaoException(context, -422);

            }
            // From here on the ticket is read from the inner object.
            json = Ticket;
        }

        // With neither ticketPago nor pagamento present, the whole reply is read as the ticket.
        ParkingTicket ticket = new ParkingTicket();
        ticket.updateFromJson(json);

        // paymentDate is filled by updateFromJson, then formatted into the localized receipt
        // template.
        ticket.receipt = String.format(context.getString(R.string.mb_mensagem_comprovante_pagamento_faturado), DateFormatter.format(ticket.paymentDate));

        return ticket;
    }

    @Override
    public final void checkStatus(int statusCode, String response) throws ErroConexaoException, JSONException {
        // Parsed first, so a non-JSON reply throws JSONException whatever the status; only 401,
        // 500, 403 and 404 throw, as -401, -500, -422 and -404.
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

    @Override
    public final void computeSignature() {
        // Concatenation order is ticket number, udid, brand, transaction id, then the garage's
        // getSenhaGateway() or "" when getMBGaragemWPS() is null. For example, ticket 12, udid
        // "u", transaction "t" and no garage data give "12uisentot" before hashing.
        String sig = charge.ticketNumber +
                this.udid +
                this.brand +
                this.transactionId +
                ((MBFrameworkEstacionamento.getInstance(context).getMBGaragemWPS() != null) ? MBFrameworkEstacionamento.getInstance(context).getMBGaragemWPS().getSenhaGateway() : "");
        // The SHA-1 hex digest is lowercased before getPath appends it as apiKey.
        this.signature = CardHelper.sha1Hex(sig).toLowerCase(new Locale("pt", "BR"));
    }

    @Override
    public final String getTransactionId() {
        return this.transactionId;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
