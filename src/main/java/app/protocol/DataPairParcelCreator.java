/*
 * Rebuilds a PromocaoDetalhesFragment from a SafeParcel-encoded Parcel: it reads the object
 * header, walks each field header up to the end position, fills five strings and two Venue objects
 * by field id, then passes them to the constructor in id order.
 */
package app.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class DataPairParcelCreator implements Parcelable.Creator<PromocaoDetalhesFragment> {
    @Override
    public final PromocaoDetalhesFragment createFromParcel(Parcel parcel) {
        // validateObjectHeader returns the end position of this object, and the loop stops there.
        int v = SafeParcelReader.validateObjectHeader(parcel);
        String id = null, title = null, subtitle = null, type = null, category = null;
        Venue venueA = null, venueB = null;
        while (parcel.dataPosition() < v) {
            int header = parcel.readInt();
            // The char cast keeps the low 16 bits, the field id, so a header of 0x00100006 selects
            // venueA.
            switch ((char) header) {
                case 1: id = SafeParcelReader.createString(parcel, header); break;
                case 2: title = SafeParcelReader.createString(parcel, header); break;
                case 3: subtitle = SafeParcelReader.createString(parcel, header); break;
                case 4: type = SafeParcelReader.createString(parcel, header); break;
                case 5: category = SafeParcelReader.createString(parcel, header); break;
                case 6: venueA = SafeParcelReader.createParcelable(parcel, header, Venue.CREATOR); break;
                case 7: venueB = SafeParcelReader.createParcelable(parcel, header, Venue.CREATOR); break;
                // Unknown ids are skipped rather than failing, and fields that never appear stay
                // null.
                default: SafeParcelReader.skipUnknownField(parcel, header); break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, v);
        return new PromocaoDetalhesFragment(id, title, subtitle, type, category, venueA, venueB);
    }

    @Override
    public final PromocaoDetalhesFragment[] newArray(int size) {
        return new PromocaoDetalhesFragment[size];
    }
}
