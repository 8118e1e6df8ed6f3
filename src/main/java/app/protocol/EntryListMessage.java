/*
 * A message type with one registered default instance: dynamicMethod maps an operation number to
 * shared metadata, a fresh instance, an InstanceBuilder or the default, and the static initializer
 * registers that default when the class loads.
 */
package app.protocol;

public final class EntryListMessage extends AbstractMessage implements MessageOrBuilder {
    private static final EntryListMessage DEFAULT_INSTANCE;
    private EntryData entries_;
    private boolean sealed_;
    private int bitField0_;
    @Override
    public final Object dynamicMethod(AbstractMessage other, int methodToInvoke) {
        // Numbers are 1-based: 1 gives byte 1, 3 gives RawMessageInfo, 4 a new message, 5 the
        // builder and 6 the default, while 2 and any other value give null.
        switch (methodToInvoke - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                Object[] objArr = {"", "", ""};
                EntryListMessage defaultInstance = DEFAULT_INSTANCE;
                return new RawMessageInfo(defaultInstance, "", objArr);
            case 3:
                return new EntryListMessage();
            case 4:
                return new InstanceBuilder();
            case 5:
                return DEFAULT_INSTANCE;
        }
    }

    static {
        EntryListMessage defaultInstance = new EntryListMessage();
        DEFAULT_INSTANCE = defaultInstance;
        AbstractMessage.registerDefaultInstance(EntryListMessage.class, defaultInstance);
    }

    public static EntryListMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
