/*
 * Builder seeded with RenderConfig's default instance; the int constructor argument is ignored.
 */
package app.syviren;

import app.protocol.z1_2;

public final class RenderConfigBuilder extends z1_2 {
     public RenderConfigBuilder() {
        super(RenderConfig.getDefaultInstance());
     }

     public RenderConfigBuilder(int ignored) {
        super(RenderConfig.getDefaultInstance());
     }
}
