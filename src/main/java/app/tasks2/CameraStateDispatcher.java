/*
 * Fans one camera device state callback out to several others. The constructor copies the given
 * callbacks while leaving out NoOpCameraStateCallback instances, and each of the four state events
 * is then passed, with the same arguments, to every kept callback in list order.
 */
package app.tasks2;

import android.hardware.camera2.CameraDevice;

import java.util.ArrayList;

public final class CameraStateDispatcher extends CameraDevice.StateCallback {
   /**
    * Filled once in the constructor from a copy, so later changes to the list passed in are not
    * seen here.
    */
   public final ArrayList callbacks = new ArrayList<>();

   public CameraStateDispatcher(ArrayList callbackList) {
      for (CameraDevice.StateCallback callback : (ArrayList<CameraDevice.StateCallback>) callbackList) {
         // No-op callbacks are left out because every method of theirs is empty.
         if (!(callback instanceof NoOpCameraStateCallback)) {
            this.callbacks.add(callback);
         }
      }
   }

   @Override
   public final void onClosed(CameraDevice device) {
      for (CameraDevice.StateCallback callback : (ArrayList<CameraDevice.StateCallback>) this.callbacks) {
         // An exception thrown by one callback ends the loop, so callbacks later in the list miss
         // that event; the same holds for the other three events.
         callback.onClosed(device);
      }
   }

   @Override
   public final void onDisconnected(CameraDevice device) {
      for (CameraDevice.StateCallback callback : (ArrayList<CameraDevice.StateCallback>) this.callbacks) {
         callback.onDisconnected(device);
      }
   }

   @Override
   public final void onError(CameraDevice device, int error) {
      for (CameraDevice.StateCallback callback : (ArrayList<CameraDevice.StateCallback>) this.callbacks) {
         callback.onError(device, error);
      }
   }

   @Override
   public final void onOpened(CameraDevice device) {
      for (CameraDevice.StateCallback callback : (ArrayList<CameraDevice.StateCallback>) this.callbacks) {
         callback.onOpened(device);
      }
   }
}
