/*
 * Builds the list of device workarounds once, when the class is first loaded. It checks the
 * running device's name, brand and model, and publishes the matches as one static compatibility
 * list.
 */
package app.devicecompat;

import android.os.Build;

import java.util.ArrayList;
import java.util.Locale;

import compatlist.DeviceCompatList;

public final class DeviceWorkarounds {
  public static final DeviceCompatList workarounds;

  static {
    ArrayList list = new ArrayList<>();

    // Workaround for the device names listed in DeviceModelWorkaround
    if (DeviceModelWorkaround.devices.contains(Build.DEVICE.toLowerCase(Locale.ROOT))) {
      list.add(new DeviceModelWorkaround());
    }

    // Workaround for specific Huawei/Honor models
    String handle = Build.BRAND;
    if (("HUAWEI".equalsIgnoreCase(handle) && "SNE-LX1".equalsIgnoreCase(Build.MODEL))
        || ("HONOR".equalsIgnoreCase(handle) && "STK-LX1".equalsIgnoreCase(Build.MODEL))) {
      list.add(new HonorHuaweiWorkaround());
    }

    // The list may be empty when no check matches; the compatibility list is still created.
    workarounds = new DeviceCompatList(list);
  }
}
