/*
 * Holds one parking ticket's state from the server and carries it between Android components as a
 * Parcelable. The JSON constructor fills most fields from the initial ticket query, turning
 * missing or null keys into empty strings, false, zero or an unset date. updateFromJson later lays
 * the payment result (message, exit and payment dates, receipt, card and authorization code) over
 * the same object. writeToParcel and the Parcel constructor must keep exactly the same field
 * order. Tariffs are integers in hundredths, and the amount getters turn them into BigDecimal by
 * moving the point two places left.
 */
package app.parking.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParkingTicket
implements Parcelable {
    /**
     * Set only by updateFromJson; the JSON constructor leaves it null.
     */
    public String encryptedCard;
    public String garage;
    public int tariff;
    public String sector;
    public String ticketNumber;
    public Date queryDate;
    public Date entryDate;
    public int paidTariff;
    public String maskedCard;
    public String imageLink;
    public boolean recurring;
    public boolean requestSecurityCode;
    public boolean allowsRecurrence;
    /**
     * Filled by updateFromJson from "mensagem" exactly as received, while message holds the
     * constructor's unescaped copy of the same key.
     */
    public String paymentMessage;
    public String receipt;
    public Date exitDate;
    public String garageCnpj;
    public Date allowedExitDate;
    public Date paymentDate;
    public int errorCode;
    public int garageId;
    /**
     * An empty list, never null, after the JSON constructor; after unparceling it is whatever
     * readSerializable returns.
     */
    public ArrayList<Nota> notes;
    public boolean promotionReached;
    public boolean validTicket;
    public int discountValue;
    public boolean promotionsAvailable;
    public PromocaoEstacionamentoWPS promotion;

    /**
     * The framework uses this raw Creator to rebuild tickets; createFromParcel delegates to the
     * Parcel constructor, so that constructor must agree with writeToParcel.
     */
    public static final Parcelable.Creator<ParkingTicket> CREATOR = new Parcelable.Creator(){
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new ParkingTicket(parcel);
        }

        @Override
        public final Object[] newArray(int n) {
            return new ParkingTicket[n];
        }
    };
    public String message;
    public int tariffWithoutDiscount;
    /**
     * Unlike the other string fields, plate stays null rather than empty when the JSON lacks it,
     * so callers of getPlate must handle null.
     */
    public String plate;
    public String codigoAutorizacao;

    /**
     * Leaves every field at its Java default; PaymentTransaction uses it to build a ticket that
     * carries only a number.
     */
    public ParkingTicket() {
    }

    /**
     * Each key is guarded by isNull, which is true both for an absent key and for JSON null, so
     * only present values reach the typed getters; a present value that can't be coerced to the
     * requested type still throws JSONException.
     */
    public ParkingTicket(JSONObject jSONObject) throws JSONException {
        if (!jSONObject.isNull("numeroTicket")) {
            this.ticketNumber = jSONObject.getString("numeroTicket");
        } else {
            this.ticketNumber = "";
        }
        if (!jSONObject.isNull("cartaoMascarado")) {
            this.maskedCard = jSONObject.getString("cartaoMascarado");
        } else {
            this.maskedCard = "";
        }
        if (!jSONObject.isNull("dataConsulta")) {
            long l = jSONObject.getLong("dataConsulta");
            // A zero timestamp counts as missing, leaving queryDate null instead of the epoch.
            if (l != 0L) {
                this.queryDate = new Date(l);
            }
        }
        if (!jSONObject.isNull("dataDeEntrada")) {
            this.setEntryDate(jSONObject.getLong("dataDeEntrada"));
        } else {
            // setEntryDate ignores zero, so this branch only keeps entryDate null.
            this.setEntryDate(0L);
        }
        if (!jSONObject.isNull("garagem")) {
            this.garage = jSONObject.getString("garagem");
        } else {
            this.garage = "";
        }
        if (!jSONObject.isNull("imagemLink")) {
            this.imageLink = jSONObject.getString("imagemLink");
        } else {
            this.imageLink = "";
        }
        if (!jSONObject.isNull("permiteRecorrencia")) {
            this.allowsRecurrence = jSONObject.getBoolean("permiteRecorrencia");
        } else {
            this.allowsRecurrence = false;
        }
        if (!jSONObject.isNull("recorrente")) {
            this.recurring = jSONObject.getBoolean("recorrente");
        } else {
            this.recurring = false;
        }
        if (!jSONObject.isNull("setor")) {
            this.sector = jSONObject.getString("setor");
        } else {
            this.sector = "";
        }
        if (!jSONObject.isNull("solicitarCodigoSeguranca")) {
            this.requestSecurityCode = jSONObject.getBoolean("solicitarCodigoSeguranca");
        } else {
            this.requestSecurityCode = false;
        }
        if (!jSONObject.isNull("tarifa")) {
            this.tariff = jSONObject.getInt("tarifa");
        } else {
            this.tariff = 0;
        }
        if (!jSONObject.isNull("tarifaPaga")) {
            this.paidTariff = jSONObject.getInt("tarifaPaga");
        } else {
            this.paidTariff = 0;
        }
        if (!jSONObject.isNull("placa")) {
            this.plate = jSONObject.getString("placa");
        } else {
            this.plate = null;
        }
        if (!jSONObject.isNull("cnpjGaragem")) {
            this.garageCnpj = jSONObject.getString("cnpjGaragem");
        } else {
            this.garageCnpj = "";
        }
        // When the key is absent, allowedExitDate stays null; the setEntryDate(0L) call in the
        // else branch changes nothing because setEntryDate returns early on zero.
        if (!jSONObject.isNull("dataPermitidaSaida")) {
            long l = jSONObject.getLong("dataPermitidaSaida");
            if (l != 0L) {
                this.allowedExitDate = new Date(l);
            }
        } else {
            this.setEntryDate(0L);
        }
        if (!jSONObject.isNull("dataPagamento")) {
            this.setPaymentDate(jSONObject.getLong("dataPagamento"));
        } else {
            this.setPaymentDate(0L);
        }
        if (!jSONObject.isNull("errorCode")) {
            this.errorCode = jSONObject.getInt("errorCode");
        } else {
            this.errorCode = 0;
        }
        if (!jSONObject.isNull("idGaragem")) {
            this.garageId = jSONObject.getInt("idGaragem");
        } else {
            this.garageId = 0;
        }
        // The Nota JSON constructor parses each element; an element that is not an object makes
        // getJSONObject throw.
        if (!jSONObject.isNull("notas")) {
            JSONArray jSONArray = jSONObject.getJSONArray("notas");
            ArrayList<Nota> list = new ArrayList<>();
            for (int i = 0; i < jSONArray.length(); i++) {
                list.add(new Nota(jSONArray.getJSONObject(i)));
            }
            this.notes = list;
        } else {
            this.notes = new ArrayList<>();
        }
        if (!jSONObject.isNull("promocaoAtingida")) {
            this.promotionReached = jSONObject.getBoolean("promocaoAtingida");
        } else {
            this.promotionReached = false;
        }
        if (!jSONObject.isNull("ticketValido")) {
            this.validTicket = jSONObject.getBoolean("ticketValido");
        } else {
            this.validTicket = false;
        }
        if (!jSONObject.isNull("valorDesconto")) {
            this.discountValue = jSONObject.getInt("valorDesconto");
        } else {
            this.discountValue = 0;
        }
        if (!jSONObject.isNull("promocoesDisponiveis")) {
            this.promotionsAvailable = jSONObject.getBoolean("promocoesDisponiveis");
        } else {
            this.promotionsAvailable = false;
        }
        if (!jSONObject.isNull("mensagem")) {
            // the server sends escaped line breaks
            this.message = jSONObject.getString("mensagem").replace("\\n", "\n");
        } else {
            this.message = "";
        }
        if (!jSONObject.isNull("tarifaSemDesconto")) {
            this.tariffWithoutDiscount = jSONObject.getInt("tarifaSemDesconto");
        } else {
            this.tariffWithoutDiscount = 0;
        }
        // idPromocao alone yields a promotion holding just that id; when "promocao" is also
        // present, the next block replaces it with a fully parsed object, so the full object wins.
        if (!jSONObject.isNull("idPromocao")) {
            if (this.promotion == null) {
                this.promotion = new PromocaoEstacionamentoWPS();
            }
            this.promotion.setIdPromocao(jSONObject.getInt("idPromocao"));
        }
        if (!jSONObject.isNull("promocao")) {
            this.promotion = new PromocaoEstacionamentoWPS(jSONObject.getJSONObject("promocao"));
        }
    }

    public final ArrayList<Nota> getNotes() {
        return this.notes;
    }

    public final String getTicketNumber() {
        return this.ticketNumber;
    }

    public final String getPlate() {
        return this.plate;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Lays the payment response over a ticket built earlier, and fields it does not touch keep
     * their values. exitDate and paymentDate keep their old value when the key is absent or zero,
     * while the four string fields are reset to empty.
     */
    public final void updateFromJson(JSONObject jSONObject) throws JSONException {
        long l;
        if (!jSONObject.isNull("mensagem")) {
            this.paymentMessage = jSONObject.getString("mensagem");
        } else {
            this.paymentMessage = "";
        }
        if (!jSONObject.isNull("dataHoraSaida") && (l = jSONObject.getLong("dataHoraSaida")) != 0L) {
            this.exitDate = new Date(l);
        }
        if (!jSONObject.isNull("dataPagamento")) {
            long l2 = jSONObject.getLong("dataPagamento");
            this.setPaymentDate(l2);
        } else {
            this.setPaymentDate(0L);
        }
        if (!jSONObject.isNull("comprovante")) {
            this.receipt = jSONObject.getString("comprovante");
        } else {
            this.receipt = "";
        }
        if (!jSONObject.isNull("cartaoCriptografado")) {
            this.encryptedCard = jSONObject.getString("cartaoCriptografado");
        } else {
            this.encryptedCard = "";
        }
        if (!jSONObject.isNull("codigoAutorizacao")) {
            this.codigoAutorizacao = jSONObject.getString("codigoAutorizacao");
        } else {
            this.codigoAutorizacao = "";
        }
    }

    /**
     * Ignores zero so a zero timestamp never replaces an existing date with the epoch; any other
     * value, negative included, becomes a Date.
     */
    public final void setEntryDate(long l) {
        if (l == 0L) {
            return;
        }
        this.entryDate = new Date(l);
    }

    public final PromocaoEstacionamentoWPS getPromotion() {
        return this.promotion;
    }

    /**
     * The paid part cancels out, so the result equals tariffWithoutDiscount minus tariff, with no
     * clamping: 1500, 1000 and paidTariff 200 give 1300 - 800 = 500, returned as 5.00. A tariff
     * above the undiscounted one gives a negative amount.
     */
    public final BigDecimal getAmountDue() {
        int n = this.tariffWithoutDiscount - this.paidTariff - (this.tariff - this.paidTariff);
        return new BigDecimal(n).movePointLeft(2);
    }

    public final void setPaymentDate(long l) {
        if (l != 0L) {
            this.paymentDate = new Date(l);
        }
    }

    /**
     * Dates go out as epoch milliseconds, with 0 for null, and each boolean as one byte. The
     * Parcel constructor must read in this exact order, or every later field is misread.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int n) {
        parcel.writeString(this.garage);
        parcel.writeInt(this.tariff);
        parcel.writeString(this.sector);
        parcel.writeString(this.ticketNumber);
        parcel.writeLong(this.queryDate == null ? 0L : this.queryDate.getTime());
        parcel.writeLong(this.entryDate == null ? 0L : this.entryDate.getTime());
        parcel.writeInt(this.paidTariff);
        parcel.writeString(this.maskedCard);
        parcel.writeString(this.imageLink);
        parcel.writeByte((byte)(this.recurring ? 1 : 0));
        parcel.writeByte((byte)(this.requestSecurityCode ? 1 : 0));
        parcel.writeByte((byte)(this.allowsRecurrence ? 1 : 0));
        parcel.writeString(this.paymentMessage);
        parcel.writeString(this.receipt);
        parcel.writeLong(this.exitDate == null ? 0L : this.exitDate.getTime());
        parcel.writeString(this.garageCnpj);
        parcel.writeLong(this.allowedExitDate == null ? 0L : this.allowedExitDate.getTime());
        parcel.writeLong(this.paymentDate == null ? 0L : this.paymentDate.getTime());
        parcel.writeInt(this.errorCode);
        parcel.writeInt(this.garageId);
        parcel.writeSerializable(this.notes);
        parcel.writeByte((byte)(this.promotionReached ? 1 : 0));
        parcel.writeByte((byte)(this.validTicket ? 1 : 0));
        parcel.writeInt(this.discountValue);
        parcel.writeByte((byte)(this.promotionsAvailable ? 1 : 0));
        // promotion is written through its own writeToParcel; writeParcelable also records a null,
        // so the reader gets null back.
        parcel.writeParcelable(this.promotion, 0);
        parcel.writeString(this.message);
        parcel.writeInt(this.tariffWithoutDiscount);
        parcel.writeString(this.plate);
        parcel.writeString(this.codigoAutorizacao);
    }

    /**
     * Every date comes back non-null: a null written as 0 becomes Date(0), the epoch, whereas the
     * JSON constructor leaves such dates null.
     */
    public ParkingTicket(Parcel parcel) {
        this.garage = parcel.readString();
        this.tariff = parcel.readInt();
        this.sector = parcel.readString();
        this.ticketNumber = parcel.readString();
        this.queryDate = new Date(parcel.readLong());
        this.entryDate = new Date(parcel.readLong());
        this.paidTariff = parcel.readInt();
        this.maskedCard = parcel.readString();
        this.imageLink = parcel.readString();
        this.recurring = parcel.readByte() != 0;
        this.requestSecurityCode = parcel.readByte() != 0;
        this.allowsRecurrence = parcel.readByte() != 0;
        this.paymentMessage = parcel.readString();
        this.receipt = parcel.readString();
        this.exitDate = new Date(parcel.readLong());
        this.garageCnpj = parcel.readString();
        this.allowedExitDate = new Date(parcel.readLong());
        this.paymentDate = new Date(parcel.readLong());
        this.errorCode = parcel.readInt();
        this.garageId = parcel.readInt();
        // The notes list round-trips through Java serialization rather than Parcelable.
        this.notes = (ArrayList)parcel.readSerializable();
        this.promotionReached = parcel.readByte() != 0;
        this.validTicket = parcel.readByte() != 0;
        this.discountValue = parcel.readInt();
        this.promotionsAvailable = parcel.readByte() != 0;
        this.promotion = (PromocaoEstacionamentoWPS)parcel.readParcelable(PromocaoEstacionamentoWPS.class.getClassLoader());
        this.message = parcel.readString();
        this.tariffWithoutDiscount = parcel.readInt();
        this.plate = parcel.readString();
        this.codigoAutorizacao = parcel.readString();
    }

    /**
     * Clamped at zero: tariffWithoutDiscount 1500 with paidTariff 1000 gives 500, returned as
     * 5.00. With paidTariff 1800 it returns BigDecimal.ZERO, whose scale is 0 rather than 2.
     */
    public final BigDecimal getSavings() {
        if (this.tariffWithoutDiscount - this.paidTariff < 0) {
            return BigDecimal.ZERO;
        }
        int n = this.tariffWithoutDiscount - this.paidTariff;
        return new BigDecimal(n).movePointLeft(2);
    }

    /**
     * Unlike getAmountToPay, this raw difference may be negative, e.g. tariff 1000 and paidTariff
     * 1200 give -200.
     */
    public final int getTariffDifference() {
        return this.tariff - this.paidTariff;
    }

    /**
     * Negative remainders are clamped: tariff 1000 with paidTariff 200 returns 8.00, and with
     * paidTariff 1200 it returns 0.00 (scale 2, unlike getSavings' zero).
     */
    public final BigDecimal getAmountToPay() {
        int n = this.tariff - this.paidTariff;
        if (n < 0) {
            n = 0;
        }
        return new BigDecimal(n).movePointLeft(2);
    }
}
