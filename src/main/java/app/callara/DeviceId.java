/*
 * Wraps a device identifier of at least six bytes, copied on construction, with equality and hash
 * code based on the byte contents and two hex renderings. It travels through a Parcel as a length
 * followed by the bytes, and the creator rebuilds it through the same checking constructor, so the
 * length rule holds on both paths.
 */
package app.callara;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;

import java.util.Arrays;

public final class DeviceId implements Parcelable {
    public static final Parcelable.Creator<DeviceId> CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel parcel) {
            // The length comes first so the array can be sized to match what readByteArray
            // expects.
            int length = parcel.readInt();
            byte[] bytes = new byte[length];
            parcel.readByteArray(bytes);
            return new DeviceId(bytes, length);
        }

        public final Object[] newArray(int size) {
            return new DeviceId[size];
        }
    };
    public final byte[] bytes;

    /**
     * Throws IllegalArgumentException when length is under 6. Only the first length bytes of
     * source are copied, so source may be longer, but a shorter source makes arraycopy throw. The
     * copy keeps later changes to source from reaching this id.
     */
    public DeviceId(byte[] source, int length) {
        Preconditions.checkArgument(length >= 6, "Device ID must be at least 6 bytes long");
        this.bytes = new byte[length];
        System.arraycopy(source, 0, this.bytes, 0, length);
    }

    public final String toHexString() {
        StringBuffer buffer = new StringBuffer();
        // Each byte prints as two lowercase hex digits, with negative bytes shown as their
        // unsigned value, so {0x0a, (byte) 0xff, 0, 0, 0, 1} gives 0aff00000001.
        buffer.append(String.format("%02x", this.bytes[0]));

        for(int i = 1; i < this.bytes.length; ++i) {
            buffer.append(String.format("%02x", this.bytes[i]));
        }

        return buffer.toString();
    }

    public final boolean equals(Object o) {
        boolean result = true;
        if(this == o) {
            result = true;
        } else if(o == null || this.getClass() != o.getClass()) {
            result = false;
        } else {
            DeviceId other = (DeviceId)o;
            if(!Arrays.equals(this.bytes, other.bytes)) {
                result = false;
            }
        }

        return result;
    }

    public final int hashCode() {
        return Arrays.hashCode(this.bytes);
    }

    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append('[');
        buffer.append(String.format("%02x", this.bytes[0]));

        for(int i = 1; i < this.bytes.length; ++i) {
            buffer.append(String.format("%02x", this.bytes[i]));
        }

        buffer.append(']');
        return buffer.toString();
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.bytes.length);
        parcel.writeByteArray(this.bytes);
    }

    public final int describeContents() {
        return 0;
    }
}
