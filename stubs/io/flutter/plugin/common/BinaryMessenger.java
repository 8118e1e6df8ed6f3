// Stand-in for the Flutter embedding's BinaryMessenger (not served here): the byte-level
// message bus the channels sit on. Only the two calls a MethodChannel needs are declared.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {

    /**
     * Sends message to whatever handler listens on channel; callback (may be null) gets the reply.
     */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /**
     * Sets the handler for messages arriving on channel; null removes it.
     */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryReply {
        /**
         * reply is null when the handler had nothing to answer (for instance a method it does not
         * implement).
         */
        void reply(ByteBuffer reply);
    }

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }
}
