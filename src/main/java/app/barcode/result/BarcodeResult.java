package app.barcode.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A barcode read by the scanner screen, returned to the screen that opened it (extra "Barcode").
 */
public final class BarcodeResult implements Parcelable {

    /** Kind of content, an ML Kit {@code Barcode.TYPE_*} value (URL, phone, SMS, text...). */
    public final int type;
    /** The barcode content as encoded. */
    public final String value;
    /** The content in a readable form. */
    public final String displayValue;

    public BarcodeResult(int type, String value, String displayValue) {
        this.type = type;
        this.value = value;
        this.displayValue = displayValue;
    }

    protected BarcodeResult(Parcel in) {
        this.type = in.readInt();
        this.value = in.readString();
        this.displayValue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(value);
        dest.writeString(displayValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BarcodeResult> CREATOR = new Creator<BarcodeResult>() {
        @Override
        public BarcodeResult createFromParcel(Parcel in) {
            return new BarcodeResult(in);
        }

        @Override
        public BarcodeResult[] newArray(int size) {
            return new BarcodeResult[size];
        }
    };
}
