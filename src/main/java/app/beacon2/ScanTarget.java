/*
 * Pairs a manufacturer filter with a Messenger and keeps the beacons that last matched that
 * filter. filterDevices replaces that list from a new collection. ORDER_BY_DISTANCE sorts beacons
 * by ascending BeaconParser.computeDistance. Equality and hash use only the filter.
 */
package app.beacon2;

import android.os.Messenger;

import app.callara.Beacon;
import app.callara.BeaconParser;
import app.callara.ManufacturerFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

public class ScanTarget {
    public final Messenger messenger;
    public final ManufacturerFilter identifier;
    public final ArrayList<Beacon> devices;
    public static final Comparator<Beacon> ORDER_BY_DISTANCE = new Comparator<Beacon>() {
        @Override
        public final int compare(Beacon b1, Beacon b2) {
            return Double.compare(BeaconParser.computeDistance(b1), BeaconParser.computeDistance(b2));
        }
    };

    public ScanTarget(ManufacturerFilter identifier, Messenger messenger) {
        this.identifier = identifier;
        this.messenger = messenger;
        this.devices = new ArrayList<>();
    }

    public final void filterDevices(Collection<Beacon> beacons) {
        // Clearing first means beacons from earlier calls never survive, and an empty input leaves
        // the list empty.
        this.devices.clear();
        for (Beacon beacon : beacons) {
            if (BeaconParser.matchesFilter(beacon, this.identifier)) {
                this.devices.add(beacon);
            }
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because the classes are compared, a TrackedDevice never equals a plain ScanTarget that
        // has the same filter.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ScanTarget other = (ScanTarget) o;
        if (this.identifier != null) {
            return this.identifier.equals(other.identifier);
        }
        return other.identifier == null;
    }

    @Override
    public final int hashCode() {
        return this.identifier != null ? this.identifier.hashCode() : 0;
    }
}
