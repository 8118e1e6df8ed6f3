package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import app.api.request.MallUtils;

import java.util.Comparator;

/**
 * A filter of the floor plan: "alimentacao", "loja" or the label of a point of interest. type is
 * the point type code (1 to 25, see MallUtils.getPlazaTypeName), 0 for an unknown label. Also
 * orders filters by name, so a TreeSet built with it drops repeated names.
 */
public final class FilterItem implements Parcelable, Comparator<FilterItem> {

	public String name;
	public int type;
	public boolean selecionado;

	public FilterItem() {
	}

	/**
	 * A new filter starts selected. The type is looked up by name, ignoring case.
	 */
	public FilterItem(String name) {
		this.name = name;
		this.selecionado = true;
		for (int code = 1; code <= 25; code++) {
			if (MallUtils.getPlazaTypeName(code).equalsIgnoreCase(name)) {
				this.type = code;
				break;
			}
		}
	}

	@Override
	public int compare(FilterItem item1, FilterItem item2) {
		return item1.name.compareToIgnoreCase(item2.name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match FilterItem(Parcel).
		dest.writeString(name);
		dest.writeInt(type);
		dest.writeByte((byte) (selecionado ? 1 : 0));
	}

	public static final Creator<FilterItem> CREATOR = new Creator<FilterItem>() {
		@Override
		public FilterItem createFromParcel(Parcel in) {
			return new FilterItem(in);
		}

		@Override
		public FilterItem[] newArray(int size) {
			return new FilterItem[size];
		}
	};

	public FilterItem(Parcel in) {
		name = in.readString();
		type = in.readInt();
		selecionado = in.readByte() == 1;
	}
}
