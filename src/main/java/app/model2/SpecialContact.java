/*
 * Holds one extra contact button of a store. It is built either from its JSON object, where each
 * missing or null field becomes "", or from a Parcel written by writeToParcel, so a contact can
 * travel between screens inside a Store2.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An extra contact button of a store ("contatos_especiais"): label, url and type, which is
 * "browser" or "webview".
 */
public final class SpecialContact implements Parcelable {

	public String label;
	public String type;
	public String url;

	public SpecialContact() {
	}

	/**
	 * Store2 calls this for each element of its "contatos_especiais" array.
	 */
	public SpecialContact(JSONObject json) throws JSONException {
		this.label = !json.isNull("label") ? json.getString("label") : "";
		this.type = !json.isNull("tipo") ? json.getString("tipo") : "";
		this.url = !json.isNull("url") ? json.getString("url") : "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match SpecialContact(Parcel).
		dest.writeString(label);
		dest.writeString(type);
		dest.writeString(url);
	}

	public static final Creator<SpecialContact> CREATOR = new Creator<SpecialContact>() {
		@Override
		public SpecialContact createFromParcel(Parcel in) {
			return new SpecialContact(in);
		}

		@Override
		public SpecialContact[] newArray(int size) {
			return new SpecialContact[size];
		}
	};

	/**
	 * Reads the three strings in the order writeToParcel wrote them; a null written there comes
	 * back null rather than "".
	 */
	public SpecialContact(Parcel in) {
		label = in.readString();
		type = in.readString();
		url = in.readString();
	}
}
