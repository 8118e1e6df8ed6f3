package app.bottombar;

import com.google.android.material.shape.EdgeTreatment;

/**
 * Cloneable edge holder with four float margins.
 */
public final class EdgeMargins extends EdgeTreatment implements Cloneable {
  public float marginLeft;
  public float marginTop;
  public float marginRight;
  public float marginBottom;
}
