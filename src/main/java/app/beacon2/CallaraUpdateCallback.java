package app.beacon2;

import app.beacon.CallaraCallback;
import cache.LoadingCache;
import device.NearableColor;
import device.NearableConfig;
import device.NearableType;
import app.callara.Callara;

/**
 * Copies color and type from a loaded config onto the callara, then reports it. A null config
 * sets both to UNKNOWN, but the callara is still reported.
 */
public final class CallaraUpdateCallback implements LoadingCache.Callback2 {
    public final Callara callara;
    public final CallaraScanner.CallaraListener callback;

    public CallaraUpdateCallback(Callara callara, CallaraCallback callback) {
        this.callara = callara;
        this.callback = callback;
    }

    @Override
    public final void deliver(Object o) {
        NearableConfig config = (NearableConfig) o;
        if (config != null) {
            // Fields are set before the callback, so the listener sees the updated values.
            callara.color = config.color;
            callara.type = config.type;
            ((CallaraCallback) callback).onCallaraFound(callara);
            return;
        }
        callara.color = NearableColor.UNKNOWN;
        callara.type = NearableType.UNKNOWN;
        ((CallaraCallback) callback).onCallaraFound(callara);
    }
}
