/*
 * Client state for an already connected client. Calls run directly against the matching client,
 * while connect, begin and the connection callbacks do nothing. Suspension and disconnect reset
 * the state machine, and a lost remote process queues a ConnectionLostTask.
 */
package api.state;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import result.ApiResult;
import services.ConnectionStatus;
import support.Checks;

public final class DirectConnection implements ApiClientState {
    public final ClientStateMachine manager;

    public DirectConnection(final ClientStateMachine manager) {
        this.manager = manager;
    }

    @Override
    public final void onConnected(Bundle bundle) {}

    @Override
    public final void onConnectionFailed(ConnectionStatus result, com.google.android.gms.common.api.a_2<?> parentOwner, boolean competitive) {}

    @Override
    public final void begin() {}

    @Override
    public final void onConnectionSuspended(int cause) {
        // The reset happens before the callbacks are told about the suspension.
        manager.reset();
        manager.callbacks.onConnectionSuspended(cause, false);
    }

    @Override
    public final boolean disconnect() {
        // getClass fails with a NullPointerException if the client is null, before the reset runs.
        manager.client.getClass();
        manager.reset();
        return true;
    }

    @Override
    public final <A, T extends com.google.android.gms.common.api.internal.a_2<? extends ApiResult, A>> T execute(T callback) {
        try {
            PendingResultRegistry queue = manager.client.pendingResults;
            // The call is registered with the pending results and given the release listener
            // before it runs.
            queue.results.add(callback);
            callback.n.set(queue.releaseListener);
            ApiClientImpl owner = manager.client;
            com.google.android.gms.common.api.a_2.f clientKey = callback.s;
            // The client is found by the call's key; a missing one throws with "Appropriate Api
            // was not requested.".
            com.google.android.gms.common.api.a_2.e_2 client = (com.google.android.gms.common.api.a_2.e_2) owner.clients.get(clientKey);
            Checks.checkNotNull(client, "Appropriate Api was not requested.");
            // The call runs when client.a() is true or no failed connection is recorded for its
            // key; otherwise it fails at once with status 17.
            if (client.a() || !manager.failedConnections.containsKey(callback.s)) {
                try {
                    callback.i(client);
                } catch (DeadObjectException e) {
                    callback.j(new Status(8, null, e.getLocalizedMessage()));
                    // After failing the call with status 8, the exception is rethrown so the outer
                    // catch can queue a ConnectionLostTask.
                    throw e;
                } catch (RemoteException ex) {
                    // Other remote errors only fail the call with status 8 and are not rethrown.
                    callback.j(new Status(8, null, ex.getLocalizedMessage()));
                }
            } else {
                callback.j(new Status(17, null, null));
            }
        } catch (DeadObjectException e) {
            manager.enqueue(new ConnectionLostTask(this, this));
        }
        // The same callback object is returned on every path, whether it ran or failed.
        return callback;
    }

    @Override
    public final void connect() {}
}
