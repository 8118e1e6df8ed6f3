// Stand-in for the Flutter embedding's EventChannel (not served here): only the two callback
// types a stream handler works with. The handler is told when the other side starts (onListen,
// with the sink to push events into) and stops (onCancel) listening.
package io.flutter.plugin.common;

public final class EventChannel {

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /**
     * Where a stream handler pushes its events while someone listens.
     */
    public interface EventSink {
        void success(Object event);
    }
}
