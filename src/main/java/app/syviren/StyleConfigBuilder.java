/*
 * Builder seeded with StyleConfig's default instance; its int constructor argument is ignored.
 */
package app.syviren;

import app.protocol.z1_2;

public final class StyleConfigBuilder extends z1_2 {
    public StyleConfigBuilder() {
       super(StyleConfig.getDefaultInstance());
    }

    public StyleConfigBuilder(int ignored) {
       super(StyleConfig.getDefaultInstance());
    }
}
