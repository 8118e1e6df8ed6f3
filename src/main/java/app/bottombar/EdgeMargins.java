package app.bottombar;

import ma.e_2;

/**
 * Cloneable edge holder with four float margins.
 */
public final class EdgeMargins extends e_2 implements Cloneable {
  public float marginLeft;
  public float marginTop;
  public float marginRight;
  public float marginBottom;
}
