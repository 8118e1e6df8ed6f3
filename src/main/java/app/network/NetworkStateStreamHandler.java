/*
 * Streams connectivity changes to a Flutter EventChannel. onListen keeps the event sink and
 * registers a default-network callback with the wrapper's ConnectivityManager, and onCancel
 * unregisters it. When a network becomes available, the callback sends the wrapper's current
 * status; when it is lost, the callback sends "none". As a BroadcastReceiver, the class also
 * pushes the status on any broadcast it receives while a sink is set.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;


import io.flutter.plugin.common.EventChannel;

public final class NetworkStateStreamHandler extends BroadcastReceiver implements EventChannel.StreamHandler{
    public final ConnectivityWrapper connectivityWrapper;
    public EventChannel.EventSink eventSink;
    /**
     * Network callbacks arrive on a ConnectivityManager thread, while Flutter event sinks must be
     * called on the platform (main) thread, so every callback result is posted through this
     * handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public ConnectivityManager.NetworkCallback networkCallback;

    public NetworkStateStreamHandler(Context context, ConnectivityWrapper connectivity) {
        connectivityWrapper = connectivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A broadcast that arrives before onListen has no sink to write to and is dropped.
        if (eventSink != null) {
            eventSink.success(connectivityWrapper.getStatus());
        }
    }

    @Override
    public final void onCancel(Object arguments) {
        // The null check and reset let onCancel run more than once without unregistering the same
        // callback twice, which ConnectivityManager rejects with an exception.
        if (networkCallback != null) {
            connectivityWrapper.manager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    @Override
    public final void onListen(Object arguments, EventChannel.EventSink events) {
        eventSink = events;

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // On availability the wrapper is asked again, so the value sent matches what the
                // "check" method call would return.
                mainHandler.post(() -> eventSink.success(connectivityWrapper.getStatus()));
            }

            @Override
            public void onLost(Network network) {
                // On loss the literal "none" is sent without querying the wrapper.
                mainHandler.post(() -> eventSink.success("none"));
            }
        };

        ConnectivityManager manager = connectivityWrapper.manager;
        manager.registerDefaultNetworkCallback(networkCallback);
    }
}
