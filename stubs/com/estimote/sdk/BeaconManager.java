// Stand-in for the Estimote SDK's BeaconManager (com.estimote:sdk, not served here): the app's
// side of the beacon service. setServiceConnectedListener binds to BeaconService; once bound,
// serviceMessenger carries the app's monitoring and ranging requests (Messages built by the caller)
// and replyMessenger receives the service's results, which are handed to the listeners: a ranging
// result to rangeListener.onBeaconsRanged, a monitored region being entered or left to
// rangingListener.startRanging or stopRanging (the app ranges only while inside its region).
package com.estimote.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.estimote.sdk.service.BeaconService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BeaconManager {

    public interface ServiceConnectedListener {
        void onServiceConnected();
    }

    /**
     * Told when a monitored region is entered (startRanging) or left (stopRanging).
     */
    public interface RangingListener {
        void startRanging();

        void stopRanging();
    }

    /**
     * Gets the beacons of a ranged region seen in the last scan period (possibly none).
     */
    public interface RangeListener {
        void onBeaconsRanged(List<Beacon> beacons);
    }

    private final Context context;

    /**
     * Null until the service is bound.
     */
    public Messenger serviceMessenger;
    public final Messenger replyMessenger;
    public final Set<String> monitoredRegionIds = new HashSet<>();
    public final Set<String> rangedRegionIds = new HashSet<>();
    public RangingListener rangingListener;
    public RangeListener rangeListener;
    private ServiceConnectedListener serviceConnectedListener;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            if (serviceConnectedListener != null) {
                serviceConnectedListener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };

    public BeaconManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.replyMessenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                return onServiceReply(message);
            }
        }));
    }

    /**
     * Binds to the beacon service; listener is called each time the binding is established.
     */
    public void setServiceConnectedListener(ServiceConnectedListener listener) {
        this.serviceConnectedListener = listener;
        context.bindService(new Intent(context, BeaconService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private boolean onServiceReply(Message message) {
        Bundle data = message.getData();
        data.setClassLoader(Beacon.class.getClassLoader());
        switch (message.what) {
            case BeaconService.MSG_RANGING_RESULT: {
                ArrayList<Beacon> beacons = data.getParcelableArrayList(BeaconService.KEY_BEACONS);
                if (rangeListener != null) {
                    rangeListener.onBeaconsRanged(beacons);
                }
                return true;
            }
            case BeaconService.MSG_MONITORING_RESULT: {
                if (rangingListener != null) {
                    if (data.getInt(BeaconService.KEY_STATE) == BeaconService.STATE_INSIDE) {
                        rangingListener.startRanging();
                    } else {
                        rangingListener.stopRanging();
                    }
                }
                return true;
            }
            default:
                return false;
        }
    }
}
