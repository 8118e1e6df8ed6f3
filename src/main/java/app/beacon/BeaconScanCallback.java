/*
 * Handles a BLE scanner's three callbacks for a BeaconService, whose fields it reads and writes
 * directly. onDeviceFound parses each advertisement and stores the first recognised frame in the
 * service's DeviceCache, stamped with the sighting time. onBatchEnd expires stale cache entries
 * and snapshots what is left. It then updates scan targets and tracked devices from the Estimote
 * frames, and sends each result kind that has pending requests as a Message with a "rangingResult"
 * payload. It ends by stamping service.K, which onDeviceFound checks so it can post a
 * BeaconScanTask when batch ends stop arriving.
 */
package app.beacon;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.estimote.sdk.service.BeaconService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.callara.Beacon;
import app.callara.BeaconAddress;
import app.callara.BeaconParser;
import app.callara.DeviceId;
import app.callara.ManufacturerFilter;
import app.callara.Callara;
import ble.ScanData;
import bytes.ByteSlice;
import eddystone.BeaconResult;
import eddystone.Eid;
import eddystone.TelemetryData;
import bluetooth.beacon.BeaconCollection;
import bluetooth.beacon.BeaconIdentity;
import bluetooth.beacon.EddystoneParser;
import frames.FrameType;
import location.LocationParser;
import location.LocationSorter;
import logging.Logger;
import positioning.LocationPacket;
import app.beacon2.BeaconScanner;
import ranging.MonitoringResult;
import app.beacon2.CallaraDataParser;
import app.beacon2.CallaraScanner;
import app.beacon2.CallaraUpdateCallback;
import ranging.RangingResult;
import app.beacon2.ResultCallback;
import app.beacon2.ScanManager;
import app.beacon2.ScanResultStore;
import app.beacon2.ScanTarget;
import app.beacon2.TrackedDevice;
import reports.TelemetryReport;
import rssi.RssiFilter;
import scan.DeviceCache;
import scan.Scanner;
import app.beacon3.Telemetry;
import sorting.TelemetrySorter;
import upload.TelemetryUploader;

public final class BeaconScanCallback
implements Scanner.Listener {
    /**
     * Shared with the MonitoringCallback and CallaraCallback this class creates, which reach the
     * cache through their owner's service.
     */
    public final BeaconService service;

    public BeaconScanCallback(BeaconService beaconService) {
        this.service = beaconService;
    }

    @Override
    public final void onBatchEnd() {
        this.service.c();
        // One elapsed-realtime reading serves expiry, sighting checks and exit detection for this
        // whole batch, so all of them agree on "now".
        long l = SystemClock.elapsedRealtime();
        DeviceCache deviceCache = this.service.n;
        // Expiry runs before the snapshot, so the results sent below never include frames that
        // have timed out by l.
        deviceCache.removeExpired(deviceCache.uidEntries, l);
        deviceCache.removeExpired(deviceCache.telemetryEntries, l);
        DeviceCache.Snapshot snapshot = new DeviceCache.Snapshot(deviceCache.uidEntries, deviceCache.telemetryEntries);
        ScanManager scanManager = this.service.s;
        // list holds this batch's Estimote frames; list2 reads the telemetry map directly and
        // falls back to an empty list when it has no Estimote entry.
        List list = snapshot.framesOf(FrameType.ESTIMOTE_DEFAULT);
        List list2 = (List) snapshot.telemetryFrames.get(FrameType.ESTIMOTE_DEFAULT) != null ? (List) snapshot.telemetryFrames.get(FrameType.ESTIMOTE_DEFAULT) : Collections.emptyList();
        // filterDevices gets this batch's Estimote frames before the per-target replies below read
        // scanTarget.devices.
        for (ScanTarget scanTarget : (HashSet<ScanTarget>) scanManager.scanTargets) {
            scanTarget.filterDevices(list);
        }
        scanManager.collectNewDevices(list, list2, l);
        ArrayList<TrackedDevice> arrayList = new ArrayList<TrackedDevice>();
        // The exit window is twice the range period or the current period, whichever is larger.
        // With periodMillis 1000 and currentPeriod 1500 it is 2000 ms, so a device last seen 2500
        // ms ago counts as gone, as does one whose lastSeenMillis is -1.
        long l2 = Math.max(scanManager.rangeTracker.periodMillis * 2L, scanManager.currentPeriod);
        Iterator iterator = scanManager.trackedDevices.iterator();
        while (iterator.hasNext()) {
            TrackedDevice trackedDevice = (TrackedDevice) iterator.next();
            // devices flagged as inside but not seen within the period are reset and reported
            if (trackedDevice.connected && !(trackedDevice.lastSeenMillis != -1L && l - trackedDevice.lastSeenMillis < l2)) {
                trackedDevice.lastSeenMillis = -1L;
                trackedDevice.connected = false;
                arrayList.add(trackedDevice);
            }
        }
        // Copied after filterDevices has run; the ranging replies near the end iterate this copy,
        // not the live set.
        ArrayList<ScanTarget> arrayList2 = new ArrayList<ScanTarget>(scanManager.scanTargets);
        // q, r, t and u each gate one result kind; a kind with no pending requests is neither
        // built nor sent.
        if (!this.service.q.requests.isEmpty()) {
            List list3 = snapshot.framesOf(FrameType.EDDYSTONE_UID);
            List list4 = snapshot.framesOf(FrameType.EDDYSTONE_TELEMETRY);
            ArrayList<BeaconResult> arrayList3 = new ArrayList<BeaconResult>();
            // Each UID frame is paired with the first telemetry frame at the same address; when
            // none matches, the telemetry timestamp and data in the merged result are null.
            for (BeaconResult beaconAddress : (List<BeaconResult>) list3) {
                BeaconAddress beaconAddress2 = beaconAddress.address;
                BeaconResult beaconResult = null;
                for (BeaconResult beaconResult2 : (List<BeaconResult>) list4) {
                    if (!beaconAddress2.equals(beaconResult2.address)) continue;
                    beaconResult = beaconResult2;
                    break;
                }
                BeaconAddress beaconAddress3 = beaconAddress.address;
                int n2 = beaconAddress.rssi;
                int n3 = beaconAddress.txPower;
                String string2 = beaconAddress.namespace;
                String string3 = beaconAddress.instance;
                String string4 = beaconAddress.url;
                Long l3 = beaconResult == null ? null : beaconResult.telemetryTimestamp;
                TelemetryData telemetryData = beaconResult == null ? null : beaconResult.telemetry;
                Eid eid = beaconAddress.eid;
                BeaconResult beaconResult3 = new BeaconResult(beaconAddress3, n2, n3, string2, string3, string4, l3, telemetryData, eid);
                arrayList3.add(beaconResult3);
            }
            // Sorted by BeaconCollection.RSSI_COMPARATOR and sent as what 7. A RemoteException is
            // only logged, and the later result kinds are still processed.
            Collections.sort(arrayList3, BeaconCollection.RSSI_COMPARATOR);
            try {
                Message message = Message.obtain(null, 7);
                message.getData().putParcelableArrayList("rangingResult", new ArrayList<Parcelable>(arrayList3));
                this.service.x.send(message);
            }
            catch (RemoteException remoteException) {
                Logger.warn("Error while delivering Eddystone scan");
            }
        }
        if (!this.service.r.requests.isEmpty()) {
            ScanResultStore scanResultStore = this.service.r;
            List list5 = snapshot.framesOf(FrameType.CALLARA);
            HashMap hashMap = new HashMap();
            for (Callara callara : (List<Callara>) list5) {
                // A device already in the store keeps its previous firmwareVersion when this frame
                // reports "Unknown", and its previous batteryLevel when this frame reports 1.
                // Every other field, type and color included, comes from the new frame.
                if (scanResultStore.devicesByKey.containsKey(callara.identifier)) {
                    Callara callara2 = (Callara) scanResultStore.devicesByKey.get(callara.identifier);
                    Callara callara3 = new Callara(callara.identifier, callara.region, callara.firmwareState, callara.hardwareVersion, "Unknown".equals(callara.firmwareVersion) ? callara2.firmwareVersion : callara.firmwareVersion, callara.bootloaderVersion, callara.temperature, callara.rssi, callara.isMoving, callara.xAcceleration, callara.yAcceleration, callara.zAcceleration, callara.currentMotionStateDuration, callara.lastMotionStateDuration, callara.batteryLevel == 1 ? callara2.batteryLevel : callara.batteryLevel, callara.power);
                    callara3.type = callara.type;
                    callara3.color = callara.color;
                    hashMap.put(callara.identifier, callara3);
                    continue;
                }
                hashMap.put(callara.identifier, callara);
            }
            // The store is replaced, not merged: a device missing from this batch is dropped, and
            // its remembered firmware and battery values go with it.
            scanResultStore.devicesByKey.clear();
            scanResultStore.devicesByKey.putAll(hashMap);
            ArrayList<Callara> arrayList4 = new ArrayList<Callara>(scanResultStore.devicesByKey.values());
            // Sent as what 10 through y.
            Collections.sort(arrayList4, ScanResultStore.QUALITY_ORDER);
            try {
                Message message = Message.obtain(null, 10);
                message.getData().putParcelableArrayList("rangingResult", new ArrayList<Parcelable>(arrayList4));
                this.service.y.send(message);
            }
            catch (RemoteException remoteException) {
                Logger.warn("Error while delivering Callara scan");
            }
        }
        if (!this.service.t.requests.isEmpty()) {
            // Telemetry frames are sorted in place by TelemetrySorter.ORDER; the message below
            // carries them as what 13.
            List list6 = snapshot.framesOf(FrameType.TELEMETRY);
            Collections.sort(list6, TelemetrySorter.ORDER);
            if (!list6.isEmpty() && !TextUtils.isEmpty(null)) {
                ArrayList<TelemetryReport> arrayList5 = new ArrayList<TelemetryReport>();
                for (Telemetry telemetry : (List<Telemetry>) list6) {
                    TelemetryReport telemetryReport = new TelemetryReport();
                    DeviceId deviceId = telemetry.deviceId;
                    float f2 = telemetry.ambientLight.floatValue();
                    float f3 = telemetry.temperature.floatValue();
                    telemetryReport.motion = new TelemetryReport.Motion();
                    long l4 = telemetry.motionDuration.unit.toSeconds(telemetry.motionDuration.amount);
                    long l5 = telemetry.previousMotionDuration.unit.toSeconds(telemetry.previousMotionDuration.amount);
                    long l6 = telemetry.uptime.unit.toSeconds(telemetry.uptime.amount);
                    long l7 = System.currentTimeMillis();
                    float f4 = telemetry.humidity.floatValue();
                    arrayList5.add(telemetryReport);
                }
                TelemetryUploader.getInstance();
                throw null;
            }
            try {
                Message message = Message.obtain(null, 13);
                message.getData().putParcelableArrayList("rangingResult", new ArrayList<Parcelable>(list6));
                this.service.z.send(message);
            }
            catch (RemoteException remoteException) {
                Logger.warn("Error while delivering Callara scan");
            }
        }
        if (!this.service.u.requests.isEmpty()) {
            // Location frames go out as what 16 through A.
            List list7 = snapshot.framesOf(FrameType.LOCATION);
            Collections.sort(list7, LocationSorter.ORDER);
            try {
                Message message = Message.obtain(null, 16);
                message.getData().putParcelableArrayList("rangingResult", new ArrayList<Parcelable>(list7));
                this.service.A.send(message);
            }
            catch (RemoteException remoteException) {
                Logger.warn("Error while delivering Callara scan");
            }
        }
        // Scheduling happens only when scanManager reports a sighting within l or at least one
        // device exited in this batch. In the else branch the last flag repeats
        // hasRecentSighting(l), so it is false when only exits caused the schedule.
        if (scanManager.hasRecentSighting(l) || !arrayList.isEmpty()) {
            if (this.service.e()) {
                BeaconService beaconService = this.service;
                beaconService.m.schedule(beaconService.D, false, true);
            } else {
                BeaconService beaconService = this.service;
                beaconService.m.schedule(beaconService.E, true, beaconService.s.hasRecentSighting(l));
            }
        }
        // Each reply has its own try, so a RemoteException from one messenger is logged and the
        // other replies in this batch are still sent.
        for (ScanTarget scanTarget : arrayList2) {
            try {
                // Each target gets what 3 with a RangingResult of its filter and its devices,
                // sorted in place by ScanTarget.DEVICE_ORDER; a target with no devices still gets
                // a reply with an empty list.
                Message message = Message.obtain(null, 3);
                Bundle bundle = message.getData();
                ManufacturerFilter manufacturerFilter = scanTarget.identifier;
                Collections.sort(scanTarget.devices, ScanTarget.DEVICE_ORDER);
                ArrayList devices = scanTarget.devices;
                bundle.putParcelable("rangingResult", new RangingResult(manufacturerFilter, devices));
                scanTarget.messenger.send(message);
            }
            catch (RemoteException remoteException) {
                Logger.error("Error while delivering responses", remoteException);
            }
        }
        for (TrackedDevice trackedDevice : arrayList) {
            try {
                // Exited devices get what 18 with a MonitoringResult whose state argument is 2 and
                // whose device list is empty. Their connected flag was already cleared above, so
                // each exit is reported once.
                Message message = Message.obtain(null, 18);
                Bundle bundle = message.getData();
                ManufacturerFilter manufacturerFilter = trackedDevice.identifier;
                List list8 = Collections.emptyList();
                bundle.putParcelable("monitoringResult", new MonitoringResult(manufacturerFilter, 2, list8));
                trackedDevice.messenger.send(message);
            }
            catch (RemoteException remoteException) {
                Logger.error("Error while delivering responses", remoteException);
            }
        }
        // Stamped after all replies are sent; onDeviceFound compares against this stamp to spot
        // stalled batches.
        this.service.K = SystemClock.elapsedRealtime();
    }

    /**
     * Parsers are tried in order: Estimote, Eddystone, Eddystone EID, Callara, telemetry,
     * location; the first that yields a result handles the packet and returns, and each runs in
     * its own try so a throwing parser falls through to the next.
     */
    @Override
    public final void onDeviceFound(int n2, long l, BluetoothDevice device, ScanData scanData) {
        // Used both for the shared RSSI filtering and as the cache frame type of a parsed Beacon.
        FrameType frameType = FrameType.ESTIMOTE_DEFAULT;
        this.service.c();
        BeaconService beaconService = this.service;
        long l2 = SystemClock.elapsedRealtime();
        Long l3 = beaconService.K;
        // post the scan task when no batch has ended for more than one and a half periods
        if (l3 != null) {
            long l4 = l2 - l3;
            long l5 = beaconService.L.periodMillis;
            // The threshold is periodMillis plus half of it: with 1000 ms periods, a gap of 1600
            // ms since K posts a task. K is reset to now first, so later packets post nothing
            // until another 1500 ms pass without a batch end.
            if (l4 > l5 / 2L + l5) {
                beaconService.K = l2;
                beaconService.v.post(new BeaconScanTask(beaconService));
            }
        }
        // This RSSI is filtered as an Estimote frame; Callara and location packets are filtered
        // again under their own frame types, and telemetry gets the raw value.
        int filteredRssi = this.service.F.filter(device, n2, l, frameType);
        Beacon beacon;
        try {
            beacon = BeaconParser.parseAdvertisement(device, filteredRssi, scanData);
        }
        catch (Exception exception) {
            Logger.error("Packet parsing error", exception);
            beacon = null;
        }
        if (beacon != null) {
            // Cached under DeviceCache.estimoteKey with the scan timestamp l, not the elapsed time
            // read above. The beacon then goes alone, with no telemetry, through
            // collectNewDevices, and that result is passed to BeaconService.b.
            DeviceCache.putEntry(this.service.n.uidEntries, DeviceCache.estimoteKey(beacon), beacon, frameType, l);
            BeaconService beaconService2 = this.service;
            ScanManager scanManager = beaconService2.s;
            BeaconService.b(beaconService2, scanManager.collectNewDevices(Collections.singleton(beacon), Collections.emptyList(), l));
            return;
        }
        BeaconResult beaconResult;
        try {
            beaconResult = EddystoneParser.parseBeacon(filteredRssi, l, device, scanData);
        }
        catch (Exception exception) {
            Logger.error("Eddystone packet parsing error", exception);
            beaconResult = null;
        }
        if (beaconResult != null) {
            // Eddystone frames go through DeviceCache.addFrame instead of putEntry, with the same
            // timestamp l.
            this.service.n.addFrame(beaconResult, l);
            return;
        }
        try {
            BeaconIdentity beaconIdentity;
            // A record too short for the reads below throws ArrayIndexOutOfBoundsException, which
            // is logged before Callara parsing is tried.
            if (!EddystoneParser.hasEddystoneService(scanData) || (scanData.scanRecord[11] & 0xF0) != 48) {
                beaconIdentity = null;
            } else {
                byte[] scanRecord = scanData.scanRecord;
                beaconIdentity = new BeaconIdentity(BeaconAddress.fromString(device.getAddress()), scanRecord[12], filteredRssi, ByteSlice.of(scanRecord, 13, 8));
            }
            if (beaconIdentity != null) {
                BeaconScanner beaconScanner = this.service.o;
                // Captures this sighting's timestamp l, as CallaraCallback does for Callara
                // frames.
                MonitoringCallback monitoringCallback = new MonitoringCallback(this, l);
                if (!TextUtils.isEmpty(null)) {
                    beaconScanner.resolver.resolve(beaconIdentity, new ResultCallback(monitoringCallback, beaconIdentity));
                }
                // An EID identity ends the chain here; Callara and later parsers are not tried.
                return;
            }
        }
        catch (Exception exception) {
            Logger.error("Eddystone EID packet parsing error", exception);
        }
        try {
            Callara callara = CallaraDataParser.parseCallara(scanData, this.service.F.filter(device, n2, l, FrameType.CALLARA));
            if (callara != null) {
                CallaraScanner callaraScanner = this.service.p;
                // CallaraCallback keeps l, so the entry it caches carries this sighting's time
                // rather than the time resolution completes.
                CallaraCallback callaraCallback = new CallaraCallback(this, l);
                // Resolution reports back through CallaraCallback, which writes the cache entry;
                // nothing is cached here directly.
                callaraScanner.scanCallbacks.resolve(callara, new CallaraUpdateCallback(callara, callaraCallback));
                return;
            }
        }
        catch (Exception exception) {
            Logger.error("Callara packet parsing error", exception);
        }
        try {
            Telemetry telemetry = this.service.I.parse(n2, l, scanData);
            if (telemetry != null) {
                // Telemetry and location entries are keyed by the string form of their deviceId,
                // in the same uidEntries map as Estimote frames.
                DeviceCache.putEntry(this.service.n.uidEntries, telemetry.deviceId.asString(), telemetry, FrameType.TELEMETRY, l);
                return;
            }
        }
        catch (Exception exception) {
            Logger.error("Callara packet parsing error", exception);
        }
        // This is the last parser: when it also yields null or throws, the packet is dropped and
        // nothing is cached.
        try {
            RssiFilter rssiFilter = this.service.F;
            FrameType locationType = FrameType.LOCATION;
            LocationPacket locationPacket = LocationParser.parse(scanData, rssiFilter.filter(device, n2, l, locationType));
            if (locationPacket != null) {
                DeviceCache.putEntry(this.service.n.uidEntries, locationPacket.deviceId.asString(), locationPacket, locationType, l);
                return;
            }
        }
        catch (Exception exception) {
            Logger.error("Location packet parsing error", exception);
        }
    }

    @Override
    public final void onStart() {
        // -1 is the code passed to BeaconService.a at start; BluetoothStateReceiver passes -2 for
        // repeated quick toggles.
        this.service.g();
        BeaconService.a(this.service, -1);
    }
}
