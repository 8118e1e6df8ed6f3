package com.ixvalio.camera_scanner.helpers.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import app.camera.Detector;
import app.scanner.CameraScanner;

/**
 * Shows the camera source's preview on a surface. CameraScanner hands it the camera source and asks it to start;
 * the camera starts once the surface exists, and the scanner's view is then told the camera is ready.
 */
public class CsCameraSourcePreview extends ViewGroup implements SurfaceHolder.Callback {

    public CameraScanner scanner;
    public CsGraphicOverlay overlay;
    /** The camera source to show. */
    public Detector cameraSource;
    /** The camera source that was started here, released when the screen goes away. */
    public Detector detector;
    public boolean startRequested;
    /** True while the camera runs. */
    public boolean running;
    /** True while the preview shows. */
    public boolean active;
    private boolean surfaceAvailable;
    private final SurfaceView surfaceView;

    public CsCameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView);
    }

    /** Starts the requested camera source once the surface exists. */
    public void startIfReady() throws java.io.IOException {
        if (!startRequested || !surfaceAvailable || cameraSource == null) {
            return;
        }
        cameraSource.start(surfaceView.getHolder());
        if (overlay != null && cameraSource.previewSize != null) {
            overlay.setCameraInfo(cameraSource.previewSize.width, cameraSource.previewSize.height, cameraSource.facing);
        }
        startRequested = false;
        running = true;
        active = true;
        detector = cameraSource;
        if (scanner != null && scanner.presenter != null) {
            scanner.presenter.stopCamera();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceAvailable = true;
        try {
            startIfReady();
        } catch (Exception e) {
            if (scanner != null && scanner.presenter != null) {
                scanner.presenter.showError("Could not start camera source.", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceAvailable = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
