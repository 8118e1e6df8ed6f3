/*
 * Mutable three-component double vector, parcelled as x, y and z in that order.
 */
package app.beacon3;

import android.os.Parcel;
import android.os.Parcelable;

public final class Vector3 implements Parcelable {

    public double x, y, z;

    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3() {}

    @Override
    public String toString() {
        // Two decimals in the default locale, so (1.5, 0, -2) prints "(1.50,0.00,-2.00)".
        return String.format("(%.2f,%.2f,%.2f)", x, y, z);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(x);
        dest.writeDouble(y);
        dest.writeDouble(z);
    }

    public static final Creator<Vector3> CREATOR = new Creator<Vector3>() {
        @Override
        public Vector3 createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the three reads fill x, y and z in the
            // order they were written.
            return new Vector3(source.readDouble(), source.readDouble(), source.readDouble());
        }

        @Override
        public Vector3[] newArray(int size) {
            return new Vector3[size];
        }
    };
}
