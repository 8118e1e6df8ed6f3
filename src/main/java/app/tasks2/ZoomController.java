/*
 * Sets up zoom for one camera: picks a zoom implementation from the camera characteristics, starts
 * the zoom state at ratio 1.0 within that implementation's range, publishes the starting values,
 * and subscribes to capture results so the implementation sees every completed capture.
 * Construction fails with IllegalArgumentException when 1.0 lies outside the reported range.
 */
package app.tasks2;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;

import app.camera.compat.CharacteristicsAccessor;
import app.camera.options.CaptureOptions;
import app.camera.zoom.ZoomValues;

public final class ZoomController {
    public final ScheduledCallback cameraControl;
    public boolean initialized = false;
    public final ZoomRatioState zoomState;
    public final androidx.lifecycle.q_2<Object> zoomStateLiveData;
    public final ZoomImpl zoomImpl;
    /**
     * Added to the session callback's listener list in the constructor; each completed capture
     * result is passed straight to zoomImpl.
     */
    public ScheduledCallback.CaptureListener captureCallback = new ScheduledCallback.CaptureListener() {
        @Override
        public boolean onCaptureCompleted(TotalCaptureResult result) {
            ZoomController.this.zoomImpl.onCaptureResult(result);
            return false;
        }
    };

    public static interface ZoomImpl {
        float getMaxZoomRatio();
        float getMinZoomRatio();
        void resetZoom();
        void applyRequest(CaptureOptions.Builder requestBuilder);
        void onCaptureResult(TotalCaptureResult captureResult);
    }

    public ZoomController(ScheduledCallback cameraControl, CharacteristicsAccessor cameraCharacteristics) {
        boolean needsOverride = false;
        // The zoom ratio range key exists only from API 30, so older devices, or newer ones that
        // do not report it, use ZoomCapabilities.
        if (Build.VERSION.SDK_INT >= 30) {
            if (cameraCharacteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE) != null) {
                needsOverride = true;
            }
        }

        this.cameraControl = cameraControl;

        if (needsOverride) {
            zoomImpl = new ZoomImplApi30(cameraCharacteristics);
        } else {
            zoomImpl = new ZoomCapabilities(cameraCharacteristics);
        }

        float minZoomRatio = zoomImpl.getMinZoomRatio();
        float maxZoomRatio = zoomImpl.getMaxZoomRatio();
        zoomState = new ZoomRatioState(minZoomRatio, maxZoomRatio);
        zoomState.initialize();
        // The first published values are ratio 1.0 with its linear zoom and the range.
        zoomStateLiveData = new androidx.lifecycle.q_2<>(new ZoomValues(zoomState.zoomRatio, minZoomRatio, maxZoomRatio, zoomState.linearZoom));
        cameraControl.sessionCallback.captureListeners.add(captureCallback);
    }
}
