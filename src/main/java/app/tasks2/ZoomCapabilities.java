/*
 * Reports zoom limits from the camera characteristics. The minimum is fixed at 1.0, and the
 * maximum is the maximum digital zoom, raised to 1.0 when it is absent or lower. The reset,
 * capture-result and request hooks do nothing.
 */
package app.tasks2;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.TotalCaptureResult;

public final class ZoomCapabilities implements ZoomController.ZoomImpl {

    public final app.camera.compat.CharacteristicsAccessor characteristics;

    public ZoomCapabilities(app.camera.compat.CharacteristicsAccessor characteristics) {
        this.characteristics = characteristics;
    }

    @Override
    public float getMinZoomRatio() {
        return 1.0f;
    }

    @Override
    public float getMaxZoomRatio() {
        Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (maxZoom == null) {
            return 1.0f;
        }
        // Without this, a reported value such as 0.5 would give a maximum below the minimum of
        // 1.0.
        if (maxZoom.floatValue() < 1.0f) {
            return 1.0f;
        }
        return maxZoom.floatValue();
    }

    @Override
    public void resetZoom() {
    }

    @Override
    public void onCaptureResult(TotalCaptureResult result) {
    }

    @Override
    public void applyRequest(app.camera.options.CaptureOptions.Builder builder) {
    }
}
