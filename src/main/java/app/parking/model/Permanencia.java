package app.parking.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Linkc parking stay (GET /permanencias?ticket=...), read from its "permanencia" object. rate is
 * the amount due, as text; transactionId identifies the payment transaction to use.
 */
public final class Permanencia implements Parcelable {

    public String ticketNumber;
    public String entryDate;
    public String rate;
    public String transactionId;

    /**
     * Strings become "" when missing or null; a missing "permanencia" object throws.
     */
    public Permanencia(JSONObject json) throws JSONException {
        JSONObject permanencia = json.getJSONObject("permanencia");
        this.ticketNumber = !permanencia.isNull("ticket") ? permanencia.getString("ticket") : "";
        this.entryDate = !permanencia.isNull("entrada_datahora") ? permanencia.getString("entrada_datahora") : "";
        this.rate = !permanencia.isNull("valor_devido") ? permanencia.getString("valor_devido") : "";
        this.transactionId = !permanencia.isNull("transacao") ? permanencia.getString("transacao") : "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match Permanencia(Parcel).
        dest.writeString(ticketNumber);
        dest.writeString(entryDate);
        dest.writeString(rate);
        dest.writeString(transactionId);
    }

    public static final Creator<Permanencia> CREATOR = new Creator<Permanencia>() {
        @Override
        public Permanencia createFromParcel(Parcel in) {
            return new Permanencia(in);
        }

        @Override
        public Permanencia[] newArray(int size) {
            return new Permanencia[size];
        }
    };

    public Permanencia(Parcel in) {
        ticketNumber = in.readString();
        entryDate = in.readString();
        rate = in.readString();
        transactionId = in.readString();
    }
}
