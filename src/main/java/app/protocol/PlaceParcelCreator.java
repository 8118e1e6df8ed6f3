/*
 * Rebuilds a Schedule from a SafeParcel-encoded Parcel by reading a Header, two strings, three
 * typed arrays and a string array by field id, then handing them to the constructor in id order.
 */
package app.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PlaceParcelCreator implements Parcelable.Creator<Schedule> {
    @Override
    public final Schedule createFromParcel(Parcel parcel) {
        int v = SafeParcelReader.validateObjectHeader(parcel);
        Header header = null;
        String timeValue = null, dateValue = null;
        Section[] section_a = null;
        AuthModels[] section_b = null;
        String[] layout_tags = null;
        Tag[] tag_list = null;
        while (parcel.dataPosition() < v) {
            int header_raw = parcel.readInt();
            // The char cast keeps the low 16 bits as the field id, so a header of 0x00200005
            // selects the AuthModels array.
            switch ((char) header_raw) {
                case 1: header = SafeParcelReader.createParcelable(parcel, header_raw, Header.CREATOR); break;
                case 2: timeValue = SafeParcelReader.createString(parcel, header_raw); break;
                case 3: dateValue = SafeParcelReader.createString(parcel, header_raw); break;
                case 4: section_a = SafeParcelReader.createTypedArray(parcel, header_raw, Section.CREATOR); break;
                // Typed arrays build each element with the CREATOR passed in.
                case 5: section_b = SafeParcelReader.createTypedArray(parcel, header_raw, AuthModels.CREATOR); break;
                case 6: layout_tags = SafeParcelReader.createStringArray(parcel, header_raw); break;
                case 7: tag_list = SafeParcelReader.createTypedArray(parcel, header_raw, Tag.CREATOR); break;
                // Unknown ids are skipped so the loop still reaches the end.
                default: SafeParcelReader.skipUnknownField(parcel, header_raw); break;
            }
        }
        // Throws if parsing did not end exactly at the object's end; absent fields stay null.
        SafeParcelReader.ensureAtEnd(parcel, v);
        return new Schedule(header, timeValue, dateValue, section_a, section_b, layout_tags, tag_list);
    }

    @Override
    public final Schedule[] newArray(int size) {
        return new Schedule[size];
    }
}
