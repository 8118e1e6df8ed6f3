/*
 * Parcelable amount of time in a given TimeUnit. It is written as the unit's ordinal followed by
 * the amount and read back in the same order.
 */
package app.beacon3;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

public final class Duration implements Parcelable {

    public final long amount;
    public final TimeUnit unit;

    public Duration(long amount, TimeUnit unit) {
        this.unit = unit;
        this.amount = amount;
    }

    @Override
    public String toString() {
        // For example, Duration(5, SECONDS) prints as "5 SECONDS".
        return String.format("%d %s", amount, unit.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel; Duration(5, SECONDS) writes 3, the ordinal
        // of SECONDS, and then 5L.
        dest.writeInt(unit.ordinal());
        dest.writeLong(amount);
    }

    public static final Creator<Duration> CREATOR = new Creator<Duration>() {
        @Override
        public Duration createFromParcel(Parcel source) {
            // The stored ordinal indexes TimeUnit.values(), so a value outside 0 to 6 throws
            // ArrayIndexOutOfBoundsException.
            final TimeUnit unit = TimeUnit.values()[source.readInt()];
            final long amount = source.readLong();
            return new Duration(amount, unit);
        }

        @Override
        public Duration[] newArray(int size) {
            return new Duration[size];
        }
    };
}
