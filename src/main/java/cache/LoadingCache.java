/*
 * Caches values that are loaded asynchronously. On a miss, get starts one load per key through the
 * Loader and parks later callers' callbacks in a PendingLoad kept in waiters. When the loader
 * delivers, the value is stored in entries, every parked callback is served, and the waiter is
 * removed. Expiry happens lazily: a get sweeps out entries that are too old or idle too long, at
 * most once per sweep interval.
 */
package cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class LoadingCache<K, V> {

    public interface Loader<K, V> {
        void load(K key, Callback2<V> callback);
    }

    public interface Callback2<V> {
        void deliver(V value);
    }

    public static final class Entry<K, V> {
        public K key;
        public V value;
        public long loadedAt;
        public Long lastAccess; // mutable, null if never accessed directly
    }

    /**
     * Groups the callbacks waiting on one in-flight load with the lock that orders queuing against
     * delivery.
     */
    public static final class PendingLoad<V> {
        public final List<Callback2<V>> callbacks;
        public final ReentrantReadWriteLock lock;

        public PendingLoad(List<Callback2<V>> callbacks) {
            this.callbacks = callbacks;
            this.lock = new ReentrantReadWriteLock();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if ((obj == null) || (getClass() != obj.getClass())) {
                return false;
            }

            PendingLoad other = (PendingLoad) obj;

            // Equality compares only the callback lists. get checks waiters by identity, so this
            // does not affect queuing.
            return (callbacks != null) ? callbacks.equals(other.callbacks) : (other.callbacks == null);
        }

        @Override
        public int hashCode() {
            return (callbacks != null) ? callbacks.hashCode() : 0;
        }
    }

    public Loader<K, V> loader;
    /**
     * 30 seconds, which is 30000 ms.
     */
    public long sweepIntervalMillis = TimeUnit.SECONDS.toMillis(30);

    /**
     * Age limit of 600000 ms, counted from loadedAt; idle limit of 180000 ms, counted from the
     * last cache hit.
     */
    public long maxAgeMillis = TimeUnit.MINUTES.toMillis(10);
    public long idleTimeoutMillis = TimeUnit.MINUTES.toMillis(3);
    /**
     * Null until the first sweep, so the first get always sweeps.
     */
    public Long lastSweep;

    public ConcurrentHashMap<K, Entry<K, V>> entries = new ConcurrentHashMap<>();
    public ConcurrentHashMap<K, PendingLoad<V>> waiters = new ConcurrentHashMap<>();

    public LoadingCache(Loader<K, V> loader) {
        this.loader = loader;
    }

    /**
     * Retrieves a cached object, loading it if necessary. Note the passed callback may be invoked on an arbitrary
     * thread and repeatedly.
     */
    public final void get(K key, Callback2<V> callback) {
        Entry<K, V> entry = entries.get(key);
        long now = System.currentTimeMillis();

        // possible sweep
        if (lastSweep == null || (now - lastSweep > sweepIntervalMillis)) {
            Set<K> expired = new HashSet<>();
            long nowMillis = System.currentTimeMillis();

            for (Entry<K, V> current : entries.values()) {
                // An entry never hit since loading has a null idle time and can expire only by
                // age.
                Long idleMillis = current.lastAccess != null ? (nowMillis - current.lastAccess) : null;
                long ageMillis = (nowMillis - current.loadedAt);

                // With loadedAt 0, lastAccess 100000 and now 290000, the idle time is 190000,
                // which is over 180000, so the entry is removed even though its age of 290000 is
                // under 600000.
                if ((idleMillis != null && idleMillis > idleTimeoutMillis) || ageMillis > maxAgeMillis) {
                    expired.add(current.key);
                }
            }

            entries.keySet().removeAll(expired);
            lastSweep = now;
        }

        PendingLoad<V> pending;

        if (entry != null) {
            callback.deliver(entry.value);
            entry.lastAccess = System.currentTimeMillis();
        } else if ((pending = waiters.get(key)) == null) {
            // we are the first to get a callback for this key
            final PendingLoad<V> created = new PendingLoad<>(Collections.<Callback2<V>>synchronizedList(new ArrayList<Callback2<V>>()));

            // The first callback is listed before the waiter is published, so delivery always
            // includes it.
            created.callbacks.add(callback);

            // Stores the entry first so that new gets hit the cache, then serves the queue under
            // the write lock.
            Callback2<V> deliverer = new Callback2<V>() {
                @Override
                public final void deliver(V value) {
                    final Entry<K, V> loaded = new Entry<>();

                    loaded.key = key;
                    loaded.value = value;
                    loaded.loadedAt = System.currentTimeMillis();

                    entries.put(key, loaded);

                    created.lock.writeLock().lock();
                    try {
                        for (Callback2<V> waiter : created.callbacks) {
                            waiter.deliver(value);
                        }
                        // The waiter is removed while the lock is still held, so a queuer that
                        // later takes the lock sees it gone instead of adding to a list that was
                        // already drained.
                        waiters.remove(key);
                    } finally {
                        created.lock.writeLock().unlock();
                    }
                }
            };

            // The waiter is published before loading starts so that concurrent gets queue on it;
            // the loader may deliver synchronously inside this call.
            waiters.put(key, created);
            loader.load(key, deliverer);
        } else {
            // a load for that key is already running, queue the callback to be served when it finishes

            boolean queued;

            pending.lock.writeLock().lock();

            try {
                // Identity check under the lock: if delivery already finished, the callback would
                // never be served here.
                queued = waiters.get(key) == pending;
                if (queued) {
                    pending.callbacks.add(callback);
                }
            } finally {
                pending.lock.writeLock().unlock();
            }

            // Retries the whole lookup, which finds the stored entry or starts a fresh load.
            if (!queued) {
                get(key, callback);
            }
        }
    }
}
