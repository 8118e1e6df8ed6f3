/*
 * Rendering message with a name, a color, numeric limits, a sample list, settings, a ChannelList
 * and grid sizes. It has a default instance registered with e2_2 when the class loads, and setters
 * that record each field they set in presenceBits.
 */
package app.syviren;

import app.protocol.e2_2;
import app.protocol.i2_2;
import app.protocol.j3_2;
import app.protocol.k1_2;
import app.protocol.t3_2;
import app.protocol.x1_2;
import app.protocol.x4_2;

public final class RenderConfig extends e2_2
    implements j3_2 {
  private static final RenderConfig DEFAULT_INSTANCE;
  /**
   * Bit 2 marks color and bit 128 marks channelList; no shown setter sets any other bit.
   */
  private int presenceBits;
  private String name = "";
  private k1_2 color;
  private int maxItems;
  private float ratio;
  private float threshold;
  private i2_2 samples;
  private int mode;
  private x4_2 extraSettings;
  private ChannelList channelList;
  private int width;
  private int columns;
  private int rows;

   /**
    * The non-zero defaults live in the constructor, so the default instance and every instance
    * made by code 4 start with them, for example a 4 by 2 grid at width 320.
    */
   public RenderConfig() {
      this.color = k1_2.l;
      this.maxItems = 10;
      this.ratio = 0.5F;
      this.threshold = 0.05F;
      this.samples = x1_2.n;
      this.mode = 1;
      this.width = 320;
      this.columns = 4;
      this.rows = 2;
   }

   public static RenderConfigBuilder newBuilder() {
      return (RenderConfigBuilder)DEFAULT_INSTANCE.i();
   }

   public static void setColor(RenderConfig message, k1_2 value) {
      // A null color throws before any state changes, so bit 2 is never set without a value.
      if (value == null) {
         throw new NullPointerException();
      } else {
         message.presenceBits |= 2;
         message.color = value;
      }
   }

   /**
    * There is no null check here, so a null list still sets bit 128.
    */
   public static void setChannelList(RenderConfig message, ChannelList value) {
      message.channelList = value;
      message.presenceBits |= 128;
   }

   // Operation codes are 1-based
   @Override
   public final Object o(e2_2 instance, int method) {
      switch(method - 1) {
      case 0:
         return (byte)1;
      case 2:
         Object[] objects = new Object[13];
         objects[0] = "";
         objects[1] = "";
         objects[2] = "";
         objects[3] = "";
         objects[4] = "";
         objects[5] = "";
         objects[6] = "";
         objects[7] = "";
         objects[8] = "";
         objects[9] = "";
         objects[10] = "";
         objects[11] = "";
         objects[12] = "";
         t3_2 rawResult = new t3_2(DEFAULT_INSTANCE, "", objects);
         return rawResult;
      case 3:
         return new RenderConfig();
      case 4:
         return new RenderConfigBuilder(0);
      case 5:
         return DEFAULT_INSTANCE;
      default:
         return null;
      }
   }

   public static RenderConfig getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   static {
     DEFAULT_INSTANCE = new RenderConfig();
     e2_2.m(RenderConfig.class, DEFAULT_INSTANCE);
   }
}
