/*
 * Represents a payment transaction read from server JSON and carried between Android components as
 * a Parcelable, with identifiers, a Pix QR code string, a status, a departure deadline and the
 * related ticket. The JSON gives the ticket only as a number, so the constructor wraps it in an
 * otherwise empty ParkingTicket, and parceling nests that ticket's own writeToParcel. Absent
 * strings become empty and an absent deadline becomes the epoch, so after JSON parsing only ticket
 * can be null.
 */
package app.parking.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentTransaction
implements Parcelable {
    public String transactionId;
    public String paymentId;
    public String orderId;
    public String qrCodePix;
    public String status;
    public Date departureDateLimit;
    public ParkingTicket ticket;

    public static final Parcelable.Creator<PaymentTransaction> CREATOR = new Parcelable.Creator(){

        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new PaymentTransaction(parcel);
        }

        @Override
        public final Object[] newArray(int n) {
            return new PaymentTransaction[n];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor; a null deadline is written as 0 and
     * so reads back as the epoch.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int n) {
        parcel.writeString(this.transactionId);
        parcel.writeString(this.paymentId);
        parcel.writeString(this.orderId);
        parcel.writeString(this.qrCodePix);
        parcel.writeString(this.status);
        parcel.writeLong(this.departureDateLimit == null ? 0L : this.departureDateLimit.getTime());
        parcel.writeParcelable(this.ticket, 0);
    }

    public PaymentTransaction(JSONObject jSONObject) throws JSONException {
        if (!jSONObject.isNull("ticket")) {
            // Only ticketNumber is set; every other ParkingTicket field stays at its Java default,
            // e.g. notes is null because the no-argument constructor is used.
            this.ticket = new ParkingTicket();
            this.ticket.ticketNumber = jSONObject.getString("ticket");
        } else {
            this.ticket = null;
        }
        if (!jSONObject.isNull("departureDateLimit")) {
            long l = jSONObject.getLong("departureDateLimit");
            this.departureDateLimit = new Date(l);
        } else {
            // An absent deadline becomes Date(0) rather than null, the same value a parceled null
            // reads back as.
            this.departureDateLimit = new Date(0L);
        }
        if (!jSONObject.isNull("transactionId")) {
            this.transactionId = jSONObject.getString("transactionId");
        } else {
            this.transactionId = "";
        }
        if (!jSONObject.isNull("paymentId")) {
            this.paymentId = jSONObject.getString("paymentId");
        } else {
            this.paymentId = "";
        }
        if (!jSONObject.isNull("orderId")) {
            this.orderId = jSONObject.getString("orderId");
        } else {
            this.orderId = "";
        }
        if (!jSONObject.isNull("qrcodePix")) {
            this.qrCodePix = jSONObject.getString("qrcodePix");
        } else {
            this.qrCodePix = "";
        }
        if (!jSONObject.isNull("status")) {
            this.status = jSONObject.getString("status");
        } else {
            this.status = "";
        }
    }

    public PaymentTransaction() {
    }

    public PaymentTransaction(Parcel parcel) {
        this.transactionId = parcel.readString();
        this.paymentId = parcel.readString();
        this.orderId = parcel.readString();
        this.qrCodePix = parcel.readString();
        this.status = parcel.readString();
        this.departureDateLimit = new Date(parcel.readLong());
        // readParcelable uses ParkingTicket's CREATOR through the given class loader and yields
        // null when a null ticket was written.
        this.ticket = (ParkingTicket)parcel.readParcelable(ParkingTicket.class.getClassLoader());
    }
}
