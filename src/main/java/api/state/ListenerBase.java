package api.state;

public abstract class ListenerBase<A, L> {
    public ListenerBase(ListenerHolder.ListenerKey<L> listenerKey) {
    }
}
