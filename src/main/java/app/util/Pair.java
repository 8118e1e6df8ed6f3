package app.util;

import androidx.core.util.ObjectsCompat;

// Holds no values; both sides are always compared and printed as null.
public final class Pair<F, S> {

  @Override // java.lang.Object
  public boolean equals(Object obj) {
    if (!(obj instanceof Pair)) {
      return false;
    }
    return ObjectsCompat.equals(null, null) && ObjectsCompat.equals(null, null);
  }

  @Override // java.lang.Object
  public String toString() {
    StringBuilder sb = new StringBuilder("Pair{");
    // Always yields "Pair{null null}".
    sb.append((Object) null);
    sb.append(" ");
    sb.append((Object) null);
    sb.append("}");
    return sb.toString();
  }

  @Override // java.lang.Object
  public int hashCode() {
    // Every instance hashes to 0, whatever its type arguments.
    return 0 ^ 0;
  }
}
