/*
 * Reasons a scan cannot run: missing location permission, location turned off, or Bluetooth turned
 * off.
 */
package app.callara;

public enum ScanError {
    LOCATION_PERMISSION,

    LOCATION_DISABLED,

    BLUETOOTH_DISABLED,
}
