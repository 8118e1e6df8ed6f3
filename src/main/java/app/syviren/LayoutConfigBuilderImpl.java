/*
 * Typed builder for LayoutConfig, seeded with its default instance; the int constructor argument
 * is ignored.
 */
package app.syviren;

import app.protocol.z1_2;

public final class LayoutConfigBuilderImpl
    extends z1_2<LayoutConfig, LayoutConfigBuilderImpl> {
  public LayoutConfigBuilderImpl() {
    super(LayoutConfig.getDefaultInstance());
  }

  public LayoutConfigBuilderImpl(int ignored) {
    super(LayoutConfig.getDefaultInstance());
  }
}
