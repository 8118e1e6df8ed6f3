/*
 * Scans with the pre-Lollipop BluetoothAdapter LE API and sends each advertisement straight to the
 * listener as it arrives. The constructor resolves the adapter and callback once. start and stop
 * toggle the scanning flag around startLeScan and stopLeScan.
 */
package scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.data.ScanData;
import app.log.Logger;
import app.settings.ScanConfig;
import app.beacon.ScanCallbackProxy;

/**
 * Wraps the legacy {@link BluetoothAdapter} LE scan API. Simply forwards scan results to its
 * {@link Scanner.Listener}, without any hardware filtering and batching.
 *
 * The settings, filter and flush methods of {@link ScanStrategy} are no-ops here.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class LegacyBleScanner implements ScanStrategy {

    public final Scanner.Listener listener;
    public final BluetoothAdapter adapter;
    public final LeCallback callback;

    public boolean scanning;

    public LegacyBleScanner(Context context, ScanCallbackProxy listener) {
        if (context == null) throw new NullPointerException("context == null");
        this.listener = listener;
        // Without LE support or a BluetoothManager, adapter and callback stay null, so start
        // always returns false and stop does nothing.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            this.adapter = null;
            this.callback = null;
        } else {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                this.adapter = null;
                this.callback = null;
            } else {
                this.adapter = bluetoothManager.getAdapter();
                this.callback = new LeCallback();
            }
        }
    }

    @Override
    public final void applySettings(ScanPeriods periods, boolean doLhp, boolean doIgnoreBatching) {}

    @Override
    public final void applyFilters(ScanConfig scanConfig) {}

    @Override
    public final void destroy() {
        stop();
    }

    @Override
    public final void flushPendingResults() {}

    @Override
    public final void stop() {
        try {
            // Cleared before stopLeScan, so the flag is false even if that call throws.
            scanning = false;
            if (adapter != null) {
                adapter.stopLeScan(callback);
            }
        } catch (Exception e) {
            Log.wtf("EstimoteSDK", Logger.prefix() + "BluetoothAdapter throws unexpected exception", e);
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
        }
    }

    @Override
    public final boolean start() {
        // Returns false, not true, when already scanning.
        if (scanning) {
            return false;
        }
        if (adapter == null || adapter.getState() != BluetoothAdapter.STATE_ON || !adapter
                .isEnabled()) {
            return false;
        }
        // A refused start is reported through listener.onStart, the same call FilteredBleScanner
        // makes on a failed start.
        if (!adapter.startLeScan(callback)) {
            Log.wtf("EstimoteSDK", Logger.prefix() + "Bluetooth adapter did not start le scan");
            listener.onStart();
            return false;
        }
        scanning = true;
        return true;
    }

    public final class LeCallback implements BluetoothAdapter.LeScanCallback {
        @Override
        public final void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanData) {
            // The timestamp is taken at delivery with elapsedRealtime, since this API gives no
            // per-result time.
            listener.onDeviceFound(rssi, SystemClock.elapsedRealtime(), bluetoothDevice, ScanData.parse(scanData));
        }
    }
}
