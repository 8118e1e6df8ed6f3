/*
 * Picks a substitute camera id for a requested lens facing on devices that list both "0" and "1":
 * for facing 1 it returns "1" when camera "0" reports facing 1, and for facing 0 it returns "0"
 * when camera "1" reports facing 0. For example, a request for facing 1 with camera "0" reporting
 * 1 gives "1"; every other case gives null.
 */
package app.tasks2;

import android.hardware.camera2.CameraCharacteristics;

import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat;
import androidx.camera.camera2.internal.compat.CameraManagerCompat;

import java.util.List;

public final class CameraIdSelector {
   // Returns the other default camera id when the first one already has the requested lens facing
   public static String selectCameraId(CameraManagerCompat cameraManager, Integer lensFacing, List<String> cameraIds) throws CameraAccessExceptionCompat {
      String cameraId = null;
      // A null facing gives null at once, before any characteristics are queried.
      if (lensFacing == null) {
         return null;
      }
      // Id lists lacking either "0" or "1", and any facing value other than 0 or 1, leave cameraId
      // null.
      if (cameraIds.contains("0") && cameraIds.contains("1")) {
         if (lensFacing.intValue() == 1) {
            if (cameraManager.getCameraCharacteristicsCompat("0").get(CameraCharacteristics.LENS_FACING).intValue() == 1) {
               cameraId = "1";
            }
         } else if (lensFacing.intValue() == 0 && cameraManager.getCameraCharacteristicsCompat("1").get(CameraCharacteristics.LENS_FACING).intValue() == 0) {
            cameraId = "0";
         }
      }
      return cameraId;
   }
}
