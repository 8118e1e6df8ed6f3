/*
 * Rebuilds an EspetaculoItem from a SafeParcel-encoded Parcel: it reads the object header, walks
 * the field headers up to the recorded end, stores each of field ids 1 through 14 as a string,
 * skips any other id, checks that the end was reached, and then passes the fourteen strings to the
 * constructor in id order.
 */
package app.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class FourteenFieldParcelCreator implements Parcelable.Creator<EspetaculoItem> {
    @Override
    public final EspetaculoItem createFromParcel(Parcel parcel) {
        int v = SafeParcelReader.validateObjectHeader(parcel);
        String f1 = null, f2 = null, f3 = null, f4 = null, f5 = null;
        String f6 = null, f7 = null, f8 = null, f9 = null, f10 = null;
        String f11 = null, f12 = null, f13 = null, f14 = null;
        while (parcel.dataPosition() < v) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits of the header as the field id.
            switch ((char) header) {
                case 1: f1 = SafeParcelReader.createString(parcel, header); break;
                case 2: f2 = SafeParcelReader.createString(parcel, header); break;
                case 3: f3 = SafeParcelReader.createString(parcel, header); break;
                case 4: f4 = SafeParcelReader.createString(parcel, header); break;
                case 5: f5 = SafeParcelReader.createString(parcel, header); break;
                case 6: f6 = SafeParcelReader.createString(parcel, header); break;
                case 7: f7 = SafeParcelReader.createString(parcel, header); break;
                // Escape literals are ids too: '\b' is 8, '\t' is 9, '\n' is 10, '\f' is 12 and
                // '\r' is 13.
                case '\b': f8 = SafeParcelReader.createString(parcel, header); break;
                case '\t': f9 = SafeParcelReader.createString(parcel, header); break;
                case '\n': f10 = SafeParcelReader.createString(parcel, header); break;
                case 11: f11 = SafeParcelReader.createString(parcel, header); break;
                case '\f': f12 = SafeParcelReader.createString(parcel, header); break;
                case '\r': f13 = SafeParcelReader.createString(parcel, header); break;
                case 14: f14 = SafeParcelReader.createString(parcel, header); break;
                default: SafeParcelReader.skipUnknownField(parcel, header); break;
            }
        }
        // Fails if reading did not stop exactly at the end the header gave; fields never written
        // stay null.
        SafeParcelReader.ensureAtEnd(parcel, v);
        return new EspetaculoItem(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14);
    }

    @Override
    public final EspetaculoItem[] newArray(int size) {
        return new EspetaculoItem[size];
    }
}
