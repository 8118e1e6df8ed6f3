/*
 * Contract CameraScanner uses to reach its screen: the host activity for context and permissions,
 * plus callbacks for detected barcodes, permission requests, flash state, errors and options.
 */
package app.scanner;

import android.app.Activity;

import app.camerascanner.DetectionHandler;

import com.google.android.gms.vision.barcode.Barcode;

public interface ScannerView extends DetectionHandler {
    Activity getHostActivity();

    void setDetector(Barcode detector);

    void requestMissingPermissions(String[] permissions);

    void stopCamera();

    void showCamera();

    void setFlashOn(boolean on);

    void showError(String message, Exception t);

    void setTorchMode(boolean torchMode);

    boolean isFlashSupported();

    ScanOptions getOptions();
}
