/*
 * Implements b0.a_2 by passing the stored session, camera device and configuration to i1_2.t and
 * returning that future, without reading the incoming result.
 */
package app.tasks2;

import android.hardware.camera2.CameraDevice;

public final class OpenSessionDeviceFunction implements b0.a_2 {
   public final CameraDevice device;
   public final t.f configuration;
   public final i1_2 session;

   public OpenSessionDeviceFunction(i1_2 session, CameraDevice device, t.f configuration) {
      this.session = session;
      this.device = device;
      this.configuration = configuration;
   }

   @Override
   public final va.c_2 apply(Object result) {
      return i1_2.t(this.session, this.device, this.configuration);
   }
}
