/*
 * Turns a manufacturer-specific advertisement payload into a Callara. parseCallara checks the
 * frame, then reads fixed byte offsets for identity, versions, temperature, motion, battery
 * voltage and transmit power. decodeTimeValue expands the one-byte motion-age fields into seconds.
 * readTemperature scales a 10-bit field from bytes 12 and 13, and parseCallara uses that result as
 * the battery voltage. All members are static and keep no state.
 */
package app.beacon2;

import advertising.ScanData;
import androidx.activity.o_2;
import bytes.ByteSlice;
import device.PowerLevel;
import app.callara.ManufacturerFilter;
import app.callara.Callara;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class CallaraDataParser {
    /**
     * Decodes a callara advertisement into a Callara, or returns null when the payload does not
     * match. rssi is stored as given.
     */
    public static Callara parseCallara(ScanData scanData, int rssi) {
        // only a 20-byte payload under id 349 with no other entries is accepted
        boolean validAdData = (scanData != null && scanData.serviceData != null && scanData.serviceData.size() == 0 &&
                scanData.getManufacturerData(349) != null && scanData.getManufacturerData(349).length == 20);
        if (!validAdData) {
            return null;
        }

        byte[] manufSpecData = scanData.getManufacturerData(349);
        // Byte 0 must be 1, and the fixed offsets below are only read for frames that pass this
        // check.
        if (manufSpecData[0] != 1) {
            return null;
        }

        ByteSlice manufSpecDataSlice = ByteSlice.slice(manufSpecData, 1, 8);
        String devIdStr = manufSpecDataSlice.toHex();
        // The id's first eight hex digits complete the last group of the fixed UUID prefix. Digits
        // 8 to 11 become major and the rest become minor, both parsed as hex.
        UUID proximityUuid = UUID.fromString(android.support.v4.media.b_2.j("d0d3fa86-ca76-45ec-9bd9-6af4")
                .append(devIdStr.substring(0, 8)).toString());
        int major = Integer.parseInt(devIdStr.substring(8, 12), 16);
        int minor = Integer.parseInt(devIdStr.substring(12), 16);

        ManufacturerFilter manufacturerFilter = new ManufacturerFilter(o_2.e("callara-", devIdStr),
                proximityUuid, major, minor);
        // If bit 6 of byte 19 is set, the working click count is 2; otherwise it is 1.
        int workingClickCount = ((manufSpecData[19] & 64) == 64 ? 1 : 0) != 0 ? 2 : 1;

        String hwVerStr;
        switch (manufSpecData[9]) {
            case 1:
                hwVerStr = "D3.2";
                break;
            case 2:
                hwVerStr = "D3.3";
                break;
            case 3:
                hwVerStr = "D3.4";
                break;
            case 4:
                hwVerStr = "SB0";
                break;
            default:
                hwVerStr = "Unknown";
        }

        String bootloaderVerStr;
        // Java bytes are signed, so -127 and -126 match the raw byte values 0x81 and 0x82.
        switch (manufSpecData[10]) {
            case -127:
                bootloaderVerStr = "SA1.0.0";
                break;
            case -126:
                bootloaderVerStr = "SA1.0.1";
                break;
            default:
                bootloaderVerStr = "Unknown";
        }

        String firmwareVerStr;
        switch (manufSpecData[10]) {
            case 1:
                firmwareVerStr = "SB1.0.0";
                break;
            default:
                firmwareVerStr = "Unknown";
        }

        // 12-bit signed temperature in 1/16 degree steps, shifted into the upper bits
        int temperature_packed = ((manufSpecData[11] & 255) + ((manufSpecData[12] & 255) << 8) & 4095) << 4;
        // Example: byte 11 = 0x90 and byte 12 = 0x01 give raw 400, packed 6400, bit 15 clear, and
        // ceil(1000*6400/256) = 25000, which becomes 25.0 after the divide. Raw 0xFF0 packs to
        // 65280, bit 15 is set, and 32512 - 32768 = -256, which gives -1.0.
        double temperature = (double) (temperature_packed & 32768) == 0
                ? Math.ceil(((double) 1000 * (double) (temperature_packed & '\uffff')) / 256.0)
                : Math.floor(((double) 1000 * (double) ((temperature_packed & 32767) - 32768)) / 256.0);
        temperature /= 1000;

        boolean moving = (manufSpecData[13] & 64) == 64;
        // Bytes 14 to 16 are signed, so each axis spans -2000.0 to 1984.375 in steps of 15.625; a
        // byte of 64 reads as 1000.0.
        double xAcc = (double) manufSpecData[14] * 15.625;
        double yAcc = (double) manufSpecData[15] * 15.625;
        double zAcc = (double) manufSpecData[16] * 15.625;
        long lastLowMotionDiff = decodeTimeValue(manufSpecData[17]);
        long lastHighMotionDiff = decodeTimeValue(manufSpecData[18]);

        double batteryVoltage;
        // If bit 7 of byte 13 is set, the voltage is forced to 0.0, which maps to battery level 1
        // below. Otherwise the field is scaled into the range 0 to 3.6.
        if (((manufSpecData[13] & 128) != 0)) {
            batteryVoltage = 0.0D;
        } else {
            batteryVoltage = readTemperature(manufSpecData);
        }

        if ((manufSpecData[13] & 128) != 0) {
            readTemperature(manufSpecData);
        }

        // Example: 3.002 gives 2 and 2.8 gives 3. Any voltage above 0 and below 2.7 gives 4, and
        // 0.0 gives 1.
        int batteryLevel = batteryVoltage >= 2.95 ? 2
                : batteryVoltage < 2.95 && batteryVoltage >= 2.7 ? 3
                : batteryVoltage > 0.0D ? 4 : 1;

        PowerLevel transmissionPower;
        // The low nibble of byte 19 selects the level: 3 maps to LEVEL_7, 4 to LEVEL_5, and 6 or 8
        // to 15 fall back to LEVEL_4.
        switch (manufSpecData[19] & 0xf) {
            case 0:
                transmissionPower = PowerLevel.LEVEL_1;
                break;
            case 1:
                transmissionPower = PowerLevel.LEVEL_2;
                break;
            case 2:
                transmissionPower = PowerLevel.LEVEL_3;
                break;
            case 3:
                transmissionPower = PowerLevel.LEVEL_7;
                break;
            case 4:
                transmissionPower = PowerLevel.LEVEL_5;
                break;
            case 5:
                transmissionPower = PowerLevel.LEVEL_6;
                break;
            case 7:
                transmissionPower = PowerLevel.LEVEL_8;
                break;
            default:
                transmissionPower = PowerLevel.LEVEL_4;
        }

        Callara callara = new Callara(devIdStr, manufacturerFilter, workingClickCount, hwVerStr, bootloaderVerStr, firmwareVerStr, temperature, rssi, moving, xAcc, yAcc, zAcc, lastLowMotionDiff, lastHighMotionDiff, batteryLevel, transmissionPower);
        return callara;
    }

    // upper two bits select the unit (seconds, minutes, hours, days/weeks), lower six the amount
    public static long decodeTimeValue(byte encoded) {
        // encoded is sign-extended to int before the shift; the & 3 keeps only the byte's top two
        // bits.
        byte type = (byte) (encoded >>> 6 & 3);
        byte timeValue = (byte) (encoded & 63);
        switch (type) {
            case 0:
                return (long) timeValue;
            case 1:
                return TimeUnit.MINUTES.toSeconds((long) timeValue);
            case 2:
                return TimeUnit.HOURS.toSeconds((long) timeValue);
            default:
                // For type 3, an amount below 32 counts days and an amount of 32 or more counts
                // weeks of (amount - 32). For example, 0xC5 gives 5 days = 432000 s and 0xE2 gives
                // 2 weeks = 1209600 s.
                return timeValue < 32 ? TimeUnit.DAYS.toSeconds((long) timeValue) : TimeUnit.DAYS.toSeconds((long) (timeValue - 32)) * 7L;
        }
    }

    /**
     * Takes the high nibble of byte 12 and the low six bits of byte 13 as a 10-bit register,
     * scales it to 0 to 3.6 and rounds to three decimals. Example: 853 gives 3070.8/1023 =
     * 3.00176, which rounds to 3.002.
     */
    public static double readTemperature(byte[] manufSpecData) {
        int temperatureGate = manufSpecData[13] & 255;
        int temperatureRegister = (int) (temperatureGate << 8) + (manufSpecData[12] & 255);
        temperatureRegister = temperatureRegister >>> 4 & 1023;
        return (double) Math.round(((double) temperatureRegister * 3.5999999999999996D / 1023.0D) * 1000.0D) / 1000.0D;
    }
}
