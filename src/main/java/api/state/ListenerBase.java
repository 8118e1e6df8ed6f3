/*
 * Generic base whose constructor takes a listener key and ignores it.
 */
package api.state;

import com.google.android.gms.common.api.internal.ListenerHolder;

public abstract class ListenerBase<A, L> {
    public ListenerBase(ListenerHolder.ListenerKey<L> listenerKey) {
    }
}
