/*
 * Receives a loaded BeaconResult from the loading cache and forwards it, together with the scan
 * callback's timeout, to the owning service's result handler. Null results are dropped without any
 * call.
 */
package app.beacon2;

import beacon.BeaconLeScanCallback;
import bluetooth.beacon.BeaconIdentity;
import cache.LoadingCache;
import result.BeaconResult;

public final class ResultCallback implements LoadingCache.Callback2 {
    public final BeaconScanner.ScanCallback callback;

    public ResultCallback(BeaconLeScanCallback beaconLeScanCallback, BeaconIdentity identity) {
        this.callback = beaconLeScanCallback;
    }

    @Override
    public final void deliver(Object o) {
        BeaconResult result = (BeaconResult) o;
        if (result != null) {
            BeaconLeScanCallback beaconLeScanCallback = (BeaconLeScanCallback) this.callback;
            beaconLeScanCallback.owner.service.resultHandler.onBeaconResult(result, beaconLeScanCallback.timeout);
        }
    }
}
