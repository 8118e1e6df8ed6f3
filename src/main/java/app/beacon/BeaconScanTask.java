/*
 * A Runnable that BeaconScanCallback posts when batch ends stall; running it calls restart() on
 * the service's M.
 */
package app.beacon;

import com.estimote.sdk.service.BeaconService;

public final class BeaconScanTask implements Runnable {
  public final BeaconService service;

  public BeaconScanTask(BeaconService beaconService) {
    this.service = beaconService;
  }

  @Override
  public final void run() {
    service.M.restart();
  }
}
