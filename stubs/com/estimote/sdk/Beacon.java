// Stand-in for the Estimote SDK's Beacon (com.estimote:sdk, not served here): one iBeacon
// sighting as handed to ranging listeners: its proximity UUID, major and minor, the measured
// power it advertises (the RSSI expected at 1 m) and the RSSI it was received with.
package com.estimote.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class Beacon implements Parcelable {
    public final UUID proximityUuid;
    public final int major;
    public final int minor;
    public final int measuredPower;
    public final int rssi;

    public Beacon(UUID proximityUuid, int major, int minor, int measuredPower, int rssi) {
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "Beacon[proximityUuid=" + proximityUuid + ", major=" + major + ", minor=" + minor
                + ", measuredPower=" + measuredPower + ", rssi=" + rssi + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(proximityUuid.toString());
        out.writeInt(major);
        out.writeInt(minor);
        out.writeInt(measuredPower);
        out.writeInt(rssi);
    }

    public static final Parcelable.Creator<Beacon> CREATOR = new Parcelable.Creator<Beacon>() {
        @Override
        public Beacon createFromParcel(Parcel in) {
            return new Beacon(UUID.fromString(in.readString()), in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };
}
