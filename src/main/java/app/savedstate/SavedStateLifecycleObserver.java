/*
 * Lifecycle observer that copies start and stop onto the registry's f field: ON_START sets it to
 * true, ON_STOP sets it to false, and every other event leaves it unchanged.
 */
package app.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class SavedStateLifecycleObserver implements LifecycleEventObserver {
    public final androidx.savedstate.a_2 registry;

    public SavedStateLifecycleObserver(androidx.savedstate.a_2 registry) {
        this.registry = registry;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            registry.f = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            registry.f = false;
        }
    }
}
