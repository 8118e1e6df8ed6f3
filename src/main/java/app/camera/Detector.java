package app.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera source of the camera_scanner plugin: opens the camera the fields ask for (facing, preview and picture
 * sizes, frame rate, focus and flash modes), shows its preview on a surface, hands each preview frame to the frame
 * processor's vision detector and takes pictures. CameraScanner sets the fields, then the preview starts it.
 */
public class Detector {

    /** Told when the shutter fires. */
    public interface Callback {
        void onShutter();
    }

    /** Receives the JPEG bytes of a picture taken. */
    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    public Context context;
    public int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    public int requestedPreviewWidth;
    public int requestedPreviewHeight;
    public int requestedPictureWidth;
    public int requestedPictureHeight;
    public float requestedFps;
    public String requestedFlashMode;
    public String focusMode;
    /** The flash mode the open camera is in; null while no camera is open. */
    public String flashMode;
    public FrameProcessor frameProcessor;
    public final Object cameraLock = new Object();
    public Camera camera;
    /** The preview size the camera chose; null while no camera is open. */
    public Camera.Size previewSize;

    /** Opens the camera and starts its preview on the surface; the frame processor gets its frames. */
    public void start(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            if (camera != null) {
                return;
            }
            int id = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    id = i;
                }
            }
            if (id < 0) {
                throw new IOException("Could not find requested camera.");
            }
            Camera opened = Camera.open(id);
            try {
            Camera.Parameters parameters = opened.getParameters();
            previewSize = closest(parameters.getSupportedPreviewSizes(), requestedPreviewWidth, requestedPreviewHeight);
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            Camera.Size pictureSize = closest(parameters.getSupportedPictureSizes(), requestedPictureWidth, requestedPictureHeight);
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
            parameters.setPreviewFrameRate(Math.round(requestedFps));
            parameters.setPreviewFormat(ImageFormat.NV21);
            if (supports(parameters.getSupportedFocusModes(), focusMode)) {
                parameters.setFocusMode(focusMode);
            }
            if (supports(parameters.getSupportedFlashModes(), requestedFlashMode)) {
                parameters.setFlashMode(requestedFlashMode);
            }
            opened.setParameters(parameters);
            flashMode = opened.getParameters().getFlashMode();
            if (frameProcessor != null) {
                opened.setPreviewCallback(frameProcessor);
            }
            opened.setPreviewDisplay(holder);
            opened.startPreview();
            } catch (IOException | RuntimeException e) {
                opened.release();
                previewSize = null;
                flashMode = null;
                throw e;
            }
            camera = opened;
        }
    }

    /** Stops the preview and closes the camera; start opens it again. */
    public void stop() {
        synchronized (cameraLock) {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
                flashMode = null;
            }
        }
    }

    /** Closes the camera and the frame processor's detector for good. */
    public void release() {
        synchronized (cameraLock) {
            stop();
            if (frameProcessor != null) {
                frameProcessor.release();
            }
        }
    }

    /** Switches the open camera's flash; false when there is no camera or it lacks the mode. */
    public boolean setFlashMode(String mode) {
        synchronized (cameraLock) {
            if (camera == null || !supports(camera.getParameters().getSupportedFlashModes(), mode)) {
                return false;
            }
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
            flashMode = mode;
            return true;
        }
    }

    private static boolean supports(List<String> modes, String mode) {
        return mode != null && modes != null && modes.contains(mode);
    }

    private static Camera.Size closest(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        for (int i = 0; sizes != null && i < sizes.size(); i++) {
            Camera.Size s = sizes.get(i);
            if (best == null || Math.abs(s.width - width) + Math.abs(s.height - height) < Math.abs(best.width - width) + Math.abs(best.height - height)) {
                best = s;
            }
        }
        return best;
    }

    /** Hands each preview frame to the vision detector, one at a time on a thread of its own; frames that come while it is busy are dropped. */
    public class FrameProcessor implements Camera.PreviewCallback {
        public final com.google.android.gms.vision.Detector<?> detector;
        private final ExecutorService thread = Executors.newSingleThreadExecutor();
        private boolean busy;
        private int frameId;

        public FrameProcessor(com.google.android.gms.vision.Detector<?> detector) {
            this.detector = detector;
        }

        @Override
        public synchronized void onPreviewFrame(byte[] data, Camera source) {
            Camera.Size size = previewSize;
            if (busy || data == null || size == null) {
                return;
            }
            busy = true;
            final Frame frame = new Frame.Builder().setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21)
                    .setId(frameId++).setTimestampMillis(System.currentTimeMillis()).build();
            thread.execute(() -> {
                try {
                    detector.receiveFrame(frame);
                } finally {
                    synchronized (FrameProcessor.this) {
                        busy = false;
                    }
                }
            });
        }

        void release() {
            thread.shutdown();
            detector.release();
        }
    }

    /** Passes the camera's shutter event to the callback. */
    public static class ShutterCallbackWrapper implements Camera.ShutterCallback {
        public Callback callback;

        @Override
        public void onShutter() {
            if (callback != null) {
                callback.onShutter();
            }
        }
    }

    /** Passes the JPEG of the picture to the callback, then restarts the preview that taking it stopped. */
    public class PictureCallbackWrapper implements Camera.PictureCallback {
        public PictureCallback callback;

        @Override
        public void onPictureTaken(byte[] data, Camera source) {
            if (callback != null) {
                callback.onPictureTaken(data);
            }
            synchronized (cameraLock) {
                if (camera != null) {
                    camera.startPreview();
                }
            }
        }
    }
}
