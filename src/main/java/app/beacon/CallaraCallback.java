package app.beacon;

import app.api.request.PlanMappings;
import app.callara.Callara;
import frames.FrameType;
import app.beacon2.CallaraScanner;
import scan.DeviceCache;

public final class CallaraCallback implements CallaraScanner.CallaraListener {
  public final long timeout;
  public final BeaconScanCallback owner;

  public CallaraCallback(BeaconScanCallback beaconScanCallback, long l) {
    this.owner = beaconScanCallback;
    this.timeout = l;
  }

  /**
   * Runs once the callara is resolved; it caches the callara under a key built from "CALLARA",
   * "-" and its identifier, stamped with the sighting time.
   */
  public final void onCallaraFound(Callara callara) {
    DeviceCache deviceCache = owner.service.n;
    long l = this.timeout;
    DeviceCache.putEntry(deviceCache.uidEntries, PlanMappings.newBuilderWith("CALLARA", "-").append(callara.identifier).toString(), callara, FrameType.CALLARA, l);
  }
}
