package app.barcode.scan;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.core.content.ContextCompat;

/**
 * The camera side of a barcode scanner: which camera to use and the frame analysis feeding the
 * {@link BarcodeAnalyzer}.
 */
public final class ScannerCamera {

    public final Context context;
    public final BarcodeAnalyzer analyzer;
    public final CameraSelector cameraSelector;
    public final ImageAnalysis imageAnalysis;

    /**
     * @param lensFacing {@link CameraSelector#LENS_FACING_BACK} or {@link CameraSelector#LENS_FACING_FRONT}
     */
    public ScannerCamera(Context context, BarcodeAnalyzer analyzer, int lensFacing) {
        this.context = context;
        this.analyzer = analyzer;
        this.cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
        this.imageAnalysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build();
        this.imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(context), analyzer);
    }
}
