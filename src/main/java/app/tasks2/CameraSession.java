/*
 * Defines a camera capture session that submits single requests or repeating bursts, can be
 * stopped, released or closed, and exposes its device, processor and state callback. The nested
 * StateCallback reports session lifecycle events.
 */
package app.tasks2;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import cameracompat.SessionCallback;
import future.ListenableFuture;

import java.util.ArrayList;

public interface CameraSession {

    /**
     * Every hook is an empty default, so a subclass overrides only the events it cares about.
     */
    public static abstract class StateCallback {
        public void onReady(CameraCaptureProcessor cameraCaptureProcessor) {
        }

        public void onActive(CameraCaptureProcessor cameraCaptureProcessor) {
        }

        public void onConfigured(CameraSession cameraSession) {
        }

        public void onClosed(CameraSession cameraSession) {
        }

        public void onConfigureFailed(CameraCaptureProcessor cameraCaptureProcessor) {
        }

        public void onSessionEnded(CameraCaptureProcessor cameraCaptureProcessor) {
        }

        public void onSurfacePrepared(CameraCaptureProcessor cameraCaptureProcessor, Surface surface) {
        }
    }

    int capture(CaptureRequest captureRequest, CaptureRequestListener captureRequestListener);

    void close();

    CameraDevice getDevice();

    CameraCaptureProcessor getProcessor();

    SessionCallback getStateCallback();

    ListenableFuture<Void> release(String str);

    int setRepeatingBurst(ArrayList arrayList, BurstCallback burstCallback);

    void stop();
}
