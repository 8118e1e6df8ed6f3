/*
 * Builds one statement payment from a server JSON object and carries it between Android components
 * as a Parcel. The JSON constructor fills every field, writeToParcel flattens them in a fixed
 * sequence, and CREATOR rebuilds an instance through the Parcel constructor, which reads that same
 * sequence back. Dates cross the parcel as epoch milliseconds, with -1 standing for an absent
 * date.
 */
package app.parking.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * One WPS payment of the client's parking statement (and the receipt shown for it). Amounts are in
 * reais; dates come as epoch millis. formaPagamento "isento valor pequeno" marks a ticket exempt
 * for its small value. status is the payment state, such as "PAID_AND_SYNC", "PENDING" or
 * "CANCELLED".
 */
public final class ExtratoItem implements Parcelable {

    public String ticketNumber;
    /**
     * Amounts come from the JSON as doubles and are narrowed to float, which keeps about seven
     * significant digits, so a value such as 1234.56 survives but very large amounts lose cents.
     */
    public float valorPago;
    public float valorDesconto;
    public int tariff;
    public Date dataEntrada;
    public Date dataPago;
    public String formaPagamento;
    public String cnpjEstabelecimento;
    public String cpf;
    public String rps;
    public String autorizacao;
    public String codigoVerificacao;
    public String numeroNfse;
    public String nsu;
    public String linkNFC;
    public String status;
    public String transactionId;
    public String qrcodePix;

    /**
     * Strings become "" and numbers 0 when missing or null; a missing date stays null.
     */
    public ExtratoItem(JSONObject json) throws JSONException {
        // isNull is true both for a missing key and for an explicit JSON null, so getString runs
        // only on a present value; org.json's getString also turns a numeric ticket into its text.
        this.ticketNumber = !json.isNull("numeroTicket") ? json.getString("numeroTicket") : "";
        // getDouble accepts a number or numeric text; any other value throws JSONException and the
        // whole item fails to build.
        this.valorPago = !json.isNull("valorPago") ? (float) json.getDouble("valorPago") : 0;
        this.valorDesconto = !json.isNull("valorDesconto") ? (float) json.getDouble("valorDesconto") : 0;
        this.tariff = !json.isNull("tarifa") ? json.getInt("tarifa") : 0;
        // The server date is a raw epoch-millis long; a value that is not numeric throws instead
        // of defaulting to null.
        this.dataEntrada = !json.isNull("dataEntrada") ? new Date(json.getLong("dataEntrada")) : null;
        this.dataPago = !json.isNull("dataPagamento") ? new Date(json.getLong("dataPagamento")) : null;
        this.formaPagamento = !json.isNull("formaPagamento") ? json.getString("formaPagamento") : "";
        this.cnpjEstabelecimento = !json.isNull("cnpjEstabelecimento") ? json.getString("cnpjEstabelecimento") : "";
        this.cpf = !json.isNull("cpf") ? json.getString("cpf") : "";
        this.rps = !json.isNull("rps") ? json.getString("rps") : "";
        this.autorizacao = !json.isNull("codigoAutorizacao") ? json.getString("codigoAutorizacao") : "";
        this.codigoVerificacao = !json.isNull("codigoVerificacao") ? json.getString("codigoVerificacao") : "";
        this.numeroNfse = !json.isNull("numeroNfse") ? json.getString("numeroNfse") : "";
        this.nsu = !json.isNull("nsu") ? json.getString("nsu") : "";
        this.linkNFC = !json.isNull("linkNFC") ? json.getString("linkNFC") : "";
        this.status = !json.isNull("status") ? json.getString("status") : "";
        this.transactionId = !json.isNull("transactionId") ? json.getString("transactionId") : "";
        this.qrcodePix = !json.isNull("qrcodePix") ? json.getString("qrcodePix") : "";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match ExtratoItem(Parcel).
        dest.writeString(ticketNumber);
        dest.writeFloat(valorPago);
        dest.writeFloat(valorDesconto);
        dest.writeInt(tariff);
        // A null date is written as -1 so the long slot is always present; the Parcel constructor
        // maps -1 back to null, e.g. dataPago null writes -1 and reads back null.
        dest.writeLong(dataEntrada != null ? dataEntrada.getTime() : -1);
        dest.writeLong(dataPago != null ? dataPago.getTime() : -1);
        dest.writeString(formaPagamento);
        dest.writeString(cnpjEstabelecimento);
        dest.writeString(cpf);
        dest.writeString(rps);
        dest.writeString(autorizacao);
        dest.writeString(codigoVerificacao);
        dest.writeString(numeroNfse);
        dest.writeString(nsu);
        dest.writeString(linkNFC);
        dest.writeString(status);
        dest.writeString(transactionId);
        dest.writeString(qrcodePix);
    }

    /**
     * Android finds this public static CREATOR field by name to unparcel the class; renaming or
     * removing it breaks reading the item from an Intent or Bundle.
     */
    public static final Creator<ExtratoItem> CREATOR = new Creator<ExtratoItem>() {
        @Override
        public ExtratoItem createFromParcel(Parcel in) {
            return new ExtratoItem(in);
        }

        @Override
        public ExtratoItem[] newArray(int size) {
            // The array holds nulls; the framework fills it with createFromParcel.
            return new ExtratoItem[size];
        }
    };

    /**
     * Reads the values in the exact order writeToParcel wrote them; a new field must sit at the
     * same position in both, or every later value is read into the wrong field.
     */
    public ExtratoItem(Parcel in) {
        ticketNumber = in.readString();
        valorPago = in.readFloat();
        valorDesconto = in.readFloat();
        tariff = in.readInt();
        // -1 is the absent-date marker written by writeToParcel.
        long dataEntradaTime = in.readLong();
        dataEntrada = dataEntradaTime != -1 ? new Date(dataEntradaTime) : null;
        long dataPagoTime = in.readLong();
        dataPago = dataPagoTime != -1 ? new Date(dataPagoTime) : null;
        formaPagamento = in.readString();
        cnpjEstabelecimento = in.readString();
        cpf = in.readString();
        rps = in.readString();
        autorizacao = in.readString();
        codigoVerificacao = in.readString();
        numeroNfse = in.readString();
        nsu = in.readString();
        linkNFC = in.readString();
        status = in.readString();
        transactionId = in.readString();
        qrcodePix = in.readString();
    }
}
