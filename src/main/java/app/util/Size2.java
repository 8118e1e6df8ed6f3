/*
 * An immutable pair of finite float dimensions with value equality. The constructor validates both
 * sides, and the two sides are compared by exact float ==.
 */
package app.util;

import androidx.core.util.Preconditions;

public final class Size2 {
  public final float height;
  public final float width;

  public Size2(float f, float f2) {
    // Throws IllegalArgumentException for NaN or an infinite width before any field is set.
    Preconditions.checkArgumentFinite(f, "width");
    this.width = f;
    Preconditions.checkArgumentFinite(f2, "height");
    this.height = f2;
  }

  @Override // java.lang.Object
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof Size2) {
      Size2 size2 = (Size2) obj;
      return size2.width == this.width && size2.height == this.height;
    }
    return false;
  }

  @Override // java.lang.Object
  public int hashCode() {
    // XOR is symmetric, so a 2x3 size and a 3x2 size share the same hash code.
    return Float.floatToIntBits(this.height) ^ Float.floatToIntBits(this.width);
  }

  @Override // java.lang.Object
  public String toString() {
    // Width 1.5 and height 2 print as "1.5x2.0".
    return this.width + "x" + this.height;
  }
}
