/*
 * Wraps another scanner listener. onStart is passed straight through on the calling thread.
 * onBatchEnd and onDeviceFound are queued with service.v.post, the latter as a ScanResultTask
 * carrying the callback's arguments, so the wrapped listener handles them wherever those posts
 * run.
 */
package app.beacon;

import android.bluetooth.BluetoothDevice;

import com.estimote.sdk.service.BeaconService;

import ble.ScanData;
import scan.Scanner;

public final class ScanCallbackProxy implements Scanner.Listener {
  public final Scanner.Listener callback;
  public final BeaconService service;

  public ScanCallbackProxy(BeaconService service, Scanner.Listener callback) {
    this.service = service;
    this.callback = callback;
  }

  @Override
  public final void onStart() {
    callback.onStart();
  }

  @Override
  public final void onBatchEnd() {
    service.v.post(new Runnable(){

      @Override
      public final void run() {
        ScanCallbackProxy.this.callback.onBatchEnd();
      }
    });
  }

  @Override
  public final void onDeviceFound(int n, long l, BluetoothDevice bluetoothDevice, ScanData scanData) {
    service.v.post(new ScanResultTask(this, bluetoothDevice, n, scanData, l));
  }
}
