/*
 * Builds the two-stage factory chain: the lite factory goes first, then a descriptor-based factory
 * loaded by reflection when it can be found.
 */
package app.protocol;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;

public final class MessageFactoryProvider {
    public static final EmptyFactory EMPTY_FACTORY = new EmptyFactory();
    public final MessageFactoryChain messageInfoFactory;

    public MessageFactoryProvider() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        // Slot order sets lookup priority in the chain.
        MessageFactory[] factories = new MessageFactory[2];
        factories[0] = LiteMessageInfoFactory.INSTANCE;
        MessageFactory descriptorFactory;
        try {
            // Any failure to find, invoke or cast the static getInstance result, including
            // ClassNotFoundException, falls back to EMPTY_FACTORY, so construction still
            // completes.
            descriptorFactory = (MessageFactory) Class.forName("com.google.protobuf.DescriptorMessageInfoFactory").getDeclaredMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
        } catch (Exception e) {
            descriptorFactory = EMPTY_FACTORY;
        }
        factories[1] = descriptorFactory;
        MessageFactoryChain chain = new MessageFactoryChain(factories);
        // Reading the charset makes sure its holder class is initialized.
        Charset charset = Encodings.DEFAULT_CHARSET;
        this.messageInfoFactory = chain;
    }
}
