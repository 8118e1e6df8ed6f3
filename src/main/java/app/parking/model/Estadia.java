package app.parking.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A NEPOS parking stay (GET /Estadia/v1/{parking}/{stay}). ticketId is the ticket number the stay
 * is looked up by; amounts are in reais. What is left to pay is amount minus paidAmount, and the
 * value of the stay totalValue minus discountValue.
 */
public final class Estadia implements Parcelable {

    public String ticketId;
    public String entryDate;
    public String expirationDate;
    public double amount;
    public double paidAmount;
    public double totalValue;
    public double discountValue;

    /**
     * Strings become "" and amounts 0 when missing or null.
     */
    public Estadia(JSONObject json) throws JSONException {
        this.ticketId = !json.isNull("numeroTicket") ? json.getString("numeroTicket") : "";
        this.entryDate = !json.isNull("dataEntrada") ? json.getString("dataEntrada") : "";
        this.expirationDate = !json.isNull("dataLimiteSaida") ? json.getString("dataLimiteSaida") : "";
        this.amount = !json.isNull("valor") ? json.getDouble("valor") : 0;
        this.paidAmount = !json.isNull("valorPago") ? json.getDouble("valorPago") : 0;
        this.totalValue = !json.isNull("valorTotal") ? json.getDouble("valorTotal") : 0;
        this.discountValue = !json.isNull("valorDesconto") ? json.getDouble("valorDesconto") : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match Estadia(Parcel).
        dest.writeString(ticketId);
        dest.writeString(entryDate);
        dest.writeString(expirationDate);
        dest.writeDouble(amount);
        dest.writeDouble(paidAmount);
        dest.writeDouble(totalValue);
        dest.writeDouble(discountValue);
    }

    public static final Creator<Estadia> CREATOR = new Creator<Estadia>() {
        @Override
        public Estadia createFromParcel(Parcel in) {
            return new Estadia(in);
        }

        @Override
        public Estadia[] newArray(int size) {
            return new Estadia[size];
        }
    };

    public Estadia(Parcel in) {
        ticketId = in.readString();
        entryDate = in.readString();
        expirationDate = in.readString();
        amount = in.readDouble();
        paidAmount = in.readDouble();
        totalValue = in.readDouble();
        discountValue = in.readDouble();
    }
}
