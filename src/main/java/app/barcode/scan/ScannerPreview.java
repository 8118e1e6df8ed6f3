package app.barcode.scan;

import android.util.Log;
import android.util.Size;

import androidx.camera.core.Preview;
import androidx.camera.core.ResolutionInfo;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Shows the camera of a {@link ScannerCamera} in a PreviewView and runs its barcode analysis, for
 * as long as the screen holding the view (its LifecycleOwner) is started.
 */
public final class ScannerPreview {

    public final ScannerCamera camera;
    public final PreviewView previewView;
    public final Preview preview;
    /** Size of the analysed frames, known once the camera runs; barcode boxes are in this space. */
    public volatile Size previewSize;

    private ProcessCameraProvider cameraProvider;

    public ScannerPreview(ScannerCamera camera, PreviewView previewView) {
        this.camera = camera;
        this.previewView = previewView;
        this.preview = new Preview.Builder().build();
        this.preview.setSurfaceProvider(previewView.getSurfaceProvider());
    }

    /** Opens the camera and starts scanning. */
    public void start() {
        camera.analyzer.paused = false;
        final ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(camera.context);
        future.addListener(() -> {
            try {
                cameraProvider = future.get();
                cameraProvider.unbind(preview, camera.imageAnalysis);
                cameraProvider.bindToLifecycle((LifecycleOwner) previewView.getContext(), camera.cameraSelector,
                        preview, camera.imageAnalysis);
                ResolutionInfo resolution = camera.imageAnalysis.getResolutionInfo();
                if (resolution != null) {
                    previewSize = resolution.getResolution();
                }
            } catch (Exception e) {
                Log.e(ScannerPreview.class.getSimpleName(), "Could not open the camera", e);
            }
        }, ContextCompat.getMainExecutor(camera.context));
    }

    /** Closes the camera; {@link #start()} opens it again. */
    public void stop() {
        camera.analyzer.paused = true;
        if (cameraProvider != null) {
            cameraProvider.unbind(preview, camera.imageAnalysis);
        }
    }

    /** Goes on handing frames to the scanner after a detection was handled. */
    public void resumeScanning() {
        camera.analyzer.paused = false;
    }

    /** Closes the camera and the barcode scanner for good. */
    public void release() {
        stop();
        camera.imageAnalysis.clearAnalyzer();
        camera.analyzer.scanner.close();
    }
}
