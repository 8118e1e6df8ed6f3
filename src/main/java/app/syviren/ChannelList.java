/*
 * Message holding a repeated list of ChannelData, with a default instance registered with e2_2
 * when the class loads and a static method that appends entries.
 */
package app.syviren;

import app.protocol.e2_2;
import app.protocol.j3_2;
import app.protocol.l2_2;
import app.protocol.s3_2;
import app.protocol.t3_2;

public final class ChannelList extends e2_2
    implements j3_2 {
  private static final ChannelList DEFAULT_INSTANCE;
  /**
   * Starts as the static s3_2.n, shared by all instances; addChannels swaps in a copy from i()
   * whenever c() returns false.
   */
  private l2_2 channels = s3_2.n;

   public static ChannelListBuilder newBuilder() {
      return (ChannelListBuilder) DEFAULT_INSTANCE.i();
   }

   public static void addChannels(ChannelList message, ChannelData value) {
      l2_2 current = message.channels;
      // Copy into a growable list with doubled capacity before appending
      if (!current.c()) {
        int size = current.size();
        // i() receives the new capacity: 10 for an empty list, otherwise double the size, so 5
        // entries ask for 10.
        message.channels = current.i(size == 0 ? 10 : size + size);
      }

      message.channels.add(value);
   }

   // Operation codes are 1-based
   @Override
   public final Object o(e2_2 instance, int method) {
      // Code 5 returns a ChannelListBuilder, the type newBuilder casts to.
      switch(method - 1) {
      case 0:
         return (byte)1;
      case 2:
         Object[] objects = new Object[2];
         objects[0] = "";
         objects[1] = ChannelData.class;
         t3_2 rawResult = new t3_2(DEFAULT_INSTANCE, "", objects);
         return rawResult;
      case 3:
         return new ChannelList();
      case 4:
         return new ChannelListBuilder(0);
      case 5:
         return DEFAULT_INSTANCE;
      default:
         return null;
      }
   }

   public static ChannelList getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   static {
     DEFAULT_INSTANCE = new ChannelList();
     e2_2.m(ChannelList.class, DEFAULT_INSTANCE);
   }
}
