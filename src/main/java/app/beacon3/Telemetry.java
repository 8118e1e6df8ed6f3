/*
 * Mutable record of one beacon telemetry reading, with a Parcelable form. Only timestamp, rssi,
 * flags, deviceId, temperature, ambientLight, both vectors, batteryVoltage and batteryPercentage
 * go into the parcel. Humidity, the three durations, gpio and motionState are not written and come
 * back as their defaults, null or zero, after a round trip.
 */
package app.beacon3;

import android.os.Parcel;
import android.os.Parcelable;

import app.callara.DeviceId;

import java.util.Arrays;
import java.util.Date;

public final class Telemetry implements Parcelable {

    public DeviceId deviceId;
    public Date timestamp;
    public int rssi; // Bluetooth RSSI.
    public Double temperature;
    public Double humidity;
    public Double ambientLight;
    public Vector3 accelerometer;
    public Vector3 magnetometer;
    public int batteryVoltage;
    public Integer batteryPercentage;
    /**
     * This field is parcelled but not printed by toString; humidity is not printed either.
     */
    public int flags;
    public Duration motionDuration;
    public Duration previousMotionDuration;
    public Duration uptime;
    public boolean[] gpio;
    public Boolean motionState;

    public Telemetry() {}

    @Override
    public String toString() {
        return "EstimoteTelemetry{" +
                "deviceId='" + deviceId + '\'' +
                ", timestamp=" + timestamp +
                ", rssi=" + rssi +
                ", temperature=" + temperature +
                ", ambientLight=" + ambientLight +
                ", accelerometer=" + accelerometer +
                ", magnetometer=" + magnetometer +
                ", batteryVoltage=" + batteryVoltage +
                ", batteryPercentage=" + batteryPercentage +
                ", motionDuration=" + motionDuration +
                ", previousMotionDuration=" + previousMotionDuration +
                ", uptime=" + uptime +
                ", GPIO=" + Arrays.toString(gpio) +
                ", motionState=" + motionState +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stored as epoch milliseconds, so timestamp must be non-null before writing.
        dest.writeLong(timestamp.getTime());
        dest.writeInt(rssi);
        dest.writeInt(this.flags);
        dest.writeParcelable(deviceId, 0);
        // writeDouble unboxes the Double, so temperature and ambientLight must be non-null before
        // writing.
        dest.writeDouble(temperature);
        dest.writeDouble(ambientLight);

        // Written with flags 0, and read back with the Vector3 class loader.
        dest.writeParcelable(accelerometer, 0);
        dest.writeParcelable(magnetometer,0);

        dest.writeInt(batteryVoltage);
        // Unboxed as well, so batteryPercentage must be non-null.
        dest.writeInt(batteryPercentage);
    }

    public static final Creator<Telemetry> CREATOR = new Creator<Telemetry>() {
        @Override
        public Telemetry createFromParcel(Parcel parcel) {
            Telemetry telemetry = new Telemetry();

            // The reads follow the exact order of writeToParcel, so reordering or adding a field
            // must change both methods together.
            telemetry.timestamp = new Date(parcel.readLong());
            telemetry.rssi = parcel.readInt();
            telemetry.flags = parcel.readInt();
            telemetry.deviceId = parcel.readParcelable(DeviceId.class.getClassLoader());
            telemetry.temperature = parcel.readDouble();
            telemetry.ambientLight = parcel.readDouble();
            telemetry.accelerometer = parcel.readParcelable(Vector3.class.getClassLoader());
            telemetry.magnetometer = parcel.readParcelable(Vector3.class.getClassLoader());
            telemetry.batteryVoltage = parcel.readInt();
            // Always boxed back into a non-null Integer.
            telemetry.batteryPercentage = parcel.readInt();

            return telemetry;
        }

        @Override
        public Telemetry[] newArray(int size) {
            return new Telemetry[size];
        }
    };
}
