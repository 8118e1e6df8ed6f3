/*
 * Adds a connected flag and a last sighting time to a scan target; lastSeenMillis stays -1 until a
 * sighting is recorded.
 */
package app.beacon2;

import android.os.Messenger;

import app.callara.ManufacturerFilter;

public final class TrackedDevice extends ScanTarget {
    public boolean connected;
    public long lastSeenMillis = -1;

    public TrackedDevice(ManufacturerFilter identifier, Messenger messenger) {
        super(identifier, messenger);
    }
}
