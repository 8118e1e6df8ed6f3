/*
 * Hosts a native camera scanner inside a Flutter platform view and exposes its controls to Dart
 * over a method channel. The constructor registers itself as the channel's handler, then builds a
 * full-screen FrameLayout added to the activity, places the scanner fragment in it and starts
 * scanning; if that throws, the fragment stays null and an "onError" message goes to Dart. getView
 * retries creation while the fragment is null and hands Flutter the container. onMethodCall maps
 * Dart calls to capture, flash and torch operations on the fragment's camera manager, and dispose
 * tears down the fragment, camera sources and overlay before unhooking the channel.
 */
package app.camera.scanner;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ixvalio.camera_scanner.features.cameraScanner.CsCameraScannerFragment;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import app.scanner.CameraScanner;
import app.scanner.ScanConfig;
import app.scanner.ScanOptions;
import app.scanner.ScannerView;

public final class CameraScannerPlatformView implements PlatformView, MethodChannel.MethodCallHandler, ScanConfig {

    /**
     * Shared with every view the factory creates; a channel holds a single handler, so each newly
     * constructed view replaces the previous one's handler.
     */
    public final MethodChannel channel;
    /**
     * Null when creation failed or after dispose; onMethodCall rejects all calls while it is null,
     * and getView retries createScanner.
     */
    public CsCameraScannerFragment cameraScannerFragment;
    public Activity activity;
    public Context context;
    public FrameLayout container;

    /**
     * A null value replies null to Dart; otherwise the Boolean is passed through unchanged.
     */
    public static void replyWithResult(MethodChannel.Result result, Boolean v) {
        if (v == null || (Object) v instanceof Void) {
            result.success(null);
        } else {
            result.success(v);
        }
    }

    public CameraScannerPlatformView(Context context, MethodChannel channel, Activity activity) {
        this.channel = channel;
        // The handler is set before createScanner so that, if creation throws, Dart calls still
        // reach onMethodCall and get a "not initialized" error.
        this.channel.setMethodCallHandler(this);
        this.activity = activity;
        this.context = context;
        try {
            createScanner();
        } catch (Exception e) {
            cameraScannerFragment = null;
            this.channel.invokeMethod("onError", e.getMessage());
        }
    }

    /**
     * Each call adds a new container to the activity's content view, so it runs only from the
     * constructor or when the fragment is null. The fragment is committed synchronously with
     * commitNowAllowingStateLoss, so it is attached before startScanner runs.
     */
    public final void createScanner() {
        // Create camera fragment.
        cameraScannerFragment = new CsCameraScannerFragment();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        container = new FrameLayout(context);
        container.setLayoutParams(params);
        // The same id is passed to replace below; that is how the fragment manager finds this
        // container to hold the fragment.
        container.setId(0x123456);
        activity.addContentView(container, params);
        activity.getFragmentManager().beginTransaction()
                .replace(0x123456, cameraScannerFragment).commitNowAllowingStateLoss();

        // start cs camera scanner.
        ScanOptions scanOptions = new ScanOptions();
        scanOptions.vibrate = false;
        scanOptions.previewWidth = 3;
        scanOptions.previewHeight = 2;
        scanOptions.beep = true;
        // This view itself is passed as the ScanConfig, together with options that turn vibration
        // off and the beep on.
        cameraScannerFragment.startScanner(this, scanOptions);
    }

    /**
     * Removes the container from whatever ViewGroup createScanner added it to; it does nothing if
     * the container was never built or is already detached.
     */
    private void detachContainer() {
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
    }

    @Override
    public final void dispose() {
        // The remove transaction runs only while the fragment still has a view; the container is
        // detached either way.
        if (activity != null && cameraScannerFragment != null && cameraScannerFragment.getView() != null) {
            activity.getFragmentManager().beginTransaction().remove(cameraScannerFragment).commitNowAllowingStateLoss();
        }
        detachContainer();

        if (cameraScannerFragment != null) {
            cameraScannerFragment.listener = null;
            // Dispose camera scanner.
            CameraScanner cm = cameraScannerFragment.cameraManager;
            // Stop precedes release; the preview below may hold its own camera source, which is
            // released separately.
            if (cm.cameraSource != null) {
                cm.cameraSource.stop();
                cm.cameraSource.release();
                cm.cameraSource = null;
            }
            if (cm.graphicOverlay != null) {
                // The list is cleared while synchronized on the overlay's own lock object, and
                // postInvalidate schedules a repaint on the UI thread, so the overlay redraws with
                // no graphics.
                synchronized (cm.graphicOverlay.lock) {
                    cm.graphicOverlay.graphics.clear();
                }
                cm.graphicOverlay.postInvalidate();
                cm.graphicOverlay = null;
            }
            if (cm.cameraPreview != null) {
                if (cm.cameraPreview.cameraSource != null) {
                    // The preview is marked not running before its source is released and dropped.
                    cm.cameraPreview.running = false;
                    cm.cameraPreview.cameraSource.release();
                    cm.cameraPreview.cameraSource = null;
                }
                cm.cameraPreview = null;
            }
            cameraScannerFragment = null;
        }
        // Dropping the activity and the channel handler leaves this view holding no references to
        // them once it is gone.
        activity = null;
        channel.setMethodCallHandler(null);
    }

    @Override
    public final View getView() {
        // Retries creation when the constructor failed; if it throws again here, the exception
        // propagates to the caller.
        if (cameraScannerFragment == null) {
            createScanner();
        }

        View view;
        // The fragment's own view is returned only when no container was built.
        if (container != null) {
            view = container;
        } else {
            view = cameraScannerFragment.getView();
        }
        return view;
    }

    /**
     * Both attach and detach callbacks only forward to the PlatformView defaults.
     */
    @Override
    public final void onFlutterViewAttached(@NonNull View flutterView) {
        PlatformView.super.onFlutterViewAttached(flutterView);
    }

    @Override
    public final void onFlutterViewDetached() {
        PlatformView.super.onFlutterViewDetached();
    }

    @Override
    public final void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        // This guards every method, so after a failed creation or after dispose, Dart gets a
        // "MethodCall" error instead of a null dereference.
        if (cameraScannerFragment == null) {
            result.error("MethodCall", "CameraScanner not initialized", null);
            return;
        }
        try {
            switch (methodCall.method) {
                case "takePicture":
                    cameraScannerFragment.takePicture();
                    replyWithResult(result, null);
                    break;
                case "startCapture":
                    cameraScannerFragment.cameraManager.start();
                    replyWithResult(result, null);
                    break;
                case "stopCapture":
                    // Stops the preview's camera source without releasing it and marks the preview
                    // not running; only dispose releases it.
                    CameraScanner clCameraScanner = cameraScannerFragment.cameraManager;
                    if (clCameraScanner.cameraPreview != null) {
                        if (clCameraScanner.cameraPreview.cameraSource != null) {
                            clCameraScanner.cameraPreview.cameraSource.stop();
                        }
                        clCameraScanner.cameraPreview.running = false;
                    }
                    replyWithResult(result, null);
                    break;
                case "hasFlash": {
                    Boolean hasFlash = cameraScannerFragment.cameraManager
                            .hasFlash();
                    replyWithResult(result, hasFlash);
                    break;
                }
                case "isFlashOn": {
                    Boolean hasFlash = cameraScannerFragment.cameraManager
                            .isFlashOn();
                    replyWithResult(result, hasFlash);
                    break;
                }
                case "toggleFlash": {
                    // Without a Boolean argument, the flash is flipped and the reply is the state
                    // just requested; for example, when the flash is on, turnOffFlash runs and the
                    // reply is false. With a Boolean argument, the flash is set to that value and
                    // the reply is read back from isFlashOn, so it reports the state after the
                    // change.
                    boolean status = false;
                    Boolean flashStatus;
                    Object arg = methodCall.arguments;
                    if (arg == null || !(arg instanceof Boolean)) {
                        CameraScanner cameraScanner = cameraScannerFragment.cameraManager;
                        flashStatus = cameraScanner.isFlashOn();
                        if (flashStatus) {
                            cameraScanner.turnOffFlash();
                            status = false;
                        } else {
                            cameraScanner.turnOnFlash();
                            status = true;
                        }
                    } else {
                        Boolean selected = (Boolean) arg;
                        status = selected;
                        CameraScanner cameraScanner = cameraScannerFragment.cameraManager;
                        if (status) {
                            cameraScanner.turnOnFlash();
                        } else {
                            cameraScanner.turnOffFlash();
                        }
                        status = cameraScanner.isFlashOn();
                    }
                    replyWithResult(result, status);
                    break;
                }
                // Sets useTorch and, when a presenter exists, switches its torch mode to match;
                // useTorch is set even without a presenter. stopDetection mirrors this with false.
                case "startDetection":
                    CameraScanner scannerView = cameraScannerFragment.cameraManager;
                    scannerView.useTorch = true;
                    if (scannerView.presenter != null) {
                        ((ScannerView) scannerView.presenter).setTorchMode(true);
                    }
                    replyWithResult(result, null);
                    break;
                case "stopDetection":
                    CameraScanner scannerView2 = cameraScannerFragment.cameraManager;
                    scannerView2.useTorch = false;
                    if (scannerView2.presenter != null) {
                        ((ScannerView) scannerView2.presenter).setTorchMode(false);
                    }
                    replyWithResult(result, null);
                    break;
                // Replies null without touching the camera; teardown happens in dispose.
                case "closeCamera":
                    replyWithResult(result, null);
                    break;
                default:
                    result.notImplemented();
            }
        } catch (Exception e) {
            // Any exception from the calls above becomes a "MethodCall" error carrying its
            // message, so the Dart call completes with an error rather than staying pending.
            result.error("MethodCall", e.getMessage(), null);
        }
    }
}
