package app.parking.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A fiscal receipt the client scans to get a parking discount. barcode is the scanned content and
 * code sent to the server; number, amount (in cents) and valid come back from the ticket query.
 * Serializable because ParkingTicket parcels its notes as a Serializable list.
 */
public final class Nota implements Serializable {

    private static final long serialVersionUID = 1L;

    public String barcode;
    public String number;
    public int amount;
    public boolean valid;

    public Nota() {
    }

    /**
     * Strings become "" and amount 0 when missing or null; a note without "valido" is invalid.
     */
    public Nota(JSONObject json) throws JSONException {
        this.barcode = !json.isNull("codigo") ? json.getString("codigo") : "";
        this.number = !json.isNull("numero") ? json.getString("numero") : "";
        this.amount = !json.isNull("valor") ? json.getInt("valor") : 0;
        this.valid = !json.isNull("valido") ? json.getBoolean("valido") : false;
    }

    public String getCode() {
        return barcode;
    }

    /**
     * The note as sent in a payment or query: only its code.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("codigo", barcode);
        return json;
    }
}
