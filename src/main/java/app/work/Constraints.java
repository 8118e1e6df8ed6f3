/*
 * Holds a set of conditions: network type, device idle, charging, battery and storage levels,
 * delay, deadline and content URI triggers. WorkRequest's build checks read some of them.
 * Instances compare by value, so two separately built Constraints with the same settings are equal
 * and share a hash code.
 */
package app.work;

import androidx.work.NetworkType;

public final class Constraints {

    /**
     * Built from a fresh Builder: all flags false, network NOT_REQUIRED, delay and deadline -1,
     * and the builder's empty trigger set.
     */
    public static final Constraints DEFAULT = new Constraints(new Builder());

    public ContentUriTriggers contentUriTriggers;
    public boolean deviceIdle;
    public boolean charging;
    /**
     * -1 is what every constructor here leaves in this field and in deadlineMillis.
     */
    public long delayMillis;
    public long deadlineMillis;
    public NetworkType networkType;
    public boolean batteryNotLow, storageNotLow;

    public Constraints() {
        networkType = NetworkType.NOT_REQUIRED;
        delayMillis = -1;
        deadlineMillis = -1;
        contentUriTriggers = new ContentUriTriggers();
    }

    /**
     * Only contentUriTriggers is taken from the builder, and by reference, so later changes to the
     * builder's triggers show in this instance.
     */
    public Constraints(Builder builder) {
        networkType = NetworkType.NOT_REQUIRED;
        delayMillis = -1;
        deadlineMillis = -1;
        contentUriTriggers = new ContentUriTriggers();

        batteryNotLow = false;
        charging = false;
        this.networkType = networkType;
        this.deviceIdle = false;
        this.storageNotLow = false;
        this.contentUriTriggers = builder.contentUriTriggers;

        delayMillis = -1;
        deadlineMillis = -1;
    }

    /**
     * Takes every field of other except delayMillis and deadlineMillis, which stay -1. The trigger
     * set is shared, not copied.
     */
    public Constraints(Constraints other) {
        networkType = NetworkType.NOT_REQUIRED;
        delayMillis = -1;
        deadlineMillis = -1;
        contentUriTriggers = new ContentUriTriggers();

        batteryNotLow = other.batteryNotLow;
        charging = other.charging;
        networkType = other.networkType;
        deviceIdle = other.deviceIdle;
        storageNotLow = other.storageNotLow;
        contentUriTriggers = other.contentUriTriggers;
    }

    public static final class Builder {

        public ContentUriTriggers contentUriTriggers = new ContentUriTriggers();

    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Constraints that = (Constraints) o;

        if (batteryNotLow != that.batteryNotLow) return false;
        if (charging != that.charging) return false;
        if (deviceIdle != that.deviceIdle) return false;
        if (storageNotLow != that.storageNotLow) return false;
        // Primitive and enum fields compare with !=; the trigger set is compared last, by value.
        if (delayMillis != that.delayMillis) return false;
        if (deadlineMillis != that.deadlineMillis) return false;
        if (networkType != that.networkType) return false;
        return contentUriTriggers.equals(that.contentUriTriggers);
    }

    @Override
    public final int hashCode() {
        int result = networkType.hashCode();
        result = 31 * result + (batteryNotLow ? 1 : 0);
        result = 31 * result + (charging ? 1 : 0);
        result = 31 * result + (deviceIdle ? 1 : 0);
        result = 31 * result + (storageNotLow ? 1 : 0);

        // Each long is folded to an int by XORing its two halves. For -1 the fold gives
        // 0xFFFFFFFF00000000, whose low 32 bits, and so its int value, are 0.
        result = 31 * result + (int) (delayMillis ^ (delayMillis >>> 32));
        result = 31 * result + (int) (deadlineMillis ^ (deadlineMillis >>> 32));
        result = 31 * result + contentUriTriggers.hashCode();
        return result;
    }
}
