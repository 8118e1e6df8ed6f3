/*
 * Singleton that watches activity and memory callbacks to decide whether the app is in the
 * background. A UI_HIDDEN trim marks it backgrounded, and the next activity create or resume marks
 * it foregrounded. Each transition notifies the registered listeners once, while holding the
 * instance lock.
 */
package api.state;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ForegroundMonitor implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    public interface ForegroundListener {
        /**
         * The app transitioned between foreground and background.
         *
         * `isBackground` is true when the app moved to the background
         * and false when it returned to the foreground.
         */
        void onVisibilityChanged(boolean isBackground);
    }

    /**
     * Shared instance; notifyListeners locks on it, so any code changing listeners must lock on
     * the same object.
     */
    public static final ForegroundMonitor instance = new ForegroundMonitor();

    public boolean initialized = false;

    /** True while the app is considered to be in the background. */
    public final AtomicBoolean wasBackgrounded = new AtomicBoolean();

    /** Set once a lifecycle change has been observed. */
    public final AtomicBoolean visible = new AtomicBoolean();

    /**
     * This is a plain ArrayList, so it must only be iterated or modified while synchronized on
     * instance.
     */
    public final ArrayList<ForegroundListener> listeners = new ArrayList<>();

    ///
    ///  Activity Lifecycle Methods
    ///

    public final void notifyListeners(boolean isBackground) {
        // Listeners run while the lock is held, so a listener that changes the list on another
        // thread blocks that thread until the loop ends.
        synchronized (instance) {
            for (ForegroundListener listener : listeners) {
                listener.onVisibilityChanged(isBackground);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // compareAndSet lets only the first create or resume after a background transition notify
        // listeners, even when callbacks race.
        final boolean changedFromBackgrounded = wasBackgrounded.compareAndSet(true, false);
        visible.set(true);

        if (changedFromBackgrounded) {
            notifyListeners(false);
        }
    }

    /**
     * These lifecycle events do not affect the state.
     */
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
    @Override public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // This does the same as onActivityResumed, so a new activity also counts as returning to
        // the foreground.
        final boolean changedFromBackgrounded = wasBackgrounded.compareAndSet(true, false);
        visible.set(true);

        if (changedFromBackgrounded) {
            notifyListeners(false);
        }
    }

    ///
    ///  Application Lifecycle Methods
    ///

    @Override
    public void onTrimMemory(int level) {
        // Only UI_HIDDEN counts as going to the background, and compareAndSet stops repeated trims
        // from notifying again.
        if (level == TRIM_MEMORY_UI_HIDDEN && wasBackgrounded.compareAndSet(false, true)) {
            visible.set(true);
            notifyListeners(true);
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {}
    @Override public void onLowMemory() {}
}
