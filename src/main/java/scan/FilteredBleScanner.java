/*
 * Drives the BluetoothLeScanner with a filter list and ScanSettings built from scan periods and a
 * ScanConfig. The constructor checks for LE support, decides whether batching can be used and
 * applies the first settings. applySettings and applyFilters rebuild the settings or the filters
 * and restart a running scan, because both only take effect at startScan. start and stop are
 * synchronized and maintain the scanning flag. ScanResultCallback also writes to that flag, and to
 * lastErrorCode, hardwareFilterDisabled and the filters list, when a scan fails.
 */
package scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import app.beacon.ScanCallbackProxy;
import app.beacon2.DeviceInfoUuids;
import app.config.ConfigFlag;
import app.data.UuidUtils;
import app.log.Logger;
import app.callara.ManufacturerFilter;
import app.settings.ScanConfig;
import bluetooth.beacon.EddystoneParser;

/**
 * Wraps {@link android.bluetooth.le.BluetoothLeScanner}. Supports hardware
 * filtering and batch scanning.
 *
 * NOTE: batch scanning is not used on Samsung SM-G models.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FilteredBleScanner implements ScanStrategy {

    public final Context context;
    public final BluetoothAdapter adapter;
    public final Scanner.Listener listener;

    /**
     * Handed to startScan on each start. It is refilled by applyFilters and emptied by
     * ScanResultCallback on error -99. An empty list starts a scan with no hardware filter.
     */
    public final ArrayList<ScanFilter> filters = new ArrayList<>();
    public final ScanSettings.Builder settingsBuilder;
    public final ScanResultCallback scanCallback;

    public BluetoothLeScanner leScanner;
    /**
     * Decided once in the constructor. It controls both the report delay and whether
     * flushPendingResults does anything.
     */
    public boolean batchingSupported;
    public boolean scanning;
    /**
     * Set by ScanResultCallback on error -99; once set, applyFilters leaves the filter list alone.
     */
    public boolean hardwareFilterDisabled;
    /**
     * Holds the last error reported to ScanResultCallback so that a repeated code is ignored;
     * start clears it.
     */
    public Integer lastErrorCode;

    /** Periods last applied by
     * {@link ScanStrategy#applySettings(ScanPeriods, boolean, boolean)}.
     *
     * @see ScanPeriods
     */
    public ScanPeriods periods;

    public FilteredBleScanner(Context context,
                                 ScanPeriods scanPeriods,
                                 ScanCallbackProxy listener) {
        if (context == null) throw new NullPointerException("context == null");
        this.context = context;
        this.listener = listener;
        // Without the LE feature all four final fields are null. start then returns false on the
        // null adapter, and applySettings returns right after storing the periods.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Logger.info("No Bluetooth LE on this device.");
            this.adapter = null;
            this.leScanner = null;
            this.scanCallback = null;
            this.settingsBuilder = null;
        } else {
            BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            // If the adapter is null, leScanner stays null and batching is off, but the settings
            // builder and callback are still created below.
            adapter = bluetoothManager.getAdapter();
            if (adapter != null) {
                boolean canBatch = false;
                try {
                    boolean ignoreSamsungBug = ! Build.MANUFACTURER.equalsIgnoreCase("samsung") ||
                            ! Build.MODEL.toLowerCase().startsWith("sm-g");
                    canBatch = adapter.isOffloadedScanBatchingSupported() &&
                            !ConfigFlag.DISABLE_BATCH_SCANNING.isSet(context) &&
                            ignoreSamsungBug;
                } catch (NullPointerException e) {
                   // Any NullPointerException raised while querying the adapter or build values
                   // leaves batching off.
                   canBatch = false;
                }
                batchingSupported = canBatch;
                leScanner = adapter.getBluetoothLeScanner();
            } else {
                batchingSupported = false;
            }
            settingsBuilder = new ScanSettings.Builder();

            // doLhp true starts in SCAN_MODE_BALANCED. Since scanning is still false, no restart
            // happens, so it does not matter that scanCallback is assigned after this call.
            applySettings(scanPeriods, true, false);

            scanCallback = new ScanResultCallback(this);
        }
    }

    @Override
    public final void flushPendingResults() {
        if (batchingSupported && scanCallback != null) {
            // Delivers results buffered by the controller to scanCallback now instead of after the
            // report delay.
            leScanner.flushPendingScanResults(scanCallback);
        }
    }

    /** Updates {@link ScanPeriods} data, set by {@link Scanner}.
     *
     * If {@link ScanStrategy} has started scanning already, will reset and restart the scan
     * to apply new parameters.
     *
     * @param newPeriods contains the scan and pause durations
     * @param doLhp switches the scan mode between
     *              {@link android.bluetooth.le.ScanSettings#SCAN_MODE_BALANCED} when set, and
     *              {@link android.bluetooth.le.ScanSettings#SCAN_MODE_LOW_LATENCY} otherwise
     * @param doIgnoreBatching disables the report delay even when batching is supported
     */
    @Override
    public void applySettings(ScanPeriods newPeriods, boolean doLhp, boolean doIgnoreBatching) {
        // Throws NullPointerException for null periods before any state is changed.
        newPeriods.toString();
        this.periods = newPeriods;
        if (settingsBuilder == null) {
            return;
        }
        if (batchingSupported && !doIgnoreBatching) {
            // The report delay equals the scan period, so with scanMillis 20000 the controller may
            // hold results for up to 20 seconds and deliver them as one batch.
            settingsBuilder.setReportDelay(newPeriods.scanMillis);
        } else {
            settingsBuilder.setReportDelay(0L);
        }
        settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        settingsBuilder.setScanMode(doLhp
                ? ScanSettings.SCAN_MODE_BALANCED
                : ScanSettings.SCAN_MODE_LOW_LATENCY);
        // The builder is only read in start, so a running scan is restarted to pick up the new
        // mode and delay.
        if (scanning) {
            stop();
            start();
        }
    }

    /** Updates {@link ScanFilter} instances, kept by this {@link ScanStrategy}, which will be
     * passed to the current {@link BluetoothLeScanner}.
     *
     * @param config new {@link ScanConfig}
     */
    @Override
    public final void applyFilters(ScanConfig config) {
        // Every early return here keeps the previous filter list unchanged.
        if (adapter == null || isBluetoothOff()) {
            return;
        }
        if (!adapter.isOffloadedFilteringSupported() ||
                ConfigFlag.DISABLE_HARDWARE_FILTERING.isSet(context) ||
                hardwareFilterDisabled) {
            return;
        }

        // hardware filtering is skipped on some Motorola and Samsung models
        boolean doIt = ! Build.MANUFACTURER.equalsIgnoreCase("motorola") ||
                (! (Build.MODEL.toLowerCase().startsWith("motoe")
                    || Build.MODEL.toLowerCase().startsWith("xt1526")
                    || Build.MODEL.toLowerCase().startsWith("xt1021")
                    || Build.MODEL.toLowerCase().startsWith("xt0000")));

        // The Samsung check runs only when the Motorola check did not already disable filtering.
        if (doIt) {
            doIt = ! Build.MANUFACTURER.equalsIgnoreCase("samsung") ||
                    ! Build.MODEL.toLowerCase().startsWith("sm-g90");
        }
        if (!doIt) {
            return;
        }


        // The list is rebuilt from scratch only after all the gating checks above pass.
        filters.clear();
        ArrayList<ScanFilter> estimoteFilters = new ArrayList<>();
        // set when a filter without UUID, major and minor is found
        boolean matchAnyDevice = false;
        // Each payload is two fixed bytes, then the UUID as 16 big-endian bytes, then major and
        // minor as 2-byte shorts. Each part is written only when the one before it was present, so
        // a minor without a major is dropped. With a UUID and a major the payload is 2 + 16 + 2 =
        // 20 bytes.
        if (config.camaroFilters != null && !config.camaroFilters.isEmpty()) {
            for (ManufacturerFilter filter : config.camaroFilters) {
                final ScanFilter.Builder builder = new ScanFilter.Builder();
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                final DataOutputStream stream = new DataOutputStream(outputStream);
                try {
                    stream.write(2);
                    stream.write(21);
                    if (filter.uuid != null) {
                        ByteBuffer buffer = ByteBuffer.allocate(16);
                        buffer.putLong(filter.uuid.getMostSignificantBits());
                        buffer.putLong(filter.uuid.getLeastSignificantBits());
                        stream.write(buffer.array());
                        if (filter.major != null) {
                            stream.writeShort(filter.major);
                            if (filter.minor != null) {
                                stream.writeShort(filter.minor);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                builder.setManufacturerData(76, outputStream.toByteArray());
                estimoteFilters.add(builder.build());
                // A filter with no UUID, major or minor ends the loop, so later manufacturer
                // filters are not added. It also adds the device-name filter below.
                if (filter.uuid == null && filter.major == null && filter.minor == null) {
                    matchAnyDevice = true;
                    break;
                }
            }
        }
        if (config.estimoteManufacturer) {
            ScanFilter.Builder builder = new ScanFilter.Builder();
            // An empty data array matches any advertisement carrying this manufacturer id,
            // whatever its payload.
            builder.setManufacturerData(349, new byte[0]);
            estimoteFilters.add(builder.build());
        }
        if (config.eddystone) {
            ScanFilter.Builder builder = new ScanFilter.Builder();
            builder.setServiceUuid(EddystoneParser.EDDYSTONE_SERVICE_UUID);
            estimoteFilters.add(builder.build());
        }
        if (config.estimoteServiceData || config.estimoteServiceUuid) {
            ScanFilter.Builder builder = new ScanFilter.Builder();
            ParcelUuid serviceUuid = UuidUtils.fromBytes(new byte[]{-102, -2});
            builder.setServiceUuid(serviceUuid);
            estimoteFilters.add(builder.build());
        }
        if (matchAnyDevice) {
            ScanFilter.Builder builder = new ScanFilter.Builder();
            builder.setDeviceName("estimote");
            builder.setServiceData(DeviceInfoUuids.DEVICE_INFO_SERVICE, new byte[7], new byte[7]);
            estimoteFilters.add(builder.build());
        }
        filters.addAll(estimoteFilters);
        filters.size();
        // As in applySettings, filters are only read by startScan, so a running scan is restarted.
        if (scanning) {
            stop();
            start();
        }
    }

    /**
     * Returns true for a missing, disabled or not fully on adapter. If the adapter throws, it
     * returns false and the scan is attempted anyway.
     */
    public final boolean isBluetoothOff() {
        try {
            if (adapter == null
                    || !adapter.isEnabled()
                    || adapter.getState() != BluetoothAdapter.STATE_ON) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    @Override
    public final void destroy() {
        stop();
    }

    @Override
    public final synchronized boolean start() {
        // A second start returns false rather than true, so callers cannot tell it apart from a
        // failure.
        if (scanning) {
            return false;
        }
        if (adapter == null) {
            return false;
        }
        if (isBluetoothOff()) {
            return false;
        }
        // getBluetoothLeScanner can return null while Bluetooth is off, so a missing scanner is
        // fetched again on each start.
        if (leScanner == null) {
            leScanner = adapter.getBluetoothLeScanner();
        }

        if (leScanner == null) {
            return false;
        }
        try {
            // Cleared so that onScanFailed reacts to the first failure of this attempt, even if it
            // repeats the previous code.
            lastErrorCode = null;
            leScanner.startScan(this.filters, settingsBuilder.build(), scanCallback);
        } catch (Exception e) {
            Logger.warn("Bluetooth is off, not starting scanning", e);
            // The listener is notified the same way ScanResultCallback notifies it on failures
            // other than -99.
            listener.onStart();
            return false;
        }
        // Set only after startScan returns. Failures reported later through onScanFailed clear it
        // again.
        scanning = true;
        return true;
    }

    @Override
    public final synchronized void stop() {
        try {
            if (!scanning
                    || leScanner == null
                    || adapter == null
                    || isBluetoothOff()
                    || adapter.getState() != BluetoothAdapter.STATE_ON) {
                return;
            }
            // Flushing before stopScan hands any batched results to the callback before the scan
            // ends.
            flushPendingResults();
            leScanner.stopScan(scanCallback);
        } catch (Exception e) {
            Log.wtf("EstimoteSDK", Logger.prefix() + "BluetoothAdapter throws unexpected exception", e);
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            writer.toString();
        } finally {
            // The flag is cleared even on an early return or an exception, so a later start is not
            // blocked if Bluetooth went off mid-scan.
            scanning = false;
        }

    }
}
