/*
 * Rebuilds an AuthModels from a SafeParcel-encoded Parcel: field 1 is an int, fields 2 to 4 are
 * strings, other ids are skipped, and the end position is checked before construction.
 */
package app.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class NodeParcelCreator implements Parcelable.Creator<AuthModels> {
    @Override
    public final AuthModels createFromParcel(Parcel parcel) {
        // Stays 0 when field 1 is absent; the strings likewise stay null.
        int i = 0;
        int v = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        String str2 = null;
        String str3 = null;
        while (parcel.dataPosition() < v) {
            int header = parcel.readInt();
            char c = (char) header;
            if (c == 1) {
                i = SafeParcelReader.readInt(parcel, header);
            } else if (c == 2) {
                str = SafeParcelReader.createString(parcel, header);
            } else if (c == 3) {
                str2 = SafeParcelReader.createString(parcel, header);
            } else if (c != 4) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                str3 = SafeParcelReader.createString(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, v);
        return new AuthModels(i, str, str2, str3);
    }

    @Override
    public final AuthModels[] newArray(int size) {
        return new AuthModels[size];
    }
}
