/*
 * Runnable that finishes one client's binding on the ApiManager handler. It fails the client
 * manager on an unsuccessful status. On success it either sends the stored session and scopes to
 * the client or asks it for its own scopes.
 */
package api.state;

import android.util.Log;

import services.ConnectionStatus;

/**
 * Posted to the handler of {@link ApiManager}; resolves the tracked client
 * with the given {@link ConnectionStatus}.
 */
public final class ResultDeliverer implements Runnable {
    public final ClientConnectionTracker manager;
    public final ConnectionStatus result;

    public ResultDeliverer(ClientConnectionTracker manager, ConnectionStatus result) {
        this.manager = manager;
        this.result = result;
    }

    @Override
    public void run() {
        // A client manager that has been removed means the result is dropped.
        BaseActivity2 owner = (BaseActivity2) manager.owner.clientManagers.get(manager.key);
        if (owner == null) {
            return;
        }
        if (result.isSuccess()) {
            // Because this is set first, the following condition depends only on whether
            // sessionInfo has been set.
            manager.connecting = true;

            // When u() is true, o is called only if session info is already stored; otherwise
            // nothing happens now.
            if (manager.client.u()) {
                if (manager.connecting && manager.sessionInfo != null) {
                    manager.client.o(manager.sessionInfo, manager.scopes);
                }
                return;
            }

            try {
                // Otherwise o gets a null session and the scopes from the client's own e().
                manager.client.o(null, manager.client.e());
            }
            catch (SecurityException e) {
                Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                manager.client.f("Failed to get service from broker.");
                // A SecurityException fails the manager with status 10 after logging and reporting
                // through f.
                owner.onConnectionFailed(new ConnectionStatus(10), null);
            }
        }
        else {
            owner.onConnectionFailed(result, null);
        }
    }
}
