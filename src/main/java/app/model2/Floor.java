package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A floor of the mall. The floor plan screen uses its map bounds, default camera target and indoor
 * level name; the points of interest and stores are filled by the requests that list them.
 */
public final class Floor implements Parcelable {

	public int id;
	public String name;
	public int order;
	public boolean defaultFloor;
	public String levelName;
	public double neLatitude;
	public double neLongitude;
	public double swLatitude;
	public double swLongitude;
	public double targetLatitude;
	public double targetLongitude;
	public ArrayList<PriceRange> points;
	public ArrayList<Store2> stores;

	public Floor() {
	}

	/**
	 * The bounds come from "limite_nordeste" and "limite_sudoeste" and the camera target from
	 * "centro", each with latitude and longitude; a missing one leaves 0.
	 */
	public Floor(JSONObject json) throws JSONException {
		this.id = !json.isNull("id") ? json.getInt("id") : 0;
		this.name = !json.isNull("nome") ? json.getString("nome") : "";
		this.order = !json.isNull("ordem") ? json.getInt("ordem") : 0;
		this.defaultFloor = !json.isNull("padrao") ? json.getBoolean("padrao") : false;
		this.levelName = !json.isNull("nivel") ? json.getString("nivel") : "";
		if (!json.isNull("limite_nordeste")) {
			JSONObject ne = json.getJSONObject("limite_nordeste");
			this.neLatitude = ne.getDouble("latitude");
			this.neLongitude = ne.getDouble("longitude");
		}
		if (!json.isNull("limite_sudoeste")) {
			JSONObject sw = json.getJSONObject("limite_sudoeste");
			this.swLatitude = sw.getDouble("latitude");
			this.swLongitude = sw.getDouble("longitude");
		}
		if (!json.isNull("centro")) {
			JSONObject target = json.getJSONObject("centro");
			this.targetLatitude = target.getDouble("latitude");
			this.targetLongitude = target.getDouble("longitude");
		}
	}

	/**
	 * Floors are equal when their ids are; the store list groups stores by floor in a HashMap.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		return id == ((Floor) o).id;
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
		// Order must match Floor(Parcel).
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(order);
		dest.writeByte((byte) (defaultFloor ? 1 : 0));
		dest.writeString(levelName);
		dest.writeDouble(neLatitude);
		dest.writeDouble(neLongitude);
		dest.writeDouble(swLatitude);
		dest.writeDouble(swLongitude);
		dest.writeDouble(targetLatitude);
		dest.writeDouble(targetLongitude);
	}

	public static final Creator<Floor> CREATOR = new Creator<Floor>() {
		@Override
		public Floor createFromParcel(Parcel in) {
			return new Floor(in);
		}

		@Override
		public Floor[] newArray(int size) {
			return new Floor[size];
		}
	};

	public Floor(Parcel in) {
		id = in.readInt();
		name = in.readString();
		order = in.readInt();
		defaultFloor = in.readByte() == 1;
		levelName = in.readString();
		neLatitude = in.readDouble();
		neLongitude = in.readDouble();
		swLatitude = in.readDouble();
		swLongitude = in.readDouble();
		targetLatitude = in.readDouble();
		targetLongitude = in.readDouble();
	}
}
