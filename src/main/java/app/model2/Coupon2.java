package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import app.util.DateFormatter;

/**
 * A coupon issued to the client (POST /api/v2/cupons_emitidos.json and the vouchers list). The
 * coupon it was issued from and the QR code URL are set by the requests from "cupom" and
 * "url_resgate". status is "ativo", "consumido", "expirado" or "cancelado".
 */
public final class Coupon2 implements Parcelable {

	public int id;
	public String code;
	public String codeType;
	public String status;
	public String customerInfo;
	public Date expirationDate;
	public Date obtainedDate;
	public Date consumedDate;
	public String qrCodeUrl;
	public Coupon coupon;

	public Coupon2() {
	}

	/**
	 * Strings become "" when missing or null. Dates missing or unparseable stay null.
	 */
	public Coupon2(JSONObject json) throws JSONException {
		this.id = !json.isNull("id") ? json.getInt("id") : 0;
		this.code = !json.isNull("codigo") ? json.getString("codigo") : "";
		this.codeType = !json.isNull("tipo_codigo") ? json.getString("tipo_codigo") : "";
		this.status = !json.isNull("status") ? json.getString("status") : "";
		this.customerInfo = !json.isNull("informacoes_cliente") ? json.getString("informacoes_cliente") : "";
		this.expirationDate = DateFormatter.parseDate(json, "expira_em", DateFormatter.SERVER_PATTERN);
		this.obtainedDate = DateFormatter.parseDate(json, "criado_em", DateFormatter.SERVER_PATTERN);
		this.consumedDate = DateFormatter.parseDate(json, "consumido_em", DateFormatter.SERVER_PATTERN);
	}

	/**
	 * Two issued coupons are equal when their ids are.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		return id == ((Coupon2) o).id;
	}

	@Override
	public int hashCode() {
		return id;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match Coupon2(Parcel).
		dest.writeInt(id);
		dest.writeString(code);
		dest.writeString(codeType);
		dest.writeString(status);
		dest.writeString(customerInfo);
		dest.writeLong(expirationDate != null ? expirationDate.getTime() : -1);
		dest.writeLong(obtainedDate != null ? obtainedDate.getTime() : -1);
		dest.writeLong(consumedDate != null ? consumedDate.getTime() : -1);
		dest.writeString(qrCodeUrl);
		dest.writeParcelable(coupon, flags);
	}

	public static final Creator<Coupon2> CREATOR = new Creator<Coupon2>() {
		@Override
		public Coupon2 createFromParcel(Parcel in) {
			return new Coupon2(in);
		}

		@Override
		public Coupon2[] newArray(int size) {
			return new Coupon2[size];
		}
	};

	public Coupon2(Parcel in) {
		id = in.readInt();
		code = in.readString();
		codeType = in.readString();
		status = in.readString();
		customerInfo = in.readString();
		long expirationDateTime = in.readLong();
		expirationDate = expirationDateTime != -1 ? new Date(expirationDateTime) : null;
		long obtainedDateTime = in.readLong();
		obtainedDate = obtainedDateTime != -1 ? new Date(obtainedDateTime) : null;
		long consumedDateTime = in.readLong();
		consumedDate = consumedDateTime != -1 ? new Date(consumedDateTime) : null;
		qrCodeUrl = in.readString();
		coupon = in.readParcelable(Coupon.class.getClassLoader());
	}
}
