/*
 * Implements b0.a_2 by passing the stored session and surface list to i1_2.s with a fixed 5000
 * millisecond timeout, without reading the incoming result.
 */
package app.tasks2;

import java.util.ArrayList;
import java.util.List;

public final class OpenSessionFunction implements b0.a_2 {
   public final i1_2 session;
   public final List surfaces;
   public final long timeoutMillis;

   public OpenSessionFunction(i1_2 session, ArrayList surfaces) {
      this.session = session;
      this.surfaces = surfaces;
      this.timeoutMillis = 5000L;
   }

   @Override
   public final va.c_2 apply(Object result) {
      return i1_2.s(this.session, this.surfaces, this.timeoutMillis);
   }
}
