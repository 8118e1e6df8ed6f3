/*
 * Builder constructors that each pick which message's default instance BaseBuilder starts from.
 * The parameter list alone chooses the message, and only the first int of the two-argument forms
 * is read.
 */
package app.protocol;

import channel.ChannelFactory;
import channel.ChannelInfo;
import channel.ChannelSettings;
import app.api.request.MallUtils;

public final class InstanceBuilder extends BaseBuilder {
    public InstanceBuilder() {
        super(EntryListMessage.getDefaultInstance());
    }

    public InstanceBuilder(int i) {
        super(NavigationItem.getDefaultInstance());
    }

    public InstanceBuilder(Object obj) {
        super(MetaSettings.getDefaultInstance());
    }

    public InstanceBuilder(int i, Object obj) {
        // 11 selects ChannelInfo, 12 selects ChannelSettings, and any other value selects
        // ChannelFactory.
        super((i == 11 ? ChannelInfo.getDefaultInstance() : i == 12 ? ChannelSettings.getDefaultInstance() : ChannelFactory.getDefaultInstance()));
    }

    public InstanceBuilder(android.support.v4.media.b_2 mediaMarker) {
        super(FilterSettings.getDefaultInstance());
    }

    public InstanceBuilder(androidx.activity.o_2 activityMarker) {
        super(ResultSettings.getDefaultInstance());
    }

    public InstanceBuilder(MallUtils mallUtils) {
        super(PlaybackSettings.getDefaultInstance());
    }

    public InstanceBuilder(int i, int i2) {
        // SchemaDescriptor calls this with (7, 0); 5 and 6 give SoundSettings and ColorSettings,
        // and any other value gives MapSettings.
        super((i == 5 ? SoundSettings.getDefaultInstance() : i == 6 ? ColorSettings.getDefaultInstance() : i == 7 ? SchemaDescriptor.getDefaultInstance() : MapSettings.getDefaultInstance()));
    }
}
