/*
 * Immutable record of an id, a name, a value and a type that can be written into an Android Parcel
 * and rebuilt from it. writeToParcel and the Parcel constructor must use the same field order
 * (name, value, id, type), and CREATOR rebuilds instances through that constructor.
 */
package app.parking.event;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableItem implements Parcelable {
    public static final Creator<ParcelableItem> CREATOR;
    public final String name;
    public final String value;
    public final int id;
    /** Kind of content of a scanned code, an ML Kit {@code Barcode.TYPE_*} value (URL, phone, SMS, text...). */
    public final int type;

    public ParcelableItem(final int id, final String name, final String value, final int type) {
        this.name = name;
        this.value = value;
        this.id = id;
        this.type = type;
    }

    public final int describeContents() {
        return 0;
    }

    /**
     * This order must match the Parcel constructor exactly; swapping two strings or two ints would
     * not fail but would quietly exchange their values on the receiving side.
     */
    public final void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeString(this.name);
        parcel.writeString(this.value);
        parcel.writeInt(this.id);
        parcel.writeInt(this.type);
    }

    static {
        CREATOR = new Creator<ParcelableItem>() {
            public final ParcelableItem createFromParcel(final Parcel parcel) {
                return new ParcelableItem(parcel);
            }

            public final ParcelableItem[] newArray(final int n) {
                return new ParcelableItem[n];
            }
        };
    }

    public ParcelableItem(final Parcel parcel) {
        this.name = parcel.readString();
        this.value = parcel.readString();
        this.id = parcel.readInt();
        this.type = parcel.readInt();
    }
}
