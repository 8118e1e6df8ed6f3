// Stand-in for the Estimote SDK's Region (com.estimote:sdk, not served here): a named set of
// beacons to monitor or range. A null uuid, major or minor matches any value, so a region with
// only a uuid covers every beacon of that uuid. Sent to the beacon service inside Messages, hence
// Parcelable.
package com.estimote.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;
import java.util.UUID;

public class Region implements Parcelable {
    public final String identifier;
    public final UUID uuid;
    public final Integer major;
    public final Integer minor;

    public Region(String identifier, UUID uuid, Integer major, Integer minor) {
        this.identifier = identifier;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Region)) {
            return false;
        }
        Region other = (Region) o;
        return Objects.equals(identifier, other.identifier) && Objects.equals(uuid, other.uuid)
                && Objects.equals(major, other.major) && Objects.equals(minor, other.minor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier, uuid, major, minor);
    }

    @Override
    public String toString() {
        return "Region[identifier=" + identifier + ", uuid=" + uuid + ", major=" + major + ", minor=" + minor + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(identifier);
        out.writeString(uuid == null ? null : uuid.toString());
        out.writeValue(major);
        out.writeValue(minor);
    }

    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            String identifier = in.readString();
            String uuid = in.readString();
            Integer major = (Integer) in.readValue(Integer.class.getClassLoader());
            Integer minor = (Integer) in.readValue(Integer.class.getClassLoader());
            return new Region(identifier, uuid == null ? null : UUID.fromString(uuid), major, minor);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
