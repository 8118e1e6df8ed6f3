/*
 * Builder seeded with ChannelList's default instance; the int constructor argument is ignored.
 */
package app.syviren;

import app.protocol.z1_2;

public final class ChannelListBuilder extends z1_2 {
     public ChannelListBuilder() {
        super(ChannelList.getDefaultInstance());
     }

     public ChannelListBuilder(int ignored) {
        super(ChannelList.getDefaultInstance());
     }
}
