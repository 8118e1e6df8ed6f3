/*
 * Carries one device-found callback's arguments until the posted task runs, then hands them
 * unchanged to the wrapped listener of the ScanCallbackProxy that created it.
 */
package app.beacon;

import android.bluetooth.BluetoothDevice;

import ble.ScanData;

public final class ScanResultTask implements Runnable {
  public final BluetoothDevice device;
  public final int rssi;
  public final long timestamp;
  public final ScanData scanData;
  public final ScanCallbackProxy owner;

  /**
   * The constructor takes device, rssi, scan data, then timestamp; run restores the listener's
   * order of rssi, timestamp, device, scan data.
   */
  public ScanResultTask(ScanCallbackProxy scanCallbackProxy, BluetoothDevice bluetoothDevice, int i, ScanData scanData, long timestamp) {
    this.owner = scanCallbackProxy;
    this.device = bluetoothDevice;
    this.rssi = i;
    this.scanData = scanData;
    this.timestamp = timestamp;
  }

  @Override
  public final void run() {
    this.owner.callback.onDeviceFound(this.rssi, this.timestamp, this.device, this.scanData);
  }
}
