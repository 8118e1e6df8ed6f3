/*
 * Represents a paid parking stay parsed from JSON and passed through parcels. parse accepts either
 * a wrapper object holding permanencia_pagamento or the inner object itself, and most fields are
 * required, so a missing key throws JSONException. The JSON constructor runs parse and then sets
 * valid to false. The parcel pair writes valid first, then nine strings in a fixed order.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParkingTicket implements Parcelable {

	public String ticket;
	public String entryDateTime;
	public String expiryDateTime;
	public String registerDateTime;
	public String paidValue;
	public String rpsNumber;
	public String tag;
	public String cardToken;
	public String extra;
	public boolean valid;

	public ParkingTicket() {

	}

	public void parse(JSONObject json) throws JSONException {
		// When the wrapper key is present, the inner object replaces json; otherwise fields are
		// read from the given object directly.
		if (!json.isNull("permanencia_pagamento")) {
			json = json.getJSONObject("permanencia_pagamento");
		}
		this.ticket = json.getString("ticket");
		this.entryDateTime = json.getString("entrada_datahora");
		this.expiryDateTime = json.getString("validade_datahora");
		this.registerDateTime = json.getString("registro_datahora");
		this.paidValue = json.getString("valor_pago");
		// cartao_credito_token is the only optional key read here; absent or null gives an empty
		// string.
		this.cardToken = !json.isNull("cartao_credito_token") ? json.getString("cartao_credito_token") : "";
		this.rpsNumber = json.getString("rps_numero");
		this.tag = json.getString("tag");
		this.extra = "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// valid goes out as an int 1 or 0, matching the readInt() > 0 check in the Parcel
		// constructor.
		dest.writeInt((byte) (valid ? 1 : 0));
		dest.writeString(ticket);
		dest.writeString(entryDateTime);
		dest.writeString(expiryDateTime);
		dest.writeString(registerDateTime);
		dest.writeString(paidValue);
		dest.writeString(rpsNumber);
		dest.writeString(tag);
		dest.writeString(cardToken);
		dest.writeString(extra);
	}

	public static final Creator<ParkingTicket> CREATOR = new Creator<ParkingTicket>() {
		@Override
		public ParkingTicket createFromParcel(Parcel in) {
			return new ParkingTicket(in);
		}

		@Override
		public ParkingTicket[] newArray(int size) {
			return new ParkingTicket[size];
		}
	};

	public ParkingTicket(Parcel in) {
		valid = in.readInt() > 0;
		ticket = in.readString();
		entryDateTime = in.readString();
		expiryDateTime = in.readString();
		registerDateTime = in.readString();
		paidValue = in.readString();
		rpsNumber = in.readString();
		tag = in.readString();
		cardToken = in.readString();
		extra = in.readString();
	}

	public ParkingTicket(JSONObject json) throws JSONException {
		parse(json);
		valid = false;
	}
}
