/*
 * A message type with a single registered default instance whose fields hold sub-messages of
 * several settings types; dynamicMethod answers operation numbers with metadata, fresh instances,
 * a builder or the default.
 */
package app.protocol;

public final class SchemaDescriptor extends AbstractMessage implements MessageOrBuilder {
    private static final SchemaDescriptor DEFAULT_INSTANCE;
    private ClockSettings leftInfo_;
    private int bitField0_;
    private CameraSettings sourceInfo_;
    private LayoutSettings header_;
    private SoundSettings tableInfo_;
    private int memoizedSerializedSize = -1;
    private DisplaySettings styleInfo_;
    @Override
    public final Object dynamicMethod(AbstractMessage other, int methodToInvoke) {
        // 1 gives byte 1, 3 metadata with FlagVerifier in its array, 4 a new message, 5 a builder
        // and 6 the default; 2 and any other number give null.
        switch (methodToInvoke - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                Object[] objArr = {"", "", FlagVerifier.INSTANCE, "", "", "", "", "", "", "", "", "", "", "", "", ""};
                SchemaDescriptor defaultInstance = DEFAULT_INSTANCE;
                return new RawMessageInfo(defaultInstance, "", objArr);
            case 3:
                return new SchemaDescriptor();
            case 4:
                // Selector 7 makes InstanceBuilder start from SchemaDescriptor's own default
                // instance.
                return new InstanceBuilder(7, 0);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }

    private StorageSettings rangeInfo_;
    private ThemeSettings dataInfo_;
    private ClockSettings rightInfo_;
    private NetworkSettings hostInfo_;
    private ToggleSettings metaInfo_;
    private boolean visible_;
    private ClockSettings centerInfo_;
    private int flags_;

    static {
        // DEFAULT_INSTANCE is assigned before registration, so getDefaultInstance returns the same
        // object that was registered.
        SchemaDescriptor defaultInstance = new SchemaDescriptor();
        DEFAULT_INSTANCE = defaultInstance;
        AbstractMessage.registerDefaultInstance(SchemaDescriptor.class, defaultInstance);
    }

    public static SchemaDescriptor getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
