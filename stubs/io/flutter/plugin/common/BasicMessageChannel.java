// Stand-in for the Flutter embedding's BasicMessageChannel (not served here): only the two
// callback types that message handlers implement: a handler receives a message with the Reply
// to answer it through.
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
