/*
 * Watches Bluetooth adapter state broadcasts for a BeaconService. On STATE_OFF (10) it posts a
 * task that calls service.g(). On STATE_ON (12) it records the time and posts a task that calls
 * service.f() only when service.d() is true. The time from each ON to the next OFF feeds a counter
 * of quick toggles.
 */
package app.beacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.estimote.sdk.service.BeaconService;

import java.util.concurrent.TimeUnit;

import logging.Logger;

public final class BluetoothStateReceiver extends BroadcastReceiver {
  public final BeaconService service;
  /**
   * Grows when an OFF arrives less than ten seconds after the last ON and drops to zero otherwise;
   * it is not reset after reporting. Four quick ON-then-OFF cycles give 1, 2, 3, 4, so the fourth
   * reports -2, and so does each quick one after it.
   */
  public int n = 0;
  /**
   * Wall-clock time of the latest ON broadcast; it is null until the first one, so an OFF before
   * any ON is not counted.
   */
  public Long offTime = null;

  public BluetoothStateReceiver(BeaconService beaconService) {
    this.service = beaconService;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction())) {
      int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
      if (state == 10) {
        // more than three off/on cycles, each within ten seconds, are passed to the service as code -2
        if (offTime != null) {
          long duration = System.currentTimeMillis() - offTime;
          if (duration < TimeUnit.SECONDS.toMillis(10L)) {
            ++n;
          } else {
            n = 0;
          }
          if (n > 3) {
            BeaconService.a(service, -2);
          }
        }
        service.v.post(new Runnable(){

          @Override
          public final void run() {
            Logger.info("Bluetooth is OFF: stopping scanning");
            BluetoothStateReceiver.this.service.g();
          }
        });
      } else if (state == 12) {
        offTime = System.currentTimeMillis();
        service.v.post(new Runnable(){

          @Override
          public final void run() {
            if (BluetoothStateReceiver.this.service.d()) {
              Logger.info("Bluetooth is ON: resuming scanning");
              BluetoothStateReceiver.this.service.f();
            }
          }
        });
      }
    }
  }
}
