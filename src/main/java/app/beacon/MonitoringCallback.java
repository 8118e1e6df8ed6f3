/*
 * Records which BeaconScanCallback created it and the sighting timestamp of the Eddystone EID
 * packet it was built for; it declares no methods.
 */
package app.beacon;

import app.beacon2.BeaconScanner;

public final class MonitoringCallback implements BeaconScanner.ScanCallback {
  public final long timeout;
  public final BeaconScanCallback owner;

  public MonitoringCallback(BeaconScanCallback beaconScanCallback, long l) {
    this.owner = beaconScanCallback;
    this.timeout = l;
  }
}
