/*
 * Holds a card balance lookup result, filled either from a JSON response or from a parcel. The
 * JSON constructor reads only card, holder, validity, balance, message and error code, leaving
 * active, info, detail and note at their Java defaults. The parcel pair carries all ten fields in
 * one fixed order.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class CardBalance implements Parcelable {

	public String card;
	public String holder;
	public boolean cardValid;
	public float balance;
	public String message;
	public boolean active;
	public String info;
	public String detail;
	public String note;
	public int errorCode;

	public CardBalance() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(card);
		dest.writeString(holder);
		// Each boolean travels as one byte, and the reader treats any nonzero byte as true.
		dest.writeByte((byte) (cardValid ? 1 : 0));
		dest.writeFloat(balance);
		dest.writeString(message);
		dest.writeByte((byte) (active ? 1 : 0));
		dest.writeString(info);
		dest.writeString(detail);
		dest.writeString(note);
		dest.writeInt(errorCode);
	}

	public static final Creator<CardBalance> CREATOR = new Creator<CardBalance>() {
		@Override
		public CardBalance createFromParcel(Parcel in) {
			return new CardBalance(in);
		}

		@Override
		public CardBalance[] newArray(int size) {
			return new CardBalance[size];
		}
	};

	public CardBalance(Parcel in) {
		card = in.readString();
		holder = in.readString();
		cardValid = in.readByte() != 0;
		balance = in.readFloat();
		message = in.readString();
		active = in.readByte() != 0;
		info = in.readString();
		detail = in.readString();
		note = in.readString();
		errorCode = in.readInt();
	}

	public CardBalance(JSONObject json) throws JSONException {
		this.card = !json.isNull("cartao") ? json.getString("cartao") : "";
		this.holder = !json.isNull("titular") ? json.getString("titular") : "";
		this.cardValid = !json.isNull("cartaoValido") ? json.getBoolean("cartaoValido") : false;
		// The JSON number is read as a double and narrowed to float, so large or very precise
		// balances lose digits.
		this.balance = !json.isNull("saldo") ? (float) json.getDouble("saldo") : 0;
		this.message = !json.isNull("mensagem") ? json.getString("mensagem") : "";
		// isNull is also true for an absent key, so each missing field falls back to an empty
		// string, false or zero instead of throwing.
		this.errorCode = !json.isNull("errorCode") ? json.getInt("errorCode") : 0;
	}
}
