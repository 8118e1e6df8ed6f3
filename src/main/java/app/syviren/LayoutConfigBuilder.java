/*
 * Builder seeded with ChannelData's default instance and returned by ChannelData.newBuilder.
 */
package app.syviren;

import app.protocol.z1_2;

public final class LayoutConfigBuilder extends z1_2 {
   public LayoutConfigBuilder() {
      super(ChannelData.getDefaultInstance());
   }

   public LayoutConfigBuilder(int ignored) {
      super(ChannelData.getDefaultInstance());
   }
}
