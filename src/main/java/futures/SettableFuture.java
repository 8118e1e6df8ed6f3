/*
 * A future that is completed by hand: set stores a value, setException stores a failure, and
 * setFuture ties the result to another ListenableFuture. Each method completes only through a
 * compare-and-set from null, so the first call to succeed wins and later calls return false.
 */
package futures;

import java.util.Objects;

import concurrent.ListenableFuture;

public final class SettableFuture<V> extends AbstractFuture<V> {

    public final boolean set(V value) {
        // A null field means not yet set, so a null result is stored as the NULL sentinel.
        Object valueToSet = value == null ? AbstractFuture.NULL : value;
        if (AbstractFuture.ATOMIC_HELPER.casValue(this, null, valueToSet)) {
            AbstractFuture.complete(this);
            return true;
        }
        return false;
    }

    public final boolean setException(Throwable throwable) {
        // A null throwable is rejected with NullPointerException before any state changes.
        AbstractFuture.Failure failure = new AbstractFuture.Failure(Objects.requireNonNull(throwable));
        if (AbstractFuture.ATOMIC_HELPER.casValue(this, null, failure)) {
            AbstractFuture.complete(this);
            return true;
        }
        return false;
    }

    public final boolean setFuture(ListenableFuture<? extends V> future) {
        Objects.requireNonNull(future);
        Object localValue = this.value;
        if (localValue == null) {
            // When the source has already finished, its outcome is copied at once without a
            // listener.
            if (future.isDone()) {
                Object futureValue = AbstractFuture.getFutureValue(future);
                if (!AbstractFuture.ATOMIC_HELPER.casValue(this, null, futureValue)) {
                    return false;
                }
                AbstractFuture.complete(this);
                return true;
            }
            // Otherwise a SetFuture placeholder is installed; it fills this future when the source
            // completes, through a listener run directly on the completing thread.
            AbstractFuture.SetFuture setFuture = new AbstractFuture.SetFuture<>(this, future);
            if (AbstractFuture.ATOMIC_HELPER.casValue(this, null, setFuture)) {
                try {
                    future.addListener(setFuture, DirectExecutor.INSTANCE);
                } catch (Throwable t) {
                    AbstractFuture.Failure failure;
                    try {
                        failure = new AbstractFuture.Failure(t);
                    } catch (Throwable fallback) {
                        failure = AbstractFuture.Failure.FALLBACK_INSTANCE;
                    }
                    // If registering the listener fails, the placeholder is swapped for a failure,
                    // but only if it is still in place; true is returned either way.
                    AbstractFuture.ATOMIC_HELPER.casValue(this, setFuture, failure);
                }
                return true;
            }
            // The compare-and-set lost a race, so the value another caller stored is read again.
            localValue = this.value;
        }
        // propagate a cancellation of this future to the given one
        if (localValue instanceof AbstractFuture.Cancellation) {
            future.cancel(((AbstractFuture.Cancellation) localValue).wasInterrupted);
        }
        return false;
    }
}
