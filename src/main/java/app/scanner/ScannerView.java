package app.scanner;

import android.app.Activity;

import app.camerascanner.DetectionHandler;

public interface ScannerView extends DetectionHandler {
    /**
     * Must not return null. CameraScanner uses the result without checking it.
     */
    Activity getActivity2();

    void setDetector(l9.a_2 detector);

    void requestPermissions2(String[] permissions);

    void stopCamera();

    void showCamera();

    void setFlashOn(boolean on);

    void showError(String message, Exception t);

    void setTorchMode(boolean torchMode);

    boolean isFlashSupported();

    ScanOptions getOptions();
}
