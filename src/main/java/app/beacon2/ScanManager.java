/*
 * Keeps two sets of monitored filters, trackedDevices and scanTargets, and matches beacon
 * sightings against the tracked set. collectNewDevices refreshes each matched device's beacon list
 * and last-seen time, and returns the devices it newly marks connected. hasRecentSighting checks
 * whether any tracked device was seen within the current period. notifyListener reports every
 * filter from both sets. Because ScanTarget equality depends only on the filter, each set holds at
 * most one entry per filter.
 */
package app.beacon2;

import app.callara.Beacon;
import app.callara.BeaconParser;
import app.callara.ManufacturerFilter;
import scan.ScanPeriods;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public final class ScanManager {
    public static final long SCAN_PERIOD_MS = TimeUnit.SECONDS.toMillis(20L);
    public ScanPeriods rangeTracker;
    public final HashSet<TrackedDevice> trackedDevices;
    public long currentPeriod = SCAN_PERIOD_MS;
    public final HashSet<ScanTarget> scanTargets;
    public Listener listener;

    public interface Listener {
        void onDevicesChanged(ArrayList<ManufacturerFilter> identifiers);
    }

    public ScanManager() {
        this.rangeTracker = new ScanPeriods(this.currentPeriod, 30000L);
        this.scanTargets = new HashSet<>();
        this.trackedDevices = new HashSet<>();
    }

    public final ArrayList<TrackedDevice> findMatchingDevices(Beacon beacon, boolean shouldSeekCurrentTarget) {
        ArrayList<TrackedDevice> result = new ArrayList<>();
        Iterator<TrackedDevice> it = this.trackedDevices.iterator();
        while (it.hasNext()) {
            TrackedDevice scanTarget = it.next();
            // A device matches when its filter accepts the beacon, as decided by
            // BeaconParser.matchesFilter.
            if (BeaconParser.matchesFilter(beacon, scanTarget.identifier)) {
                // x ^ false equals x, so matches are collected only when shouldSeekCurrentTarget
                // is false; when it is true, the returned list is empty.
                if (!(shouldSeekCurrentTarget ^ false)) {
                    result.add(scanTarget);
                }
            }
        }
        return result;
    }

    /**
     * Builds a new list on each call, with tracked filters first and then scan targets; nothing
     * happens when no listener is set.
     */
    public final void notifyListener() {
        if (this.listener != null) {
            ArrayList<ManufacturerFilter> identifiers = new ArrayList<>();
            for (TrackedDevice device : this.trackedDevices) {
                identifiers.add(device.identifier);
            }
            for (ScanTarget scanTarget : this.scanTargets) {
                identifiers.add(scanTarget.identifier);
            }
            this.listener.onDevicesChanged(identifiers);
        }
    }

    // returns the tracked devices seen for the first time
    public final ArrayList<TrackedDevice> collectNewDevices(Collection<Beacon> devices, Collection<Beacon> nearbyOnly, long presenceTimestamp) {
        ArrayList<TrackedDevice> connectedDevices = new ArrayList<>();
        for (Beacon device : devices) {
            for (TrackedDevice tracked : findMatchingDevices(device, false)) {
                // Each matched device's list is rebuilt from the whole collection, so it ends up
                // holding every beacon that passes its filter, not just this one.
                tracked.filterDevices(devices);
                tracked.lastSeenMillis = presenceTimestamp;
                boolean justConnected;
                // Only the first match flips connected to true, so a device matched by several
                // beacons is returned once, and an already connected device is updated but not
                // returned.
                if (!tracked.connected) {
                    tracked.connected = true;
                    justConnected = true;
                } else {
                    justConnected = false;
                }
                if (justConnected) {
                    connectedDevices.add(tracked);
                }
            }
        }
        for (Beacon nearby : nearbyOnly) {
            for (TrackedDevice tracked : findMatchingDevices(nearby, true)) {
                tracked.filterDevices(nearbyOnly);
                tracked.lastSeenMillis = presenceTimestamp;
                boolean justConnected;
                if (!tracked.connected) {
                    tracked.connected = true;
                    justConnected = true;
                } else {
                    justConnected = false;
                }
                if (justConnected) {
                    connectedDevices.add(tracked);
                }
            }
        }
        return connectedDevices;
    }

    public final boolean hasRecentSighting(long timestamp) {
        // The window is the larger of the two periods, and -1 marks a device never seen. Example:
        // with a window of 30000, lastSeen 100000 and timestamp 125000 give 25000 < 30000, so
        // true; timestamp 130000 gives false.
        long lastPeriod = Math.max(this.currentPeriod, this.rangeTracker.periodMillis);
        Iterator<TrackedDevice> it = this.trackedDevices.iterator();
        while (it.hasNext()) {
            TrackedDevice device = it.next();
            boolean hasRecentSighting = device.lastSeenMillis != -1 && timestamp - device.lastSeenMillis < lastPeriod;
            if (hasRecentSighting) {
                return true;
            }
        }
        return false;
    }
}
