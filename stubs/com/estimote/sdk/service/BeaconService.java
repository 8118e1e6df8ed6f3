// Stand-in for the Estimote SDK's BeaconService (com.estimote:sdk, not served here): the bound
// service that scans for iBeacon advertisements over Bluetooth LE while any region is monitored
// or ranged. Requests arrive as Messages on the binder's Messenger, in the form the app sends
// them: MSG_START_RANGING and MSG_START_MONITORING carry the Region under "region" and the
// Messenger to answer in replyTo; MSG_STOP_RANGING carries the region's identifier under
// "regionId". Once per scan period every ranged region is sent the beacons seen in that period
// that match it (MSG_RANGING_RESULT), and every monitored region is sent STATE_INSIDE when its
// first beacon is seen and STATE_OUTSIDE after none has been seen for EXIT_MILLIS
// (MSG_MONITORING_RESULT). Needs the Bluetooth scan permissions; without Bluetooth LE nothing is
// scanned and no results are sent.
package com.estimote.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.Region;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BeaconService extends Service {
    private static final String TAG = "BeaconService";

    // Requests (what codes used by the app's BeaconManager callers).
    public static final int MSG_START_RANGING = 1;
    public static final int MSG_STOP_RANGING = 2;
    public static final int MSG_START_MONITORING = 4;
    // Results.
    public static final int MSG_RANGING_RESULT = 3;
    public static final int MSG_MONITORING_RESULT = 18;

    public static final String KEY_REGION = "region";
    public static final String KEY_REGION_ID = "regionId";
    public static final String KEY_BEACONS = "beacons";
    public static final String KEY_STATE = "state";
    public static final int STATE_INSIDE = 1;
    public static final int STATE_OUTSIDE = 2;

    static final long SCAN_PERIOD_MILLIS = 1000L;
    static final long EXIT_MILLIS = 10000L;

    // iBeacon advertisement: Apple's company id, then <0x02> <0x15> <16-byte UUID> <2-byte major>
    // <2-byte minor> <1-byte measured power>.
    private static final int APPLE_COMPANY_ID = 0x004c;
    private static final int IBEACON_DATA_LENGTH = 23;

    /** The running instance, for ScanAlarmBroadcastReceiver; null when the service is not running. */
    static BeaconService running;

    private static final class Request {
        final Region region;
        final Messenger replyTo;
        boolean inside;
        long lastSeen;

        Request(Region region, Messenger replyTo) {
            this.region = region;
            this.replyTo = replyTo;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return onRequest(message);
        }
    }));
    private final Map<String, Request> ranged = new HashMap<>();
    private final Map<String, Request> monitored = new HashMap<>();
    /** Beacons seen in the current scan period, latest sighting per uuid/major/minor. */
    private final Map<String, Beacon> seen = new LinkedHashMap<>();
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            final Beacon beacon = parseIBeacon(result);
            if (beacon != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        seen.put(beacon.proximityUuid + ":" + beacon.major + ":" + beacon.minor, beacon);
                    }
                });
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.w(TAG, "Bluetooth LE scan failed: " + errorCode);
        }
    };

    private final Runnable endOfPeriod = new Runnable() {
        @Override
        public void run() {
            deliverResults();
            handler.postDelayed(this, SCAN_PERIOD_MILLIS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        stopScanning();
        running = null;
        super.onDestroy();
    }

    private boolean onRequest(Message message) {
        Bundle data = message.getData();
        data.setClassLoader(Region.class.getClassLoader());
        switch (message.what) {
            case MSG_START_RANGING: {
                Region region = data.getParcelable(KEY_REGION);
                ranged.put(region.identifier, new Request(region, message.replyTo));
                break;
            }
            case MSG_STOP_RANGING:
                ranged.remove(data.getString(KEY_REGION_ID));
                break;
            case MSG_START_MONITORING: {
                Region region = data.getParcelable(KEY_REGION);
                monitored.put(region.identifier, new Request(region, message.replyTo));
                break;
            }
            default:
                return false;
        }
        if (ranged.isEmpty() && monitored.isEmpty()) {
            stopScanning();
        } else {
            startScanning();
        }
        return true;
    }

    private void startScanning() {
        if (scanner != null) {
            return;
        }
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            Log.w(TAG, "Bluetooth LE is not available: not scanning");
            return;
        }
        try {
            adapter.getBluetoothLeScanner().startScan(scanCallback);
        } catch (SecurityException e) {
            Log.w(TAG, "No permission to scan for beacons", e);
            return;
        }
        scanner = adapter.getBluetoothLeScanner();
        handler.postDelayed(endOfPeriod, SCAN_PERIOD_MILLIS);
    }

    private void stopScanning() {
        handler.removeCallbacks(endOfPeriod);
        seen.clear();
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException | IllegalStateException e) {
                Log.w(TAG, "Could not stop the beacon scan", e);
            }
            scanner = null;
        }
    }

    /** Ends the current scan period: answers every ranged and monitored region. */
    void deliverResults() {
        long now = SystemClock.elapsedRealtime();
        ArrayList<Beacon> beacons = new ArrayList<>(seen.values());
        seen.clear();
        for (Request request : new ArrayList<>(ranged.values())) {
            Message message = Message.obtain(null, MSG_RANGING_RESULT);
            message.getData().putParcelable(KEY_REGION, request.region);
            message.getData().putParcelableArrayList(KEY_BEACONS, matching(beacons, request.region));
            send(request, message);
        }
        for (Request request : new ArrayList<>(monitored.values())) {
            boolean found = !matching(beacons, request.region).isEmpty();
            if (found) {
                request.lastSeen = now;
            }
            if (found && !request.inside) {
                request.inside = true;
                sendState(request, STATE_INSIDE);
            } else if (!found && request.inside && now - request.lastSeen >= EXIT_MILLIS) {
                request.inside = false;
                sendState(request, STATE_OUTSIDE);
            }
        }
    }

    private void sendState(Request request, int state) {
        Message message = Message.obtain(null, MSG_MONITORING_RESULT);
        message.getData().putParcelable(KEY_REGION, request.region);
        message.getData().putInt(KEY_STATE, state);
        send(request, message);
    }

    private static void send(Request request, Message message) {
        if (request.replyTo == null) {
            return;
        }
        try {
            request.replyTo.send(message);
        } catch (RemoteException e) {
            Log.w(TAG, "Could not deliver the result for " + request.region, e);
        }
    }

    /** A null uuid, major or minor of the region matches any value. */
    private static ArrayList<Beacon> matching(ArrayList<Beacon> beacons, Region region) {
        ArrayList<Beacon> result = new ArrayList<>();
        for (Beacon beacon : beacons) {
            if ((region.uuid == null || region.uuid.equals(beacon.proximityUuid))
                    && (region.major == null || region.major == beacon.major)
                    && (region.minor == null || region.minor == beacon.minor)) {
                result.add(beacon);
            }
        }
        return result;
    }

    /** Returns null for anything that is not an iBeacon advertisement. */
    static Beacon parseIBeacon(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE_COMPANY_ID);
        if (data == null || data.length != IBEACON_DATA_LENGTH || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        ByteBuffer uuidBytes = ByteBuffer.wrap(data, 2, 16);
        UUID uuid = new UUID(uuidBytes.getLong(), uuidBytes.getLong());
        int major = ((data[18] & 0xff) << 8) | (data[19] & 0xff);
        int minor = ((data[20] & 0xff) << 8) | (data[21] & 0xff);
        return new Beacon(uuid, major, minor, data[22], result.getRssi());
    }

    /**
     * Alarm that ends the service's current scan period when it fires. b schedules it delayMillis
     * from now (replacing a pending one); a cancels it.
     */
    public static class ScanAlarmBroadcastReceiver extends BroadcastReceiver {

        public static void b(Context context, long delayMillis) {
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, alarmIntent(context));
        }

        public static void a(Context context) {
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarms.cancel(alarmIntent(context));
        }

        private static PendingIntent alarmIntent(Context context) {
            return PendingIntent.getBroadcast(context, 0, new Intent(context, ScanAlarmBroadcastReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final BeaconService service = running;
            if (service != null && service.scanner != null) {
                service.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        service.handler.removeCallbacks(service.endOfPeriod);
                        service.endOfPeriod.run();
                    }
                });
            }
        }
    }
}
