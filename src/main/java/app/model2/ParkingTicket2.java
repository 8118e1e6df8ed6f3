/*
 * Holds one parking stay read from the "permanencia" object of a JSON reply, keeping every value
 * as the string the reply gave, and passes it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor move the seven fields in one fixed order.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParkingTicket2 implements Parcelable {
    public String ticket, entryDateTime, validityDateTime, totalValue, paidValue, dueValue, transaction;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ticket);
        dest.writeString(this.entryDateTime);
        dest.writeString(this.validityDateTime);
        dest.writeString(this.totalValue);
        dest.writeString(this.paidValue);
        dest.writeString(this.dueValue);
        dest.writeString(this.transaction);
    }

    /**
     * The Android Parcel machinery uses this to rebuild tickets, and it hands the work to the
     * Parcel constructor.
     */
    public static final Creator<ParkingTicket2> CREATOR = new Creator() {
        @Override
        public ParkingTicket2 createFromParcel(Parcel source) {
            return new ParkingTicket2(source);
        }

        @Override
        public ParkingTicket2[] newArray(int size) {
            return new ParkingTicket2[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them; moving one line in either
     * method shifts every later value.
     */
    public ParkingTicket2(Parcel in) {
        ticket = in.readString();
        entryDateTime = in.readString();
        validityDateTime = in.readString();
        totalValue = in.readString();
        paidValue = in.readString();
        dueValue = in.readString();
        transaction = in.readString();
    }

    public ParkingTicket2(JSONObject ticketJSON) {
        try {
            // The ticket data sits one level down, so a reply without "permanencia" throws here.
            ticketJSON = ticketJSON.getJSONObject("permanencia");

            this.ticket = ticketJSON.getString("ticket");
            this.entryDateTime = ticketJSON.getString("entrada_datahora");
            this.validityDateTime = ticketJSON.getString("validade_datahora");
            this.totalValue = ticketJSON.getString("valor_total");
            this.paidValue = ticketJSON.getString("valor_pago");
            this.dueValue = ticketJSON.getString("valor_devido");

            // Only "transacao" is optional and becomes "" when absent or null; a missing value
            // among the six fields above throws instead.
            if (!ticketJSON.isNull("transacao"))
                this.transaction = ticketJSON.getString("transacao");
            else
                this.transaction = "";
        } catch (JSONException e) {
            // The JSONException leaves the constructor unwrapped even though the constructor does
            // not declare it.
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler accepts the call;
        // the cast is erased at run time, so the original exception is thrown as is. The return
        // type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
