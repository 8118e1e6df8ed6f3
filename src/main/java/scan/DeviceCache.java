/*
 * Caches beacon scan results per device so stale ones can be dropped and the rest read out grouped
 * by frame type. addFrame derives a string key from the result's identifier and either inserts a
 * new Entry or overwrites the existing one in place. removeExpired walks a map and drops entries
 * by age, using a fixed timeout for telemetry and a scan-period-based window for the rest.
 * Snapshot copies both maps into per-type lists for reading.
 */
package scan;

import app.api.request.PlanMappings;
import app.bytes.ByteSlice;
import app.frame.FrameType;
import app.callara.Beacon;
import app.result.BeaconResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

// cache of scan frames keyed by frame type and device identifier
// eddystone telemetry entries expire after a fixed timeout, all other entries
// once they are older than twice the scan period (but at least the entry lifetime)
public final class DeviceCache {
    public final static long entryTimeoutMillis = TimeUnit.SECONDS.toMillis(20);
    public final static long staleTimeoutMillis = TimeUnit.SECONDS.toMillis(100);

    public final ConcurrentHashMap<String, Entry> uidEntries;
    public final ConcurrentHashMap<String, Entry> telemetryEntries;
    public ScanPeriods scanPeriods;
    public long entryLifetime;

    public DeviceCache() {
        // entryLifetime is the floor of the non-telemetry expiry window in removeExpired, so it
        // should stay positive.
        this.entryLifetime = entryTimeoutMillis;
        this.scanPeriods = new ScanPeriods(entryTimeoutMillis, 30000L);
        this.uidEntries = new ConcurrentHashMap<>();
        this.telemetryEntries = new ConcurrentHashMap<>();
    }

    /**
     * Both branches write to uidEntries. The frame type and the key prefix chosen by eddystoneKey
     * differ, so telemetry and UID results from the same identifier are kept as separate entries.
     */
    public final void addFrame(BeaconResult result, long millisTimestamp) {
        if (result.telemetry != null) {
            String eddystoneKey = eddystoneKey(result);
            putEntry(uidEntries, eddystoneKey, result, FrameType.EDDYSTONE_TELEMETRY, millisTimestamp);
        } else {
            String eddystoneKey = eddystoneKey(result);
            putEntry(uidEntries, eddystoneKey, result, FrameType.EDDYSTONE_UID, millisTimestamp);
        }
    }

    /**
     * The timestamp must use the same clock as the one passed to addFrame, because age is measured
     * as the difference of the two.
     */
    public final void removeExpired(ConcurrentHashMap<String, Entry> map, long timestamp) {
        Iterator<Map.Entry<String, Entry>> iterator =
                map.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry value = iterator.next().getValue();
            // Strict comparison: with staleTimeoutMillis of 100000, an entry aged exactly 100000
            // ms is kept and one aged 100001 ms is removed.
            final boolean isTelemetryOld = value.type == FrameType.EDDYSTONE_TELEMETRY &&
                    (timestamp - value.timestamp) > staleTimeoutMillis;
            if (isTelemetryOld) {
                iterator.remove();
            } else if (value.type != FrameType.EDDYSTONE_TELEMETRY){
                // The window is recomputed per entry from the current scanPeriods. For example,
                // with scanMillis 20000 and entryLifetime 20000 it is max(40000, 20000) = 40000
                // ms. A scan period shorter than entryLifetime / 2 falls back to entryLifetime.
                final long maxCacheWindow = Math.max(2 * scanPeriods.scanMillis, entryLifetime);
                if (timestamp - value.timestamp > maxCacheWindow) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Reusing an existing Entry keeps its map slot and refreshes frame, type and timestamp. A null
     * beacon throws NullPointerException in both branches, here or in the Entry constructor.
     */
    public static void putEntry(ConcurrentHashMap<String, Entry> map, String eddystoneKey, Object beacon, FrameType type, long timestamp) {
        Entry entry = map.get(eddystoneKey);
        if (entry == null) {
            map.put(eddystoneKey, new Entry(type, beacon, timestamp));
        } else {
            entry.frame = Objects.requireNonNull(beacon);
            entry.type = type;
            entry.timestamp = timestamp;
        }
    }

    public static String estimoteKey(Beacon beacon) {
        return PlanMappings.newBuilderWith("ESTIMOTE_DEFAULT", "-")
                .append(ByteSlice.wrap(beacon.estimoteId.bytes).toBytes())
                .toString();
    }

    public static String eddystoneKey(BeaconResult result) {
        // The prefix passed to the builder depends on whether telemetry is present, so one
        // identifier yields two distinct keys for its two frame kinds.
        return result.telemetry != null ?
                PlanMappings.newBuilderWith("EDDYSTONE_TELEMETRY", "-")
                        .append(ByteSlice.wrap(result.identifier.bytes).toBytes())
                        .toString() :
                PlanMappings.newBuilderWith("EDDYSTONE_UID", "-")
                        .append(ByteSlice.wrap(result.identifier.bytes).toBytes())
                        .toString();
    }

    public static final class Entry {
        public Object frame;
        public FrameType type;
        /**
         * timestamp is boxed, so removeExpired unboxes it on every comparison.
         */
        public Long timestamp;

        public Entry(FrameType type, Object frame, Long timestamp) {
            this.type = type;
            this.frame = Objects.requireNonNull(frame);
            this.timestamp = timestamp;
        }
    }

    public static final class Snapshot {
        public final HashMap<FrameType, List<Object>> uidFrames = new HashMap<>();
        public final HashMap<FrameType, List<Object>> telemetryFrames = new HashMap<>();

        public Snapshot(ConcurrentHashMap<String, Entry> uidEntries,
                 ConcurrentHashMap<String, Entry> telemetryEntries) {
            // Pre-filling a list for every FrameType means the get calls below never return null
            // for an entry whose type is set.
            for (FrameType type : FrameType.values()) {
                uidFrames.put(type, new ArrayList<>());
                telemetryFrames.put(type, new ArrayList<>());
            }
            for (Entry entry : uidEntries.values()) {
                uidFrames.get(entry.type).add(entry.frame);
            }
            for (Entry entry : telemetryEntries.values()) {
                telemetryFrames.get(entry.type).add(entry.frame);
            }
        }

        /**
         * Reads only uidFrames. The cast is unchecked, so the caller's T must match what was
         * stored. A null type finds no list and yields an empty list.
         */
        public final <T> List<T> framesOf(FrameType type) {
            return uidFrames.get(type) != null ?
                    (List<T>) uidFrames.get(type) :
                    Collections.<T>emptyList();
        }
    }
}
