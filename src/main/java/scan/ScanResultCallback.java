/*
 * Receives results and errors from the BluetoothLeScanner started by FilteredBleScanner and
 * forwards them to that scanner's listener. On failure it changes the scanner's state directly: it
 * clears scanning, records the error code and, for error -99, drops hardware filters and restarts.
 */
package scan;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.data.ScanData;
import app.log.Logger;

public final class ScanResultCallback extends ScanCallback {

    public final FilteredBleScanner scanner;

    public ScanResultCallback(FilteredBleScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onBatchScanResults(List<ScanResult> results) {
        SystemClock.elapsedRealtime();
        for (ScanResult result : results) {
            scanner
                    .listener
                    .onDeviceFound(
                            result.getRssi(),
                            TimeUnit.NANOSECONDS.toMillis(result.getTimestampNanos()),
                            result.getDevice(),
                            ScanData.parse(result.getScanRecord().getBytes()));
        }
        // onBatchEnd fires only for a non-empty batch.
        if (!results.isEmpty()) {
            scanner.listener.onBatchEnd();
        }
    }

    @Override
    public final void onScanFailed(int errorCode) {
        boolean wasScanning = scanner.scanning;
        scanner.scanning = false;
        // A repeated error code is ignored after scanning is cleared. Only start resets
        // lastErrorCode.
        if (scanner.lastErrorCode != null && scanner.lastErrorCode == errorCode) {
            return;
        }
        scanner.lastErrorCode = errorCode;
        Logger.error(String.format("Unable to start BLE scanning. Error code %d", errorCode));

        if (errorCode == -99) {
            scanner.hardwareFilterDisabled = true;
            scanner.filters.clear();
            if (wasScanning) {
                // stop returns at once because scanning is already false. start then begins a new
                // scan with the emptied filter list.
                scanner.stop();
                scanner.start();
            }
        } else {
            scanner.listener.onStart();
        }
    }

    @Override
    public final void onScanResult(int callbackType, ScanResult result) {
        scanner
                .listener
                .onDeviceFound(
                        result.getRssi(),
                        TimeUnit.NANOSECONDS.toMillis(result.getTimestampNanos()),
                        result.getDevice(),
                        ScanData.parse(result.getScanRecord().getBytes()));
    }
}
