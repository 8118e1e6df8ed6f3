/*
 * Builder constructors that choose, by parameter list, which message's default instance
 * BaseBuilder starts from; only the first int of the two-argument forms is read.
 */
package app.protocol;

import channel.ChannelState;

public final class OptionsBuilder extends BaseBuilder {
    public OptionsBuilder() {
        super(EntryData.getDefaultInstance());
    }

    public OptionsBuilder(int i) {
        super(AppBottomNavigation.getDefaultInstance());
    }

    public OptionsBuilder(Object obj) {
        super(StatusSettings.getDefaultInstance());
    }

    public OptionsBuilder(int i, Object obj) {
        super((i == 9 ? ChannelState.getDefaultInstance() : i == 10 ? channel.JsonParser.getDefaultInstance() : channel.BaseActivity.getDefaultInstance()));
    }

    public OptionsBuilder(android.support.v4.media.b_2 mediaMarker) {
        super(BodySettings.getDefaultInstance());
    }

    public OptionsBuilder(androidx.activity.o_2 activityMarker) {
        super(ChipSettings.getDefaultInstance());
    }

    public OptionsBuilder(int i, int i2) {
        // ToggleSettings passes (3, 0), and since 3 is neither 4 nor 5 it gets ToggleSettings; 4
        // and 5 pick NetworkSettings and AudioSettings.
        super((i == 4 ? NetworkSettings.getDefaultInstance() : i == 5 ? AudioSettings.getDefaultInstance() : ToggleSettings.getDefaultInstance()));
    }
}
