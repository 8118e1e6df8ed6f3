package app.parking.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Linkc parking payment: a line of the statement ("permanencia_pagamentos") and the receipt of
 * a payment just made. Values and dates are kept as the server text. sucesso is set once the
 * payment is confirmed; encryptedCard is the token of the card when the client chose to save it.
 */
public final class ExtratoLinkcItem implements Parcelable {

    public String numeroTicket;
    public String valorPago;
    public String dataEntrada;
    public String dataPagamento;
    public String dataSaidaAte;
    public String cpfCnpj;
    public String rps;
    public String linkNFC;
    public String encryptedCard;
    public boolean sucesso;

    public ExtratoLinkcItem() {
    }

    public ExtratoLinkcItem(JSONObject json) throws JSONException {
        updateFromJson(json);
    }

    /**
     * Strings become "" when missing or null. sucesso is left as it is.
     */
    public void updateFromJson(JSONObject json) throws JSONException {
        this.numeroTicket = !json.isNull("ticket") ? json.getString("ticket") : "";
        this.valorPago = !json.isNull("valor_pago") ? json.getString("valor_pago") : "";
        this.dataEntrada = !json.isNull("entrada_datahora") ? json.getString("entrada_datahora") : "";
        this.dataPagamento = !json.isNull("pagamento_datahora") ? json.getString("pagamento_datahora") : "";
        this.dataSaidaAte = !json.isNull("validade_datahora") ? json.getString("validade_datahora") : "";
        this.cpfCnpj = !json.isNull("cpf_cnpj") ? json.getString("cpf_cnpj") : "";
        this.rps = !json.isNull("rps_numero") ? json.getString("rps_numero") : "";
        this.linkNFC = !json.isNull("link_nfc") ? json.getString("link_nfc") : "";
        this.encryptedCard = !json.isNull("cartao_credito_token") ? json.getString("cartao_credito_token") : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match ExtratoLinkcItem(Parcel).
        dest.writeString(numeroTicket);
        dest.writeString(valorPago);
        dest.writeString(dataEntrada);
        dest.writeString(dataPagamento);
        dest.writeString(dataSaidaAte);
        dest.writeString(cpfCnpj);
        dest.writeString(rps);
        dest.writeString(linkNFC);
        dest.writeString(encryptedCard);
        dest.writeByte((byte) (sucesso ? 1 : 0));
    }

    public static final Creator<ExtratoLinkcItem> CREATOR = new Creator<ExtratoLinkcItem>() {
        @Override
        public ExtratoLinkcItem createFromParcel(Parcel in) {
            return new ExtratoLinkcItem(in);
        }

        @Override
        public ExtratoLinkcItem[] newArray(int size) {
            return new ExtratoLinkcItem[size];
        }
    };

    public ExtratoLinkcItem(Parcel in) {
        numeroTicket = in.readString();
        valorPago = in.readString();
        dataEntrada = in.readString();
        dataPagamento = in.readString();
        dataSaidaAte = in.readString();
        cpfCnpj = in.readString();
        rps = in.readString();
        linkNFC = in.readString();
        encryptedCard = in.readString();
        sucesso = in.readByte() == 1;
    }
}
