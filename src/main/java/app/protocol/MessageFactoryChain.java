/*
 * Finds the message-info factory for a type by asking the held factories in array order, and the
 * first match wins.
 */
package app.protocol;

public final class MessageFactoryChain implements MessageFactory {
    public final MessageFactory[] factories;

    public MessageFactoryChain(MessageFactory... messageFactoryArr) {
        this.factories = messageFactoryArr;
    }

    // Only the first two factories are consulted.
    @Override
    public final boolean isSupported(Class messageType) {
        // Returns true as soon as one factory supports the type, and false when neither does.
        int i = 0;
        while (true) {
            MessageFactory[] messageFactoryArr = this.factories;
            if (i >= 2) {
                return false;
            }
            if (messageFactoryArr[i].isSupported(messageType)) {
                return true;
            }
            i++;
        }
    }

    @Override
    public final MessageInfo messageInfoFor(Class messageType) {
        int i = 0;
        while (true) {
            MessageFactory[] messageFactoryArr = this.factories;
            if (i >= 2) {
                String name = messageType.getName();
                // An empty name gives the bare message with no type name.
                throw new UnsupportedOperationException(name.length() != 0 ? "No factory is available for message type: ".concat(name) : new String("No factory is available for message type: "));
            }
            MessageFactory messageFactory = messageFactoryArr[i];
            if (messageFactory.isSupported(messageType)) {
                return messageFactory.messageInfoFor(messageType);
            }
            i++;
        }
    }
}
