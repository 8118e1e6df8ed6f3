/*
 * Tracks one client's connection for ApiManager, keyed by an ApiKey. Binding reports are posted to
 * the manager's handler as a ResultDeliverer, which later reads and sets sessionInfo, scopes and
 * connecting here. Sign-in failures go straight to the per-key BaseActivity2 found in the
 * manager's clientManagers map.
 */
package api.state;

import com.google.android.gms.common.api.Scope;

import services.ConnectionStatus;
import support.AccountAccess;
import support.BaseClient;
import support.Checks;

import java.util.Set;

public final class ClientConnectionTracker implements BaseClient.ConnectionReportCallbacks, SignInResultCallback {
    public final com.google.android.gms.common.api.a_2.e_2 client;
    public final ApiKey<?> key;
    public AccountAccess sessionInfo;
    public Set<Scope> scopes;
    public boolean connecting;
    public final ApiManager owner;

    @Override
    public final void onReportServiceBinding(ConnectionStatus connectionResult) {
        // Posting moves handling onto the manager's handler thread, where ResultDeliverer looks up
        // the client manager and acts on the status.
        owner.handler.post(new ResultDeliverer(this, connectionResult));
    }

    public final void onSignInFailed(ConnectionStatus connectionResult) {
        // If no manager is registered for this key any more, the failure is dropped.
        BaseActivity2 owner = (BaseActivity2) this.owner.clientManagers.get(this.key);
        if (owner != null) {
            // The rest of this method must run on the manager's handler thread.
            Checks.checkHandlerThread(owner.manager.handler);
            com.google.android.gms.common.api.a_2.e_2 client = owner.client;
            String valueOf = String.valueOf(client.getClass().getName());
            String valueOf2 = String.valueOf(connectionResult);
            // The capacity adds 25 for the fixed text: "onSignInFailed for " is 19 characters and
            // " with " is 6.
            client.f(new StringBuilder(valueOf.length() + 25 + valueOf2.length()).append("onSignInFailed for ").append(valueOf).append(" with ").append(valueOf2).toString());
            owner.onConnectionFailed(connectionResult, null);
        }
    }

    public ClientConnectionTracker(ApiManager owner, com.google.android.gms.common.api.a_2.e_2 client, ApiKey<?> key) {
        this.owner = owner;
        // These start empty; ResultDeliverer only passes sessionInfo to the client once it has
        // been set.
        this.sessionInfo = null;
        this.scopes = null;
        this.connecting = false;
        this.client = client;
        this.key = key;
    }
}
