/*
 * Turns each CameraX analysis frame into an ML Kit input image, rotated by the frame's rotation,
 * and passes that frame's barcodes to the listener as Detection objects. The paused flag is
 * checked when the frame arrives and again when the scan succeeds, so pausing also drops a result
 * still in flight.
 */
package app.barcode.scan;

import android.media.Image;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

import app.barcode.detect.Detection;
import app.tasks.callback.DetectionListener;

/**
 * Runs the ML Kit barcode scanner on the camera frames and hands the barcodes of each frame to the
 * listener. While paused, frames are dropped. A frame is analysed only after the previous one is
 * done.
 */
public final class BarcodeAnalyzer implements ImageAnalysis.Analyzer {

    public final BarcodeScanner scanner;
    public final DetectionListener listener;
    /**
     * Volatile so a change made on another thread is seen by analyze and by the success callback.
     */
    public volatile boolean paused;

    public BarcodeAnalyzer(BarcodeScanner scanner, DetectionListener listener) {
        this.scanner = scanner;
        this.listener = listener;
    }

    @OptIn(markerClass = ExperimentalGetImage.class)
    @Override
    public void analyze(@NonNull ImageProxy imageProxy) {
        Image image = imageProxy.getImage();
        // The frame is closed on this path too; CameraX holds back further frames until each one
        // is closed.
        if (paused || image == null) {
            imageProxy.close();
            return;
        }
        InputImage input = InputImage.fromMediaImage(image, imageProxy.getImageInfo().getRotationDegrees());
        // The proxy is closed only when the task completes, on success or failure, because the
        // InputImage still reads the frame's buffers.
        scanner.process(input)
                .addOnSuccessListener(barcodes -> {
                    if (!paused) {
                        List<Detection> detections = new ArrayList<>();
                        for (Barcode barcode : barcodes) {
                            detections.add(new Detection(barcode));
                        }
                        listener.onBarcodesDetected(detections);
                    }
                })
                .addOnCompleteListener(task -> imageProxy.close());
    }
}
