/*
 * Camera barcode-scanner screen that links a CameraScanner to its preview and overlay views, and
 * shows or hides its buttons from ScanOptions. When a listener is set, it reports errors, camera
 * readiness, barcode reads and flash toggles over the CameraScannerPlatformView channel. bindViews
 * must run before startScanner, because updateControls reads the bound views. Pause and stop
 * release the detector and remember whether to restart; start and resume restart the camera when
 * scanStarted and restartPending allow it. Flash and barcode-mode state survive recreation under
 * the keys "flash" and "barcode".
 */
package com.ixvalio.camera_scanner.features.cameraScanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.camera.scanner.CameraScannerPlatformView;
import app.camerascanner.BaseCameraFragment;
import app.camerascanner.DetectionHandler;
import app.camera.Detector;
import app.overlay.ObjectBoxGraphic;
import app.parking.ui.DialogActionListener2;
import app.scanner.CameraScanner;
import app.scanner.ScanConfig;
import app.scanner.ScanOptions;
import app.scanner.ScannerView;
import app.ui3.SwitchDialogListener;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.barcode.Barcode;

import com.ixvalio.camera_scanner.helpers.camera.CsCameraSourcePreview;
import com.ixvalio.camera_scanner.helpers.camera.CsGraphicOverlay;

import java.util.HashMap;

/**
 * Acts as both the scanner's view callback (ScannerView) and the click handler for the four
 * controls wired in bindViews.
 */
public class CsCameraScannerFragment extends BaseCameraFragment implements ScannerView, View.OnClickListener {
    public Button takeButton;
    public Button doneButton;
    public ImageView flashIcon;
    public ImageView barcodeIcon;
    public RelativeLayout takeLayout;
    public ScanOptions options;
    /**
     * Set only by startScanner; until then, onStart and onResume do nothing with the camera.
     */
    public boolean scanStarted = false;
    /**
     * Makes stopCamera send "onCameraReady" at most once per fragment instance.
     */
    public boolean waitingForCamera = true;
    /**
     * Starts true so the first onStart or onResume after the camera opens calls start(); onPause
     * and onStop keep it true once it is set.
     */
    public boolean restartPending = true;
    /**
     * When true, the restored autoFlash and barcodeOn values take precedence over the
     * option-derived defaults in updateControls.
     */
    public boolean hasSavedState = false;
    public boolean autoFlash = false;
    public boolean barcodeOn = false;
    public static final int defaultFlag;
    public ScanConfig listener;
    public CameraScanner cameraManager = new CameraScanner();

    /**
     * Points the scanner at this fragment as presenter and at the current preview and overlay
     * views, then stores listener and options. Called before the view exists, the preview and
     * overlay are null and the camera is not started here.
     */
    public final void startScanner(ScanConfig listener, ScanOptions options) {
        this.cameraManager.presenter = this;
        CsCameraSourcePreview preview = this.getPreview();
        this.cameraManager.cameraPreview = preview;
        if (preview != null) {
            preview.scanner = this.cameraManager;
        }

        this.cameraManager.graphicOverlay = this.getOverlay();
        this.listener = listener;
        this.options = options;
        this.scanStarted = true;
        this.updateControls();
        // The camera is opened only if it is not already running, the view exists and
        // checkPermissions(false) passes; otherwise onStart or onResume open it later.
        if (!this.cameraManager.isCameraStarted() && this.getView() != null && this.cameraManager.checkPermissions(false)) {
            this.cameraManager.startCamera();
            // The beep option decides whether scanning begins at once; when false, only
            // startCamera has run.
            if (this.options.beep) {
                this.cameraManager.start();
            }
        }

        // Undoes the INVISIBLE set in bindViews, so the screen appears only after a scan has been
        // requested.
        if (this.getView() != null) {
            this.getView().setVisibility(View.VISIBLE);
        }

    }

    /**
     * Produces a new filtered bitmap rotated by angle degrees; for example, 90 on a 640x480 source
     * yields a 480x640 result.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public final void prepareFragment() {
    }

    /**
     * Both view lookups return null while the fragment has no view, before creation or after
     * destruction.
     */
    public final CsGraphicOverlay<ObjectBoxGraphic> getOverlay() {
        return this.getView() == null ? null : (CsGraphicOverlay) this.getView().findViewById(R.id.framelayout_overlay);
    }

    public final CsCameraSourcePreview getPreview() {
        return this.getView() == null ? null : (CsCameraSourcePreview) this.getView().findViewById(R.id.framelayout_preview);
    }

    @Override
    public final Activity getHostActivity() {
        return this.getActivity();
    }

    @Override
    public final void showError(String message, Exception e) {
        if (this.listener != null) {
            // The channel receives "message: exception text"; e must be non-null.
            String error = message + ": " + e.getMessage();
            ((CameraScannerPlatformView)this.listener).channel.invokeMethod("onError", error);
        }

    }

    /**
     * Despite the method name, this only sends "onGooglePlayServicesUpdateRequired" to the
     * channel, and only when a listener is set.
     */
    @Override
    public final void showCamera() {
        if (this.listener != null) {
            ((CameraScannerPlatformView)this.listener).channel.invokeMethod("onGooglePlayServicesUpdateRequired", null);
        }

    }

    /**
     * The first call flips waitingForCamera, refreshes the controls and sends "onCameraReady";
     * later calls do nothing.
     */
    @Override
    public final void stopCamera() {
        if (this.waitingForCamera) {
            this.waitingForCamera = false;
            this.updateControls();
            if (this.listener != null) {
                ((CameraScannerPlatformView)this.listener).channel.invokeMethod("onCameraReady", null);
            }
        }

    }

    /**
     * Handles a decoded barcode by switching barcode mode off on the listener's fragment, then
     * sending "onBarcodeRead" with a map of format name and raw value.
     */
    @Override
    public final void setDetector(Barcode event) {
        if (this.listener != null) {
            CameraScannerPlatformView listener = (CameraScannerPlatformView) this.listener;
            CameraScanner scanner = listener.cameraScannerFragment.cameraManager;
            // Clearing useTorch and calling setTorchMode(false) means each successful read leaves
            // barcode mode off until the user turns it on again.
            scanner.useTorch = false;
            DetectionHandler handler = scanner.presenter;
            if (handler != null) {
                ((ScannerView) handler).setTorchMode(false);
            }
            HashMap<String, Object> info = new HashMap<>();
            // The cases are the single-bit format constants of the Vision Barcode class; for
            // example, 256 maps to "qrcode". Any other value, including combined bits, becomes
            // "unknown".
            switch (event.format) {
                case 1:
                    info.put("format", "code128");
                    break;
                case 2:
                    info.put("format", "code39");
                    break;
                case 4:
                    info.put("format", "code93");
                    break;
                case 8:
                    info.put("format", "codabar");
                    break;
                case 16:
                    info.put("format", "dataMatrix");
                    break;
                case 32:
                    info.put("format", "ean13");
                    break;
                case 64:
                    info.put("format", "ean8");
                    break;
                case 128:
                    info.put("format", "itf");
                    break;
                case 256:
                    info.put("format", "qrcode");
                    break;
                case 512:
                    info.put("format", "upcA");
                    break;
                case 1024:
                    info.put("format", "upcE");
                    break;
                case 2048:
                    info.put("format", "pdf417");
                    break;
                case 4096:
                    info.put("format", "aztec");
                    break;
                default:
                    info.put("format", "unknown");
            }

            info.put("value", event.rawValue);
            listener.channel.invokeMethod("onBarcodeRead", info);
        }

    }

    /**
     * Flash counts as supported for every previewWidth mode except 4.
     */
    @Override
    public final boolean isFlashSupported() {
        return this.options.previewWidth != 4;
    }

    /**
     * Disables both buttons, starts the scanner if the preview is not active, then captures a
     * still picture; only the picture callback enables the buttons again.
     */
    public final void takePicture() {
        this.takeButton.setEnabled(false);
        this.doneButton.setEnabled(false);
        CameraScanner cameraManager = this.cameraManager;
        // Nothing is done at the shutter; when the picture is in, both buttons work again.
        Detector.Callback shutterCallback = () -> { };
        Detector.PictureCallback pictureCallback = data -> getActivity().runOnUiThread(() -> {
            this.takeButton.setEnabled(true);
            this.doneButton.setEnabled(true);
        });

        CsCameraSourcePreview preview = cameraManager.cameraPreview;
        // start() may activate the preview, so the preview is read again before the capture is
        // attempted.
        if (!(preview != null && preview.active)) {
            cameraManager.start();
        }
        preview = cameraManager.cameraPreview;
        if (preview != null && preview.active) {
            Detector detector = cameraManager.cameraSource;
            // The camera field is read and takePicture issued while holding detector.cameraLock,
            // so other code synchronizing on that lock cannot change the camera between the two
            // steps.
            synchronized (detector.cameraLock) {
                Camera camera = detector.camera;
                if (camera != null) {
                    Detector.ShutterCallbackWrapper shutter = new Detector.ShutterCallbackWrapper();
                    shutter.callback = shutterCallback;
                    Detector.PictureCallbackWrapper picture = detector.new PictureCallbackWrapper();
                    picture.callback = pictureCallback;
                    camera.takePicture(shutter, null, null, picture);
                }
            }
        }
    }

    /**
     * Updates the flash icon's image and tint (primary when on, secondary when off) and forwards
     * the new state as "onToggleFlash".
     */
    @Override
    public final void setFlashOn(boolean value) {
        if (value) {
            this.flashIcon.setImageResource(2131231053);
            this.flashIcon.setColorFilter(ContextCompat.getColor(this.getActivity(), R.color.primary));
        } else {
            this.flashIcon.setImageResource(2131231052);
            this.flashIcon.setColorFilter(ContextCompat.getColor(this.getActivity(), R.color.secondary));
        }

        if (this.listener != null) {
            ((CameraScannerPlatformView)this.listener).channel.invokeMethod("onToggleFlash", value);
        }

    }

    /**
     * Tints the barcode icon for the mode. If the flash is already on, it switches the flash mode
     * to "torch" when useTorch is set, otherwise to "on".
     */
    @Override
    public final void setTorchMode(boolean value) {
        if (value) {
            this.barcodeIcon.setColorFilter(ContextCompat.getColor(this.getActivity(), R.color.primary));
        } else {
            this.barcodeIcon.setColorFilter(ContextCompat.getColor(this.getActivity(), R.color.secondary));
        }

        // A failure to set the flash mode is swallowed, so the icon tint can change even when the
        // camera keeps its old mode.
        if (this.cameraManager.isFlashOn()) {
            try {
                this.cameraManager.cameraSource.setFlashMode(this.cameraManager.useTorch ? "torch" : "on");
            } catch (Exception e) {
                // changing the flash mode is best effort
            }
        }

    }

    @Override
    public final void bindViews(View view) {
        this.takeLayout = (RelativeLayout)view.findViewById(R.id.layout_camera_take);
        this.takeButton = (Button)view.findViewById(R.id.button_camera_take);
        this.doneButton = (Button)view.findViewById(R.id.button_camera_done);
        this.flashIcon = (ImageView)view.findViewById(R.id.cs_button_camera_flash);
        this.barcodeIcon = (ImageView)view.findViewById(R.id.cs_button_barcode_reader);
        this.takeButton.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        this.flashIcon.setOnClickListener(this);
        this.barcodeIcon.setOnClickListener(this);
        // The root starts INVISIBLE and stays hidden until startScanner makes it visible.
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * An empty list means nothing is missing, so the camera opens directly; otherwise the request
     * uses code 205, which onRequestPermissionsResult matches.
     */
    @Override
    public final void requestMissingPermissions( String[] permissions) {
        if (permissions.length == 0) {
            this.cameraManager.startCamera();
        } else {
            this.requestPermissions(permissions, 205);
        }

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] paramArrayOfInt) {
        boolean allGranted = false;
        if (requestCode == 205) {
            // Granted only if there is a result for every permission. With empty arrays this is
            // true and the loop is skipped, so the camera starts.
            allGranted = permissions.length <= paramArrayOfInt.length;
            int x;
            for(x = 0; allGranted && x < permissions.length; ++x) {
                // A result of 0 is PackageManager.PERMISSION_GRANTED. For example, [CAMERA] with
                // [0] starts scanning, while [-1] shows the dialog.
                allGranted = allGranted && paramArrayOfInt[x] == 0;
            }

            if (allGranted) {
                this.cameraManager.startCamera();
                this.cameraManager.start();
            } else {
                // On denial, a non-cancelable dialog explains that the service cannot be used and
                // points to the app's permission settings, with a settings button and a close
                // button.
                Activity settings = this.getActivity();
                Activity mainActivity = this.getActivity();
                String message = new StringBuilder("Se você rejeitar as permissões, não poderá usar este serviço.\n\nPor favor, altere as permissões em [Configurações] > [Apps] > [").append(this.getString(R.string.app_name)).append("] > [Permissões]").toString();
                String config = this.getString(R.string.cs_button_settings);
                DialogActionListener2 positiveListener = new DialogActionListener2(7, settings);
                String negative = this.getString(R.string.cs_button_close);
                SwitchDialogListener negativeListener = new SwitchDialogListener(6, this);
                (new AlertDialog.Builder(mainActivity)).setCancelable(false).setTitle("").setMessage(message).setPositiveButton(config, positiveListener).setNegativeButton(negative, negativeListener).show();
            }
        }

    }

    /**
     * Needs options and the views from bindViews.
     * options.vibrate decides whether the barcode and flash icons may be shown at all.
     */
    public final void updateControls() {
        // 0 and 8 are View.VISIBLE and View.GONE; with vibrate false, the barcode and flash icons
        // stay hidden in every mode.
        int visibility = this.options.vibrate ? 0 : 8;
        this.doneButton.setText(this.options.closeLabel);

        // The take-picture layout and the done button are always hidden, whatever the options say.
        this.takeLayout.setVisibility(View.GONE);

        this.doneButton.setVisibility(View.GONE);
        // previewWidth selects a mode from 1 to 4: modes 1 and 2 may show the barcode icon, and
        // modes 3 and 4 hide it. Values outside 1 to 4 leave the icon unchanged.
        switch(this.options.previewWidth - 1) {
            case 0:
            case 1:
                this.barcodeIcon.setVisibility(visibility);
                break;
            case 2:
            case 3:
                this.barcodeIcon.setVisibility(View.GONE);
        }

        // Without saved state, barcode mode starts on for modes 1 and 3; for example, previewWidth
        // 2 starts with it off.
        if (!this.hasSavedState) {
            this.barcodeOn = this.options.previewWidth == 1 || this.options.previewWidth == 3;
        }

        // barcodeOn is applied through useTorch and setTorchMode, the same path that the barcode
        // icon click uses.
        if (this.cameraManager != null) {
            if (this.barcodeOn) {
                this.cameraManager.useTorch = true;
                DetectionHandler handler = this.cameraManager.presenter;
                if (handler != null) {
                    ((ScannerView) handler).setTorchMode(true);
                }
            } else {
                this.cameraManager.useTorch = false;
                DetectionHandler handler = this.cameraManager.presenter;
                if (handler != null) {
                    ((ScannerView) handler).setTorchMode(false);
                }
            }
        }

        // The flash icon is removed only when the scanner exists and reports no flash; a null
        // scanner counts as having one.
        boolean useFlash = !(this.cameraManager != null && !this.cameraManager.hasFlash());
        if (!useFlash) {
            this.flashIcon.setVisibility(View.GONE);
        } else {
            // previewHeight modes: 1 and 2 may show the flash icon, and 3 and 4 hide it. Modes 2
            // and 4 also turn the flash off here.
            switch(this.options.previewHeight - 1) {
                case 0:
                    this.flashIcon.setVisibility(visibility);
                    break;
                case 1:
                    this.flashIcon.setVisibility(visibility);
                    if (this.cameraManager != null) {
                        this.cameraManager.turnOffFlash();
                    }
                    break;
                case 2:
                    this.flashIcon.setVisibility(View.GONE);
                    break;
                case 3:
                    this.flashIcon.setVisibility(View.GONE);
                    if (this.cameraManager != null) {
                        this.cameraManager.turnOffFlash();
                    }
            }
        }

        // Without saved state, the flash starts on for modes 1 and 3.
        if (!this.hasSavedState) {
            this.autoFlash = this.options.previewHeight == 1 || this.options.previewHeight == 3;
        }

        if (this.cameraManager != null) {
            // The flash is switched on 500 ms later through a Handler on the calling thread's
            // looper; turning it off happens at once.
            if (this.autoFlash) {
                (new Handler()).postDelayed(() -> this.cameraManager.turnOnFlash(), 500L);
            } else {
                this.cameraManager.turnOffFlash();
            }
        }

    }

    @Override
    public final ScanOptions getOptions() {
        return this.options;
    }

    @Override
    public final void onClick(View v) {
        // Done only releases the preview's detector and marks it inactive, and only when a
        // listener is set; with the null listener passed by the activity, the click does nothing.
        if (v.equals(this.doneButton)) {
            if (this.listener != null) {
                CsCameraSourcePreview preview = (CsCameraSourcePreview)this.cameraManager.cameraPreview;
                if (preview != null) {
                    if (preview.detector != null) {
                        preview.detector.release();
                    }
                    preview.active = false;
                }
            }
        } else if (v.equals(this.takeButton)) {
            this.takePicture();
        } else if (v.equals(this.flashIcon)) {
            // The flash icon flips the scanner's current flash state; the icon itself changes
            // through setFlashOn.
            if (this.cameraManager.isFlashOn()) {
                this.cameraManager.turnOffFlash();
            } else {
                this.cameraManager.turnOnFlash();
            }
        } else if (v.equals(this.barcodeIcon)) {
            // The barcode icon flips useTorch and passes the new value to setTorchMode, which
            // re-tints the icon and adjusts the flash mode.
            if (this.cameraManager.useTorch) {
                this.cameraManager.useTorch = false;
                DetectionHandler handler = this.cameraManager.presenter;
                if (handler != null) {
                    ((ScannerView) handler).setTorchMode(false);
                }
            } else {
                this.cameraManager.useTorch = true;
                DetectionHandler handler = this.cameraManager.presenter;
                if (handler != null) {
                    ((ScannerView) handler).setTorchMode(true);
                }
            }
        }

    }

    /**
     * Restores the flags written by onSaveInstanceState and sets hasSavedState, so updateControls
     * keeps these values instead of the option defaults.
     */
    @Override
    public final void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.hasSavedState = true;
            this.autoFlash = savedInstanceState.getBoolean("flash");
            this.barcodeOn = savedInstanceState.getBoolean("barcode");
        }

    }

    @Override
    public final void onPause() {
        super.onPause();
        boolean cameraActive = false;
        CsCameraSourcePreview preview = (CsCameraSourcePreview)this.cameraManager.cameraPreview;
        if (preview != null && preview.active) {
            cameraActive = true;
        }
        // restartPending keeps true once set; otherwise it records whether the preview was
        // running, so onResume can bring back an active scan.
        this.restartPending = this.restartPending ? true : cameraActive;
        if (preview != null) {
            if (preview.detector != null) {
                preview.detector.release();
            }
            preview.active = false;
        }

    }

    /**
     * Saves the actual flash state and useTorch rather than the autoFlash and barcodeOn fields, so
     * the user's toggles survive recreation.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("flash", this.cameraManager.isFlashOn());
        outState.putBoolean("barcode", this.cameraManager.useTorch);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (!this.scanStarted) {
            return;
        }
        // checkPermissions(true) here, unlike the false passed in startScanner. A fresh camera
        // open forces restartPending, so start() follows below.
        if (!this.cameraManager.isCameraStarted() && this.cameraManager.checkPermissions(true)) {
            this.cameraManager.startCamera();
            this.restartPending = true;
        }

        // Starts scanning only when the camera is open and a restart is owed; clearing the flag
        // first keeps onStart followed by onResume from starting twice.
        if (this.cameraManager.isCameraStarted() && this.restartPending) {
            this.restartPending = false;
            this.cameraManager.start();
        }

    }

    /**
     * Same open-then-restart sequence as onStart, so a resume without a prior stop still restarts
     * a scan that onPause released.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (!this.scanStarted) {
            return;
        }
        if (!this.cameraManager.isCameraStarted() && this.cameraManager.checkPermissions(true)) {
            this.cameraManager.startCamera();
            this.restartPending = true;
        }

        if (this.cameraManager.isCameraStarted() && this.restartPending) {
            this.restartPending = false;
            this.cameraManager.start();
        }

    }

    /**
     * Same release as onPause, done before super.onStop; restartPending again records whether the
     * preview was active.
     */
    @Override
    public final void onStop() {
        boolean cameraActive = false;
        CsCameraSourcePreview preview = (CsCameraSourcePreview)this.cameraManager.cameraPreview;
        if (preview != null && preview.active) {
            cameraActive = true;
        }
        this.restartPending = this.restartPending ? true : cameraActive;
        if (preview != null) {
            if (preview.detector != null) {
                preview.detector.release();
            }
            preview.active = false;
        }

        super.onStop();
    }

    static {
        defaultFlag = 0;
    }
}
