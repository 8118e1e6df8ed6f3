/*
 * Message with two int indexes, two growable float lists and further int fields, plus one default
 * instance registered with e2_2 when the class loads. Static setters write a field and flag it in
 * presenceBits, and the add methods grow a list before appending. Method o answers numbered
 * requests with a marker byte, a t3_2 descriptor, a new instance, a new LayoutConfigBuilder or the
 * default instance.
 */
package app.syviren;

import java.util.Arrays;

import app.protocol.b1_2;
import app.protocol.e2_2;
import app.protocol.i2_2;
import app.protocol.j3_2;
import app.protocol.t3_2;
import app.protocol.x1_2;

public final class ChannelData extends e2_2
    implements j3_2 {
  private static final ChannelData DEFAULT_INSTANCE;
  /**
   * Bit 1 is set by setStartIndex and bit 2 by setEndIndex; OR keeps any bits already set.
   */
  private int presenceBits;
  private int startIndex;
  /**
   * Starts as the static x1_2.n, shared by all instances; addXValue swaps in its own copy whenever
   * the list's k flag is false.
   */
  private i2_2 xValues = x1_2.n;
  private int endIndex;
  private i2_2 yValues = x1_2.n;
  private int mode;
  private int sampleRate;

   public static LayoutConfigBuilder newBuilder() {
      return (LayoutConfigBuilder)DEFAULT_INSTANCE.i();
   }

   public static void setStartIndex(ChannelData message, int value) {
      message.presenceBits |= 1;
      message.startIndex = value;
   }

   public static void addXValue(ChannelData message, float value) {
      i2_2 values = message.xValues;
      // Copy into a growable list with doubled capacity before appending
      if (!((b1_2) values).k) {
         x1_2 current = (x1_2) values;
         int size = current.m;
         int capacity;
         // An empty list grows to 10 slots; otherwise the capacity doubles, so a size of 4 gives
         // 8.
         if (size == 0) {
            capacity = 10;
         } else {
            capacity = size + size;
         }
         // Doubling a size above Integer.MAX_VALUE / 2 wraps to a negative number, and this check
         // turns that into an exception.
         if (capacity < size) {
            throw new IllegalArgumentException();
         }
         float[] copy = Arrays.copyOf(current.l, capacity);
         int currentSize = current.m;
         // The new list gets the old count along with the larger array, so the following l call
         // adds after the existing values.
         message.xValues = new x1_2(currentSize, copy);
      }

      ((x1_2) message.xValues).l(value);
   }

   public static void setEndIndex(ChannelData message, int value) {
      message.presenceBits |= 2;
      message.endIndex = value;
   }

   public static void addYValue(ChannelData message, float value) {
      i2_2 values = message.yValues;
      // Copy into a growable list with doubled capacity before appending
      if (!((b1_2) values).k) {
         x1_2 current = (x1_2) values;
         int size = current.m;
         int capacity;
         if (size == 0) {
            capacity = 10;
         } else {
            capacity = size + size;
         }
         if (capacity < size) {
            throw new IllegalArgumentException();
         }
         float[] copy = Arrays.copyOf(current.l, capacity);
         int currentSize = current.m;
         message.yValues = new x1_2(currentSize, copy);
      }

      ((x1_2) message.yValues).l(value);
   }

   // Operation codes are 1-based
   @Override
   public final Object o(e2_2 instance, int method) {
      // Code 1 returns byte 1, 3 a descriptor, 4 a new empty message, 5 a new builder and 6 the
      // default instance; 2 and any other code return null.
      switch (method - 1) {
         case 0:
            return (byte) 1;
         case 2:
            Object[] objects = new Object[7];
            objects[0] = "";
            objects[1] = "";
            objects[2] = "";
            objects[3] = "";
            objects[4] = "";
            objects[5] = "";
            objects[6] = "";
            t3_2 rawResult = new t3_2(DEFAULT_INSTANCE, "", objects);
            return rawResult;
         case 3:
            return new ChannelData();
         case 4:
            return new LayoutConfigBuilder(0);
         case 5:
            return DEFAULT_INSTANCE;
         default:
            return null;
      }
   }

   public static ChannelData getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   static {
     DEFAULT_INSTANCE = new ChannelData();
     e2_2.m(ChannelData.class, DEFAULT_INSTANCE);
   }
}
