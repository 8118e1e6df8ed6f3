/*
 * Decodes Eddystone BLE advertisements into BeaconResult objects. parseBeacon first requires
 * Eddystone service data, then picks a branch by frame type. UID frames give namespace and
 * instance strings cut from the raw bytes, URL frames expand a compressed URL using the prefix and
 * suffix tables filled by the static block, and TLM frames give battery, temperature and counters
 * read through readBigEndianInt. Any unrecognized or too-short frame yields null.
 */
package bluetooth.beacon;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.callara.BeaconAddress;
import bytes.ByteSlice;
import eddystone.BeaconResult;
import eddystone.TelemetryData;
import scan.ScanData;

public final class EddystoneParser {

    public static final ParcelUuid EDDYSTONE_SERVICE_UUID = new ParcelUuid(
            UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"));

    public static final Map<Byte, String> URL_SUFFIXES;
    public static final Map<Byte, String> URL_PREFIXES;

    /**
     * Requires non-null data listing the Eddystone service UUID with at least one byte of service
     * data, which parseBeacon needs before reading byte 0.
     */
    public static boolean hasEddystoneService(ScanData ad) {
        return ad != null
               && ad.serviceUuids != null
               && ad.serviceUuids.contains(EDDYSTONE_SERVICE_UUID)
               && ad.getServiceData(EDDYSTONE_SERVICE_UUID) != null
               && ad.getServiceData(EDDYSTONE_SERVICE_UUID).length > 0;
    }

    public static BeaconResult parseBeacon(int rssi, long timestampIntervalStart, BluetoothDevice device, ScanData ad) {
        
        if(!hasEddystoneService(ad)) {
            return null;
        }

        // Byte 1 is read next, so frames shorter than two bytes are dropped.
        if (ad.getServiceData(EDDYSTONE_SERVICE_UUID).length < 2) {
            return null;
        }

        final byte dadosDoServico = ad.getServiceData(EDDYSTONE_SERVICE_UUID)[1];

        // The high nibble of the first service data byte holds the frame type.
        final boolean dadosUID = (ad.getServiceData(EDDYSTONE_SERVICE_UUID) != null && (ad.getServiceData(EDDYSTONE_SERVICE_UUID)[0] & 0xf0) == 0);
        final boolean dadosEncurtador = (ad.getServiceData(EDDYSTONE_SERVICE_UUID) != null && (ad.getServiceData(EDDYSTONE_SERVICE_UUID)[0] & 0xf0) == 0x10);

        final BeaconResult result;
        if (dadosUID) {
            // The instance slice ends at offset 23 + 6 = 29, so shorter raw data would overrun.
            if (ad.rawBytes == null || ad.rawBytes.length < 29) {
                return null;
            }
            final BeaconAddress identifier = BeaconAddress.fromString(device.getAddress());
            final String nameSpace = ByteSlice.of(ad.rawBytes, 13, 10).asString();
            final String instance = ByteSlice.of(ad.rawBytes, 23, 6).asString();
            result = new BeaconResult(identifier, dadosDoServico, rssi, nameSpace, instance, null, null, null, null);

        } else if (dadosEncurtador) {
            final BeaconAddress identifier = BeaconAddress.fromString(device.getAddress());
            // A URL frame with no scheme byte gives an empty URL rather than null.
            if (ad.getServiceData(EDDYSTONE_SERVICE_UUID).length < 3) {
                result = new BeaconResult(identifier, dadosDoServico, rssi, null, null, "", null, null, null);
            } else {
                final StringBuilder builder = new StringBuilder();
                byte flags_byte = ad.getServiceData(EDDYSTONE_SERVICE_UUID)[2];

                int start_index = 3;
                String url_prefix = EddystoneParser.URL_PREFIXES.get((byte) (flags_byte & 0xf));
                if (url_prefix != null) {
                    builder.append(url_prefix);
                } else {
                    builder.append("http://");
                }

                for (int i = start_index; i < ad.getServiceData(EDDYSTONE_SERVICE_UUID).length; i++) {
                    byte data_byte = ad.getServiceData(EDDYSTONE_SERVICE_UUID)[i];
                    final String suffix = URL_SUFFIXES.get(data_byte);

                    if (suffix != null) {
                        builder.append(suffix);
                    } else {
                        builder.append((char) ad.getServiceData(EDDYSTONE_SERVICE_UUID)[i]);
                    }
                }
                result = new BeaconResult(identifier, dadosDoServico, rssi, null, null, builder.toString(), null, null, null);
            }
        } else if (ad.rawBytes != null && ad.rawBytes.length >= 25 && (ad.rawBytes[11] & 0xf0) == 0x20) {
            final BeaconAddress identifier = BeaconAddress.fromString(device.getAddress());
            final int batteryVoltage = (ad.rawBytes[14] & 0xFF) + ((ad.rawBytes[13] & 0xFF) << 8);

            // Temperature is sent as a signed 8.8 fixed-point value.
            final int temperatureParsed = (ad.rawBytes[16] & 0xFF) + ((ad.rawBytes[15] & 0xFF) << 8);
            final boolean negativeTemperature = (temperatureParsed & 0x8000) != 0;
            // For 0xFF80 the low 15 bits are 0x7F80, 0x8000 - 0x7F80 = 128, and -128 / 256 gives
            // -0.5 degrees. For 0x1880 the result is 6272 / 256 = 24.5.
            final double temperature = (negativeTemperature ? -1 * (0x8000 - (temperatureParsed & 0x7FFF)) : temperatureParsed) / 256.0;

            final long advCount = readBigEndianInt(17, ad.rawBytes);
            // The second counter is scaled by 100, so a count in tenths of a second becomes
            // milliseconds; for example, 300 becomes 30000.
            final long secCount = readBigEndianInt(21, ad.rawBytes) * 100L;

            final TelemetryData tlmData = new TelemetryData(batteryVoltage, temperature, advCount, secCount);

            result = new BeaconResult(identifier, 0, rssi, null, null, null, timestampIntervalStart, tlmData, null);

        } else {
            result = null;
        }

        return result;
    }

    /**
     * Combines four bytes, most significant first, so 00 00 01 2C gives 300. offset + 3 must lie
     * within the array.
     */
    public static int readBigEndianInt(int offset, byte[] bytes) {
        return ((bytes[offset] & 0xFF) << 24) +
               ((bytes[offset + 1] & 0xFF) << 16) +
               ((bytes[offset + 2] & 0xFF) << 8) +
               (bytes[offset + 3] & 0xFF);
    }

    static {

        // Codes 0 to 6 append a domain ending with a slash, and 7 to 13 the same domain without
        // one. Both tables are wrapped unmodifiable after filling.
        HashMap urlSuffixMap = new HashMap();
        urlSuffixMap.put((byte) 0, ".com/");
        urlSuffixMap.put((byte) 1, ".org/");
        urlSuffixMap.put((byte) 2, ".edu/");
        urlSuffixMap.put((byte) 3, ".net/");
        urlSuffixMap.put((byte) 4, ".info/");
        urlSuffixMap.put((byte) 5, ".biz/");
        urlSuffixMap.put((byte) 6, ".gov/");
        urlSuffixMap.put((byte) 7, ".com");
        urlSuffixMap.put((byte) 8, ".org");
        urlSuffixMap.put((byte) 9, ".edu");
        urlSuffixMap.put((byte) 10, ".net");
        urlSuffixMap.put((byte) 11, ".info");
        urlSuffixMap.put((byte) 12, ".biz");
        urlSuffixMap.put((byte) 13, ".gov");
        URL_SUFFIXES = Collections.unmodifiableMap(urlSuffixMap);

        HashMap urlPrefixMap = new HashMap();
        urlPrefixMap.put((byte) 0, "http://www.");
        urlPrefixMap.put((byte) 1, "https://www.");
        urlPrefixMap.put((byte) 2, "http://");
        urlPrefixMap.put((byte) 3, "https://");
        URL_PREFIXES = Collections.unmodifiableMap(urlPrefixMap);

    }
}
