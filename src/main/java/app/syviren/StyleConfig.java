/*
 * Style message with a name, a label, two colors, four padding fractions and a gravity. It has a
 * default instance registered with e2_2 when the class loads, and null-checked setters for the two
 * colors.
 */
package app.syviren;

import app.protocol.e2_2;
import app.protocol.j3_2;
import app.protocol.k1_2;
import app.protocol.t3_2;

public final class StyleConfig extends e2_2
    implements j3_2 {
  private static final StyleConfig DEFAULT_INSTANCE;
  /**
   * Bit 2 marks primaryColor and bit 8 marks secondaryColor; the shown setters set no other bits.
   */
  private int presenceBits;
  private String name = "";
  private k1_2 primaryColor;
  private String label;
  private k1_2 secondaryColor;
  private float paddingStart;
  private float paddingTop;
  private float paddingEnd;
  private float paddingBottom;
  private int gravity;

   /**
    * These defaults apply to the default instance and to each instance from code 4: both colors
    * k1_2.l, an empty label, paddings of 0.25, 0.25, 0.5 and 0.85, and gravity 1.
    */
   public StyleConfig() {
      this.primaryColor = k1_2.l;
      this.label = "";
      this.secondaryColor = k1_2.l;
      this.paddingStart = 0.25F;
      this.paddingTop = 0.25F;
      this.paddingEnd = 0.5F;
      this.paddingBottom = 0.85F;
      this.gravity = 1;
   }

   public static StyleConfigBuilder newBuilder() {
      return (StyleConfigBuilder)DEFAULT_INSTANCE.i();
   }

   public static void setPrimaryColor(StyleConfig message, k1_2 value) {
      // A null value throws before the bit or the field changes, so a set bit always comes with a
      // non-null color.
      if (value == null) {
         throw new NullPointerException();
      } else {
         message.presenceBits |= 2;
         message.primaryColor = value;
      }
   }

   public static void setSecondaryColor(StyleConfig message, k1_2 value) {
      if (value == null) {
         throw new NullPointerException();
      } else {
         message.presenceBits |= 8;
         message.secondaryColor = value;
      }
   }

   // Operation codes are 1-based
   @Override
   public final Object o(e2_2 instance, int method) {
      // Code 1 gives byte 1, 3 the descriptor, 4 a new StyleConfig, 5 a StyleConfigBuilder and 6
      // the default instance; other codes give null.
      switch(method - 1) {
      case 0:
         return (byte)1;
      case 2:
         Object[] objects = new Object[10];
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
         t3_2 rawResult = new t3_2(DEFAULT_INSTANCE, "", objects);
         return rawResult;
      case 3:
         return new StyleConfig();
      case 4:
         return new StyleConfigBuilder(0);
      case 5:
         return DEFAULT_INSTANCE;
      default:
         return null;
      }
   }

   public static StyleConfig getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   static {
     DEFAULT_INSTANCE = new StyleConfig();
     e2_2.m(StyleConfig.class, DEFAULT_INSTANCE);
   }
}
