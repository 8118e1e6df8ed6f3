/*
 * A message type with a registered default instance and a memoized initialization byte;
 * dynamicMethod serves metadata, new instances and its InstanceBuilder by operation number.
 */
package app.protocol;

import app.api.request.MallUtils;

public final class PlaybackSettings extends AbstractMessage implements MessageOrBuilder {
    private static final PlaybackSettings DEFAULT_INSTANCE;
    private int bitField0_;
    private int count_;
    private byte memoizedIsInitialized = 2;
    @Override
    public final Object dynamicMethod(AbstractMessage other, int methodToInvoke) {
        // Numbers are 1-based: 1 returns the memoized byte, 3 metadata, 4 a new message, 5 the
        // builder and 6 the default. Any other number stores 0 if other is null and 1 otherwise,
        // then returns null.
        switch (methodToInvoke - 1) {
            case 0:
                return this.memoizedIsInitialized;
            case 2:
                return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", PlaybackSettingsVerifier.INSTANCE, "", NavigationItem.class, "", "", "", "", "", AppBottomNavigation.class, ""});
            case 3:
                return new PlaybackSettings();
            case 4:
                // The cast picks the MallUtils constructor, which starts from the PlaybackSettings
                // default; a bare null would be ambiguous between the one-argument overloads.
                return new InstanceBuilder((MallUtils) null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                this.memoizedIsInitialized = other == null ? (byte) 0 : (byte) 1;
                return null;
        }
    }

    private FilterSettings header_;
    private BodySettings body_;
    private TrailerSettings trailer_;
    private int flags_ = 17;
    private int type_;
    private ByteStringValue unknownFields = ByteStrings.EMPTY;
    /**
     * Declared after unknownFields, so it receives ByteStrings.EMPTY rather than null.
     */
    private ByteStringValue memoizedHashCode = unknownFields;

    static {
        PlaybackSettings defaultInstance = new PlaybackSettings();
        DEFAULT_INSTANCE = defaultInstance;
        AbstractMessage.registerDefaultInstance(PlaybackSettings.class, defaultInstance);
    }

    public static PlaybackSettings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
}
