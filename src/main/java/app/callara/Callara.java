/*
 * Holds one device's readings and carries them between Android components through Parcelable. The
 * field constructor stores the raw readings and derives orientation from the acceleration axes.
 * The Parcel constructor and writeToParcel must read and write the fields in exactly the same
 * order, storing ints with 0 as -1 and enum fields as ordinals. toString renders every field as
 * text, and equals and hashCode rest on identifier alone.
 */
package app.callara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.activity.o_2;


import app.api.request.MallUtils;

import app.api.request.PlanMappings;

import app.model.CallaraColor;
import app.model.CallaraPower;
import app.model.CallaraType;

/**
 * Snapshot of one callara's readings. Equality and hash code use only the identifier.
 */
public final class Callara implements Parcelable {
    /**
     * Parcel rebuilds instances through this creator, which hands off to the Parcel constructor,
     * so that constructor's read order is the wire format.
     */
    public static final Parcelable.Creator<Callara> CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new Callara(parcel);
        }

        public final Object[] newArray(int size) {
            return new Callara[size];
        }
    };
    public final String identifier;
    public final String hardwareVersion;
    public final String firmwareVersion;
    public final String bootloaderVersion;
    /**
     * firmwareState, orientation and batteryLevel treat 0 as unset: writeToParcel turns 0 into -1
     * and any other value v into v - 1.
     */
    public final int firmwareState;
    public final double temperature;
    public final int rssi;
    public final boolean isMoving;
    public final double xAcceleration;
    public final double yAcceleration;
    public final double zAcceleration;
    public final long currentMotionStateDuration;
    public final long lastMotionStateDuration;
    public final CallaraPower power;
    public final ManufacturerFilter region;
    /**
     * type and color are the only non-final fields. The field constructor never sets them, so they
     * stay null until a caller assigns them, while the Parcel constructor restores whatever was
     * written.
     */
    public CallaraType type;
    public CallaraColor color;
    public final int batteryLevel;
    /**
     * Derived in the field constructor rather than passed in, and restored as stored when read
     * from a parcel.
     */
    public final int orientation;

    public Callara(String identifier, ManufacturerFilter region, int firmwareState, String hardwareVersion, String firmwareVersion, String bootloaderVersion, double temperature, int rssi, boolean isMoving, double xAcceleration, double yAcceleration, double zAcceleration, long currentMotionStateDuration, long lastMotionStateDuration, int batteryLevel, CallaraPower power) {
        this.identifier = identifier;
        this.region = region;
        this.firmwareState = firmwareState;
        this.hardwareVersion = hardwareVersion;
        this.firmwareVersion = firmwareVersion;
        this.bootloaderVersion = bootloaderVersion;
        this.temperature = temperature;
        this.rssi = rssi;
        this.isMoving = isMoving;
        this.xAcceleration = xAcceleration;
        this.yAcceleration = yAcceleration;
        this.zAcceleration = zAcceleration;
        this.currentMotionStateDuration = currentMotionStateDuration;
        this.lastMotionStateDuration = lastMotionStateDuration;
        this.batteryLevel = batteryLevel;
        // A moving device keeps this default of 1 because the axis checks below are skipped.
        byte defaultOrientation = 1;
        byte orientationValue = defaultOrientation;
        // While stationary, the orientation follows the axis with a strong acceleration reading
        if(!isMoving) {
            // Checks run z, then x, then y, and the first match wins: with x = 900 and z = 900 the
            // result is 3, not 6. The x axis uses a lower cutoff of 700 against 800 for z and y.
            // For example, z = 500, x = -750 and y = 0 give 7, and all three within range give 1.
            if(zAcceleration > 800.0) {
                orientationValue = 3;
            } else if(zAcceleration < -800.0) {
                orientationValue = 2;
            } else if(xAcceleration > 700.0) {
                orientationValue = 6;
            } else if(xAcceleration < -700.0) {
                orientationValue = 7;
            } else if(yAcceleration > 800.0) {
                orientationValue = 4;
            } else if(yAcceleration < -800.0) {
                orientationValue = 5;
            } else {
                orientationValue = 1;
            }
        }

        this.orientation = orientationValue;
        this.power = power;
    }

    /**
     * When identifier is null, the result is false for any other object, even one whose identifier
     * is also null; only the same reference then counts as equal.
     */
    public final boolean equals(Object o) {
        boolean result = true;
        if(this == o) {
            result = true;
        } else if(o != null && this.getClass() == o.getClass()) {
            Callara other = (Callara)o;
            if(this.identifier == null || !this.identifier.equals(other.identifier)) {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Requires a non-null identifier; a null one makes this throw NullPointerException.
     */
    public final int hashCode() {
        return this.identifier.hashCode();
    }

    /**
     * Single quotes wrap the four string fields. firmwareState, orientation and batteryLevel are
     * passed through helper methods before they are appended, while power, region, type and color
     * use their own toString and print null when unset.
     */
    public final String toString() {
        StringBuilder builder = android.support.v4.media.b_2.j("Callara{identifier='");
        o_2.g(builder, this.identifier, '\'', ", hardwareVersion='");
        o_2.g(builder, this.hardwareVersion, '\'', ", firmwareVersion='");
        o_2.g(builder, this.firmwareVersion, '\'', ", bootloaderVersion='");
        o_2.g(builder, this.bootloaderVersion, '\'', ", firmwareState=");
        builder.append(PlanMappings.firmwareStageName(this.firmwareState));
        builder.append(", temperature=");
        builder.append(this.temperature);
        builder.append(", rssi=");
        builder.append(this.rssi);
        builder.append(", isMoving=");
        builder.append(this.isMoving);
        builder.append(", xAcceleration=");
        builder.append(this.xAcceleration);
        builder.append(", yAcceleration=");
        builder.append(this.yAcceleration);
        builder.append(", zAcceleration=");
        builder.append(this.zAcceleration);
        builder.append(", orientation=");
        builder.append(android.support.v4.media.b_2.p(this.orientation));
        builder.append(", currentMotionStateDuration=");
        builder.append(this.currentMotionStateDuration);
        builder.append(", lastMotionStateDuration=");
        builder.append(this.lastMotionStateDuration);
        builder.append(", batteryLevel=");
        builder.append(MallUtils.getPriorityName(this.batteryLevel));
        builder.append(", power=");
        builder.append(this.power);
        builder.append(", region=");
        builder.append(this.region);
        builder.append(", type=");
        builder.append(this.type);
        builder.append(", color=");
        builder.append(this.color);
        builder.append('}');
        return builder.toString();
    }

    // An index of -1 in the parcel marks an absent value
    public Callara(Parcel parcel) {
        this.identifier = parcel.readString();
        this.hardwareVersion = parcel.readString();
        this.firmwareVersion = parcel.readString();
        this.bootloaderVersion = parcel.readString();
        int index = parcel.readInt();
        int state;
        if(index == -1) {
            state = 0;
        } else {
            // The stored index is the state minus one, as written by writeToParcel, so adding one
            // gives the state back.
            state = index + 1;
        }

        this.firmwareState = state;
        this.temperature = parcel.readDouble();
        this.rssi = parcel.readInt();
        boolean moving;
        // Any nonzero byte reads as moving; writeToParcel only writes 0 or 1.
        if(parcel.readByte() != 0) {
            moving = true;
        } else {
            moving = false;
        }

        this.isMoving = moving;
        this.xAcceleration = parcel.readDouble();
        this.yAcceleration = parcel.readDouble();
        this.zAcceleration = parcel.readDouble();
        index = parcel.readInt();
        int orientationValue;
        if(index == -1) {
            orientationValue = 0;
        } else {
            // Same -1 and plus-one scheme as firmwareState. Orientation is taken from the parcel
            // as stored, not recomputed from the accelerations read just above.
            orientationValue = index + 1;
        }

        this.orientation = orientationValue;
        this.currentMotionStateDuration = parcel.readLong();
        this.lastMotionStateDuration = parcel.readLong();
        index = parcel.readInt();
        int battery;
        if(index == -1) {
            battery = 0;
        } else {
            battery = index + 1;
        }

        this.batteryLevel = battery;
        index = parcel.readInt();
        CallaraPower powerValue;
        if(index == -1) {
            powerValue = null;
        } else {
            // Enums travel as ordinals, so reordering CallaraPower, CallaraType or CallaraColor
            // constants changes how existing parcels decode. An index past the end throws
            // ArrayIndexOutOfBoundsException.
            powerValue = CallaraPower.values()[index];
        }

        this.power = powerValue;
        // Region is nested as its own Parcelable and loaded with ManufacturerFilter's class
        // loader; a null region written by writeParcelable reads back as null.
        this.region = (ManufacturerFilter)parcel.readParcelable(ManufacturerFilter.class.getClassLoader());
        index = parcel.readInt();
        CallaraType typeValue;
        if(index == -1) {
            typeValue = null;
        } else {
            typeValue = CallaraType.values()[index];
        }

        this.type = typeValue;
        index = parcel.readInt();
        CallaraColor colorValue;
        if(index == -1) {
            colorValue = null;
        } else {
            colorValue = CallaraColor.values()[index];
        }

        this.color = colorValue;
    }

    /**
     * 0 because no file descriptors are written.
     */
    public final int describeContents() {
        return 0;
    }

    /**
     * Write order mirrors the Parcel constructor field for field, so change both together. For
     * example, firmwareState 3 writes 2 and reads back as 3, while 0 writes -1 and reads back as
     * 0.
     */
    public final void writeToParcel(Parcel parcel, int flags) {
        int none = -1;
        parcel.writeString(this.identifier);
        parcel.writeString(this.hardwareVersion);
        parcel.writeString(this.firmwareVersion);
        parcel.writeString(this.bootloaderVersion);
        int value;
        if(this.firmwareState == 0) {
            value = -1;
        } else {
            value = this.firmwareState - 1;
        }

        parcel.writeInt(value);
        parcel.writeDouble(this.temperature);
        parcel.writeInt(this.rssi);
        byte movingFlag;
        if(this.isMoving) {
            movingFlag = 1;
        } else {
            movingFlag = 0;
        }

        parcel.writeByte(movingFlag);
        parcel.writeDouble(this.xAcceleration);
        parcel.writeDouble(this.yAcceleration);
        parcel.writeDouble(this.zAcceleration);
        if(this.orientation == 0) {
            value = -1;
        } else {
            value = this.orientation - 1;
        }

        parcel.writeInt(value);
        parcel.writeLong(this.currentMotionStateDuration);
        parcel.writeLong(this.lastMotionStateDuration);
        if(this.batteryLevel == 0) {
            value = -1;
        } else {
            value = this.batteryLevel - 1;
        }

        parcel.writeInt(value);
        // Enums are written as their ordinal, or -1 for null, to match the values()[index] lookups
        // on read.
        if(this.power == null) {
            value = -1;
        } else {
            value = this.power.ordinal();
        }

        parcel.writeInt(value);
        parcel.writeParcelable(this.region, 0);
        if(this.type == null) {
            value = -1;
        } else {
            value = this.type.ordinal();
        }

        parcel.writeInt(value);
        // Color is the last value in the parcel, and -1 again marks null.
        if(this.color == null) {
            flags = none;
        } else {
            flags = this.color.ordinal();
        }

        parcel.writeInt(flags);
    }
}
