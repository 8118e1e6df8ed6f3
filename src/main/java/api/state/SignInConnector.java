/*
 * Links a sign-in session to a ClientConnectionTracker. When the session connects, it starts
 * sign-in with this object as the callback. The reply is re-posted to the handler's looper as a
 * TaskRunner2 of kind 0, which reports the result to the tracker. If the connection is suspended,
 * the session disconnects. A connection failure is forwarded to the tracker as a sign-in failure.
 */
package api.state;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.api.Scope;

import common.ConnectionOutcome;
import commoninternal.ClientConfig;
import handlers.LooperHandler;
import signin.SignInCallbackStub;
import signin.SignInReply;
import signinclient.SessionFactory;
import signinclient.SignInDefaults;
import signinclient.SignInSession;

import java.util.Set;

public final class SignInConnector extends SignInCallbackStub implements com.google.android.gms.common.api.c_2.b_2, com.google.android.gms.common.api.c_2.c_3 {
    public static final SessionFactory clientFactory = SignInDefaults.factory;
    public final Handler handler;
    public final ClientConfig clientSettings;
    /**
     * Every callback casts this to ClientConnectionTracker, so any other implementation throws
     * ClassCastException.
     */
    public SignInResultCallbacks callbacks;
    public final Set<Scope> scopes;
    public final SessionFactory signInOptions;
    /**
     * Left null by the constructor; it must be assigned before onConnected or
     * onConnectionSuspended run.
     */
    public SignInSession client;
    public final Context context;
    public SignInConnector(Context c, LooperHandler h, ClientConfig o) {
        super();

        SessionFactory r = clientFactory;
        context = c;
        handler = h;
        clientSettings = o;
        scopes = o.scopes;
        signInOptions = r;
    }

    @Override
    public final void onSignInComplete(SignInReply r) { handler.post(new TaskRunner2(this, 0, r)); }

    @Override
    public final void onConnected(Bundle bundle) { client.startSignIn(this); }
    @Override
    public final void onConnectionSuspended(int i) { client.disconnect(); }
    @Override
    public final void onConnectionFailed(ConnectionOutcome z) { ((ClientConnectionTracker)callbacks).onSignInFailed(z); }
}
