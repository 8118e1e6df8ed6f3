/*
 * Camera device state callback whose four methods are empty; CameraStateDispatcher drops instances
 * of it from its forwarding list.
 */
package app.tasks2;

import android.hardware.camera2.CameraDevice;

public final class NoOpCameraStateCallback extends CameraDevice.StateCallback {
   @Override
   public final void onClosed(CameraDevice device) {
   }

   @Override
   public final void onDisconnected(CameraDevice device) {
   }

   @Override
   public final void onError(CameraDevice device, int error) {
   }

   @Override
   public final void onOpened(CameraDevice device) {
   }
}
