package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Onyo (order and pay) integration of a store, read from the store's "onyo" object.
 */
public final class Promotion2 implements Parcelable {

	public boolean active;
	public String url;

	public Promotion2() {
	}

	/**
	 * A missing "ativo" leaves the integration inactive.
	 */
	public Promotion2(JSONObject json) throws JSONException {
		this.active = !json.isNull("ativo") ? json.getBoolean("ativo") : false;
		this.url = !json.isNull("url") ? json.getString("url") : "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match Promotion2(Parcel).
		dest.writeByte((byte) (active ? 1 : 0));
		dest.writeString(url);
	}

	public static final Creator<Promotion2> CREATOR = new Creator<Promotion2>() {
		@Override
		public Promotion2 createFromParcel(Parcel in) {
			return new Promotion2(in);
		}

		@Override
		public Promotion2[] newArray(int size) {
			return new Promotion2[size];
		}
	};

	public Promotion2(Parcel in) {
		active = in.readByte() == 1;
		url = in.readString();
	}
}
