/*
 * Store record with a string id, built from JSON or from a parcel. Missing or null JSON fields
 * become null strings, and publicFlag defaults to false. The parcel pair carries that boolean as
 * an int 1 or 0 after the three strings.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class Store implements Parcelable {

	public String id;
	public String name;
	public String image;
	public boolean publicFlag;

	public Store(Parcel in) {
		id = in.readString();
		name = in.readString();
		image = in.readString();
		publicFlag = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(image);
		dest.writeInt(publicFlag ? 1 : 0);
	}

	public static final Creator<Store> CREATOR = new Creator<Store>() {
		@Override
		public Store createFromParcel(Parcel in) {
			return new Store(in);
		}

		@Override
		public Store[] newArray(int size) {
			return new Store[size];
		}
	};

	public Store(JSONObject json) throws JSONException {
		this.id = !json.isNull("id") ? json.getString("id") : null;
		this.name = !json.isNull("nome") ? json.getString("nome") : null;
		this.image = !json.isNull("imagem") ? json.getString("imagem") : null;
		// The key includes the question mark literally; getBoolean also accepts the strings "true"
		// and "false".
		this.publicFlag = !json.isNull("publica?") ? json.getBoolean("publica?") : false;
	}
}
