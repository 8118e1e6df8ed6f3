/*
 * Holds a loading cache from Callara to NearableConfig. Its loader calls SdkGuard.check and then
 * throws a NullPointerException, so it never completes a load.
 */
package app.beacon2;

import cache.LoadCompletion;
import cache.LoadingCache;
import device.NearableConfig;
import app.callara.Callara;
import sdk.SdkGuard;

public final class CallaraScanner {
    public final LoadingCache<Callara, NearableConfig> scanCallbacks = new LoadingCache<>(new LoadingCache.Loader<Callara, NearableConfig>() {
        @Override
        public final void load(Callara key, LoadCompletion completion) {
            SdkGuard.check();
            throw null;
        }
    });

    public interface CallaraListener {

    }
}
