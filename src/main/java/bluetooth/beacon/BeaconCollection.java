/*
 * Holds a raw set of beacons and a comparator that sorts BeaconResult objects by signal strength.
 */
package bluetooth.beacon;

import eddystone.BeaconResult;

import java.util.Comparator;
import java.util.HashSet;

public final class BeaconCollection {
  public HashSet beacons = new HashSet();
  // Orders beacons from the highest to the lowest value.
  public static final Comparator RSSI_COMPARATOR = new Comparator<BeaconResult>() {
    @Override
    public int compare(BeaconResult beacon1, BeaconResult beacon2) {
      // With rssi -50 and -70, -50 comes first, so the strongest signal leads.
      if (beacon2.rssi < beacon1.rssi) {
        return -1;
      }
      if (beacon2.rssi == beacon1.rssi) {
        return 0;
      }
      return 1;
    }
  };
}
