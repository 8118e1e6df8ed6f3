/*
 * Holds a loading cache keyed by beacon identity. Its loader reports that the SDK is not
 * initialized and then throws, so any load through serviceProxy ends in an exception.
 */
package app.beacon2;

import bluetooth.beacon.BeaconIdentity;
import cache.LoadCompletion;
import cache.LoadingCache;
import result.BeaconResult;
import util.DateFormatter;

public final class BeaconScanner {
    public final LoadingCache<BeaconIdentity, BeaconResult> serviceProxy = new LoadingCache<>(new UninitializedSdkHandler());

    public static final class UninitializedSdkHandler implements LoadingCache.Loader<BeaconIdentity, BeaconResult> {
        @Override
        public final void load(BeaconIdentity key, LoadCompletion completion) {
            DateFormatter.reportError(null, "You need to initialize SDK first. EstimoteSDK.initialize(applicationContext, appId, appToken)");
            // throw null raises a NullPointerException, so the completion is never called.
            throw null;
        }
    }

    public interface ScanCallback {

    }
}
