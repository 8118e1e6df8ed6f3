/*
 * Receives service binding reports for one API on behalf of a ConnectingState. It records failures
 * and finishes connecting once the state reports completion, all under the state's lock.
 */
package api.state;

import android.os.Looper;

import services.ConnectionStatus;
import support.BaseClient;
import support.Checks;

import java.lang.ref.WeakReference;

public final class ConnectionCallbacks implements BaseClient.ConnectionReportCallbacks {

    public final boolean autoManage;
    public final com.google.android.gms.common.api.a_2<?> api;
    /**
     * A weak reference, so this callback does not keep the connecting state alive; a collected
     * state makes reports no-ops.
     */
    public final WeakReference<ConnectingState> ownerRef;

    public ConnectionCallbacks(ConnectingState manager, com.google.android.gms.common.api.a_2<?> api, boolean autoManage) {
        ownerRef = new WeakReference<>(manager);
        this.api = api;
        this.autoManage = autoManage;
    }

    @Override
    public final void onReportServiceBinding(ConnectionStatus connectionResult) {
        ConnectingState manager = ownerRef.get();
        if (manager == null) { // The manager is gone; nothing to do.
            return;
        }
        // Reports must arrive on the looper of the holder's client.
        Checks.checkState(Looper.myLooper() == manager.holder.client.looper, "onReportServiceBinding must be called on the GoogleApiClient handler thread");
        // The lock keeps the step check, the failure record and the completion check together as
        // one unit with respect to other holders of the lock.
        manager.lock.lock();
        try {
            // Reports that arrive after the state has left step 0 are ignored.
            if (!manager.isInStep(0)) {
                return;
            }
            if (!connectionResult.isSuccess()) {
                manager.recordFailure(connectionResult, api, autoManage);
            }
            // Successful reports skip the recording but may still complete the connection.
            if (manager.isComplete()) {
                manager.finishConnecting();
            }
        }
        finally {
            manager.lock.unlock();
        }
    }
}
