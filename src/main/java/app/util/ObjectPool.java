/*
 * A fixed-capacity stack of reusable objects. release pushes an instance if there is room, and
 * acquire pops the most recently released one. For example, with capacity 2, releasing a and b
 * succeeds, releasing c returns false, and acquire then returns b.
 */
package app.util;

import java.io.Serializable;

import status.ResultStatus;

public class ObjectPool {
  // Backing Object[] of pooled instances; the no-arg constructor stores a status value instead.
  public Serializable items;
  /**
   * Counts the filled slots at the front of the array; every slot from index size upward is null.
   */
  public int size;

  public ObjectPool(int i) {
    // Zero or a negative capacity is rejected with IllegalArgumentException.
    if (i > 0) {
      this.items = new Object[i];
      return;
    }
    throw new IllegalArgumentException("The max pool size must be > 0");
  }

  public ObjectPool() {
    this.items = ResultStatus.SUCCESS;
  }

  public Object acquire() {
    int i = this.size;
    if (i > 0) {
      // Pops the top slot and nulls it, so the pool no longer references an object it has handed
      // out.
      int i2 = i - 1;
      Serializable serializable = this.items;
      Object obj = ((Object[]) serializable)[i2];
      ((Object[]) serializable)[i2] = null;
      this.size--;
      return obj;
    }
    // An empty pool yields null rather than a new instance.
    return null;
  }

  public boolean release(Object obj) {
    boolean z;
    // A linear identity scan (==, not equals) over the filled slots; releasing an object that is
    // already pooled throws IllegalStateException.
    int i = 0;
    while (true) {
      if (i < this.size) {
        if (((Object[]) this.items)[i] == obj) {
          z = true;
          break;
        }
        i++;
      } else {
        z = false;
        break;
      }
    }
    if (z) {
      throw new IllegalStateException("Already in the pool!");
    }
    Serializable serializable = this.items;
    int i2 = this.size;
    if (i2 < ((Object[]) serializable).length) {
      ((Object[]) serializable)[i2] = obj;
      this.size++;
      return true;
    }
    // The pool is full, so the object is not stored.
    return false;
  }
}
