/*
 * Message holding one RenderConfig and one StyleConfig, each recorded in presenceBits when set. It
 * has a default instance registered with e2_2 when the class loads and a typed builder.
 */
package app.syviren;

import app.protocol.e2_2;
import app.protocol.j3_2;
import app.protocol.t3_2;

public final class LayoutConfig extends e2_2<LayoutConfig, LayoutConfigBuilderImpl>
    implements j3_2 {
  private static final LayoutConfig DEFAULT_INSTANCE;
  /**
   * Bit 1 marks renderConfig as set and bit 2 marks styleConfig; both fields start null.
   */
  private int presenceBits;
  private RenderConfig renderConfig;
  private StyleConfig styleConfig;

  public static LayoutConfigBuilderImpl
      newBuilder() {
    return (LayoutConfigBuilderImpl) DEFAULT_INSTANCE
        .i();
  }

  /**
   * Neither setter rejects null, so passing null still sets the bit.
   */
  public static void setRenderConfig(LayoutConfig message, RenderConfig value) {
    message.renderConfig = value;
    message.presenceBits |= 1;
  }

  public static void setStyleConfig(LayoutConfig message, StyleConfig value) {
    message.styleConfig = value;
    message.presenceBits |= 2;
  }

  // Operation codes are 1-based
  @Override
  public final Object o(e2_2 instance, int method) {
    // Codes 1, 3, 4, 5 and 6 are handled; code 2 and unknown codes yield null.
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 2:
        Object[] objects = new Object[3];
        objects[0] = "";
        objects[1] = "";
        objects[2] = "";
        t3_2 rawResult = new t3_2(
            DEFAULT_INSTANCE, "", objects);
        return rawResult;
      case 3:
        return new LayoutConfig();
      case 4:
        return new LayoutConfigBuilderImpl(0);
      case 5:
        return DEFAULT_INSTANCE;
      default:
        return null;
    }
  }

  public static LayoutConfig getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  static {
    DEFAULT_INSTANCE = new LayoutConfig();
    e2_2.m(LayoutConfig.class,
        DEFAULT_INSTANCE);
  }
}
