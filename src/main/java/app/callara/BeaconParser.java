package app.callara;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.Region;

import cache.KnownUuids;
import android.bluetooth.le.ScanRecord;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

public final class BeaconParser {

    // Service UUID looked up in the service data of advertisement frames.
    public static final ParcelUuid DEVICE_INFO_SERVICE_UUID =
            ParcelUuid.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    // Extracts relevant Beacon data from the received advertisement frames.
    public static Beacon parseAdvertisement(final BluetoothDevice device, final int rssi, final ScanRecord scanData) {

        // Company identifier used to look up manufacturer data.
        final int IBEACON_COMPANY_IDENTIFIER = 0x004c;

        // An "estimote" frame without manufacturer data and with exactly one 7-byte service data
        // entry; major and minor are unknown here.
        if (
                "estimote".equals(scanData.getDeviceName())
                        && scanData.getManufacturerSpecificData() != null
                        && scanData.getManufacturerSpecificData().size() == 0
                        && scanData.getServiceData().size() == 1
                        && scanData.getServiceData().containsKey(DEVICE_INFO_SERVICE_UUID)
                        && scanData.getServiceData(DEVICE_INFO_SERVICE_UUID).length == 7
        ) {
            byte[] deviceInfo = scanData.getServiceData(DEVICE_INFO_SERVICE_UUID);
            // Byte 6 is the last of the seven bytes and is used as the measured power.
            byte measuredPower = deviceInfo[6];

            return new Beacon(KnownUuids.serviceUuid, -1, -1, measuredPower, rssi);
        }

        // Format: <0x02> <0x15> <16-byte UUID> <2-byte major ID> <2-byte minor ID> <one byte calibrated RSSI>
        final boolean hasIBeaconManufacturerData = scanData.getManufacturerSpecificData() != null && scanData.getManufacturerSpecificData(IBEACON_COMPANY_IDENTIFIER) != null;

        // 23 bytes = 2 prefix + 16 UUID + 2 major + 2 minor + 1 calibrated RSSI; any other length
        // is not parsed.
        if (hasIBeaconManufacturerData && scanData.getManufacturerSpecificData(IBEACON_COMPANY_IDENTIFIER).length == 23) {
            if (scanData.getManufacturerSpecificData(IBEACON_COMPANY_IDENTIFIER)[0] == 0x02 &&
                    scanData.getManufacturerSpecificData(IBEACON_COMPANY_IDENTIFIER)[1] == 0x15) {
                byte[] data = scanData.getManufacturerSpecificData(IBEACON_COMPANY_IDENTIFIER);
                byte[] identifierBytes = Arrays.copyOfRange(data, 2, 18);
                byte[] majorBytes = Arrays.copyOfRange(data, 18, 20);
                byte[] minorBytes = Arrays.copyOfRange(data, 20, 22);
                byte calibratedRssi = data[data.length - 1];

                // ByteBuffer is big-endian by default, so bytes 0 to 7 form the UUID's high half
                // and bytes 8 to 15 its low half.
                ByteBuffer uuidHigh = ByteBuffer.wrap(identifierBytes);
                UUID uuid = new UUID(uuidHigh.getLong(), uuidHigh.getLong());
                // Masking with 0xff keeps bytes at or above 0x80 positive; bytes 0x80 0x01 give
                // 128 * 256 + 1 = 32769.
                int majorHigh = (majorBytes[0] & 0xff) * 256;
                int majorLow = majorBytes[1] & 0xff;
                int major = majorHigh + majorLow;
                int minorHigh = (minorBytes[0] & 0xff) * 256;
                int minorLow = minorBytes[1] & 0xff;
                int minor = minorHigh + minorLow;

                return new Beacon(uuid, major, minor, calibratedRssi, rssi);
            }
        }

        // Not a recognised beacon advertisement.
        return null;
    }

    // Estimates the distance from the ratio of the current RSSI to the measured power;
    // returns -1 when the RSSI is 0.
    public static double computeDistance(final Beacon beacon) {

        // With rssi -70 and measured power -59: master = 70 / 59 ≈ 1.186, phi = 70, 70^3 % 10 = 0,
        // tweak1 = 0.96, result ≈ (3.726 * 0.89978 + 0.103) * 0.96 ≈ 3.32.
        final double master = ((double) beacon.rssi / (double) beacon.measuredPower);
        final double phi = Math.abs(beacon.rssi);
        // For integer RSSI, phi^3 % 10 is 0 to 9, so tweak1 is one of 0.96 + k / 150, from 0.96 to
        // 1.02.
        final double tweak1 = Math.pow(phi, 3.0) % 10.0 / 150.0 + 0.96;

        // Ratios up to 1 and above 1 follow different curves.
        double result = -1;
        if (beacon.rssi == 0) { // invalid RSSI
            result = -1;
        }
        else if (master <= 1.0) {
            result = Math.pow(master, 9.98) * tweak1;
        }
        else {
            result = (Math.pow(master, 7.71) * 0.89978 + 0.103) * tweak1;
        }

        return result;
    }

    /**
     * A null filter field matches any value, so a filter with all three fields null matches every
     * beacon.
     */
    public static boolean matchesFilter(final Beacon beacon, final Region filter) {
        boolean matching = true;
        if (filter.uuid != null) matching = matching && beacon.proximityUuid.equals(filter.uuid);
        if (filter.major != null) matching = matching && beacon.major == filter.major;
        if (filter.minor != null) matching = matching && beacon.minor == filter.minor;
        return matching;
    }
}
