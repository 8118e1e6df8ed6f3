/*
 * Holds the Bluetooth Device Information service UUID, 0x180A, expanded onto the Bluetooth base
 * UUID.
 */
package app.beacon2;

import android.annotation.TargetApi;
import android.os.ParcelUuid;

@TargetApi(21)
public final class DeviceInfoUuids {
    public static final ParcelUuid DEVICE_INFO_SERVICE = ParcelUuid.fromString("0000180a-0000-1000-8000-00805f9b34fb");
}
