/*
 * Contract for scan schedulers: start and stop the cycle, react to system or handler alarms, take
 * new periods and app state, and report to a Listener.
 */
package scan;

import android.bluetooth.BluetoothDevice;

import app.data.ScanData;

public interface Scanner {
    void onAlarm(AlarmType alarmType);
    void updatePeriods(ScanPeriods periods, AppState appState);
    void destroy();
    boolean start();
    void stop();

    enum AlarmType { SYSTEM_ALARM, HANDLER_ALARM }
    enum AppState { BACKGROUND, FOREGROUND }

    interface Listener {
        void onStart();
        void onBatchEnd();
        void onDeviceFound(int scanId, long scanTimestampMillis, BluetoothDevice bluetoothDevice, ScanData scanData);
    }
}
