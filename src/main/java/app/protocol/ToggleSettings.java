/*
 * A message type with a registered default instance in which mode_ starts at 1; dynamicMethod
 * serves metadata, instances, its builder and the default by operation number.
 */
package app.protocol;

public final class ToggleSettings extends AbstractMessage implements MessageOrBuilder {
    private static final ToggleSettings DEFAULT_INSTANCE;
    private boolean enabled_;
    private int level_;
    private int bitField0_;
    @Override
    public final Object dynamicMethod(AbstractMessage other, int methodToInvoke) {
        // 1 gives byte 1, 3 metadata carrying EnumRangeVerifier0To4, 4 a new message, 5 the
        // builder and 6 the default; 2 and any other number give null.
        switch (methodToInvoke - 1) {
            case 0:
                return (byte) 1;
            case 1:
            default:
                return null;
            case 2:
                Object[] objArr = {"", "", "", EnumRangeVerifier0To4.INSTANCE, "", ""};
                ToggleSettings defaultInstance = DEFAULT_INSTANCE;
                return new RawMessageInfo(defaultInstance, "", objArr);
            case 3:
                return new ToggleSettings();
            case 4:
                // (3, 0) falls through to the OptionsBuilder default branch, which starts from
                // ToggleSettings.
                return new OptionsBuilder(3, 0);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }

    private String name_ = "";
    private int mode_ = 1;

    static {
        ToggleSettings defaultInstance = new ToggleSettings();
        DEFAULT_INSTANCE = defaultInstance;
        AbstractMessage.registerDefaultInstance(ToggleSettings.class, defaultInstance);
    }

    public static ToggleSettings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
