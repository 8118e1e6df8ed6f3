/*
 * Builder constructors that choose the BaseBuilder default instance by parameter list; the int
 * form maps 2, 3 and 4 to DisplaySettings, TimerSettings and ThemeSettings, and any other value to
 * LayoutSettings.
 */
package app.protocol;

import channel.ChannelConfig;

public final class SettingsBuilder extends BaseBuilder {
    public SettingsBuilder() {
        super(DefaultSettings.getDefaultInstance());
    }

    public SettingsBuilder(int i) {
        super((i == 2 ? DisplaySettings.getDefaultInstance() : i == 3 ? TimerSettings.getDefaultInstance() : i == 4 ? ThemeSettings.getDefaultInstance() : LayoutSettings.getDefaultInstance()));
    }

    public SettingsBuilder(Object obj) {
        super(ChannelConfig.getDefaultInstance());
    }
}
