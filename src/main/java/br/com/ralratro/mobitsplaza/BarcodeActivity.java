/*
 * Scans barcodes with CameraX and ML Kit, and accepts a code only when its box lies inside a
 * square frame centred on the screen. onCreate reads the requested format and an optional help
 * message, asks for camera permission and starts fetching the camera provider. onResume waits on
 * that future, checks for a back camera, then builds the ScannerPreview once and starts it;
 * onPause stops the scanner and onDestroy releases it. updateScanFrame sizes the frame and its
 * four shading views. onBarcodesDetected maps a detection's box into view coordinates, stores it
 * in the ratio fields for showCorners and returns an accepted code under "Barcode".
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import app.parking.event.ParcelableItem;
import app.tasks.callback.DetectionListener;
import app.barcode.scan.ScannerCamera;
import app.barcode.scan.ScannerPreview;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;
import java.util.concurrent.ExecutionException;

import com.google.mlkit.vision.barcode.BarcodeScanning;

import com.google.android.gms.common.internal.Preconditions;

import androidx.camera.core.CameraSelector;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AlertDialog;
import app.barcode.scan.BarcodeAnalyzer;
import app.barcode.detect.Detection;

public final class BarcodeActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Passed to ML Kit's setBarcodeFormats when the intent has no "BarcodeFormat" extra.
     */
    public static final int DEFAULT_FORMAT = 0;
    /**
     * Requested in onCreate and resolved in onResume with get(), which blocks the main thread
     * until the provider is ready.
     */
    public com.google.common.util.concurrent.ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Null until the first onResume that finds a camera; after that it is kept across pause and
     * resume and only stopped or started.
     */
    public ScannerPreview scanner;

    public PreviewView previewView;
    public ImageView cornerView1;
    public ImageView cornerView2;
    public ImageView cornerView3;
    public ImageView cornerView4;
    public ImageView delimiterView;

    public int barcodeFormat;
    /**
     * Last detected box in preview-view pixels: ratioA top, ratioB left, ratioC right, ratioD
     * bottom. onBarcodesDetected writes them and showCorners reads them.
     */
    public float ratioA;
    public float ratioB;
    public float ratioC;
    public float ratioD;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_leitor);

        previewView = findViewById(R.id.preview);
        delimiterView = findViewById(R.id.delimitador);
        cornerView1 = findViewById(R.id.pontoRectBracode1);
        cornerView2 = findViewById(R.id.pontoRectBracode2);
        cornerView3 = findViewById(R.id.pontoRectBracode3);
        cornerView4 = findViewById(R.id.pontoRectBracode4);

        // Sizes the frame for the starting orientation; onConfigurationChanged sizes it again on
        // rotation.
        updateScanFrame(getResources().getConfiguration().orientation);

        final Intent intent = getIntent();
        barcodeFormat = intent.getIntExtra("BarcodeFormat", DEFAULT_FORMAT);
        final String barcodeMessage = intent.getStringExtra("BarcodeMessage");
        // The help panel is shown only when the caller passes a message.
        if (barcodeMessage != null) {
            findViewById(R.id.ajudaView).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mensagemTextView)).setText(barcodeMessage);
        }

        final int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 is the one that onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
        }

        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scanner != null) {
            scanner.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scanner != null) {
            scanner.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // An empty grantResults array (an interrupted request) is not treated as a denial; a
            // denial shows a dialog that closes the screen.
            if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.sem_permissao_camera);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> { dialog.dismiss(); finish(); });
                builder.show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onResume() {
        super.onResume();

        boolean hasCameraAvailable = false;
        try {
            final ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            if (cameraProvider != null) {
                final CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                try {
                    // If this throws, hasCameraAvailable stays false and the "camera not
                    // available" dialog is shown.
                    hasCameraAvailable = cameraProvider.hasCamera(cameraSelector);
                } catch (androidx.camera.core.CameraInfoUnavailableException e) {
                    // no camera matches the selector
                }
            }
        } catch (final ExecutionException | InterruptedException e) {
            Log.w("BARCODE", "hasCameraAvailable: ", e);
        }

        if (hasCameraAvailable) {
            // Built only once, from the ML Kit client set to the requested format and an analyzer
            // that sends results to onBarcodesDetected.
            if (scanner == null) {
                final BarcodeScanner client = BarcodeScanning.getClient(new com.google.mlkit.vision.barcode.BarcodeScannerOptions.Builder().setBarcodeFormats(barcodeFormat).build());
                final Context applicationContext = getApplicationContext();
                final DetectionListener resultCallback = this::onBarcodesDetected;
                Preconditions.checkNotNull(applicationContext, "Context must be non-null.");
                final Context appContext = applicationContext.getApplicationContext();
                // Uses the application context's own application context when it has one,
                // otherwise the context it already holds.
                final Context context = appContext != null ? appContext : applicationContext;
                final BarcodeAnalyzer analyzer = new BarcodeAnalyzer(client, resultCallback);
                scanner = new ScannerPreview(new ScannerCamera(context, analyzer, 1), previewView);
            }
            // Called on every resume, because onPause stops the scanner.
            scanner.start();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.erro_camera_nao_disponivel);
            builder.setPositiveButton(R.string.ok, (dialog, which) -> { dialog.dismiss(); finish(); });
            builder.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScanFrame(newConfig.orientation);
    }

    /**
     * The frame side is four fifths of the screen width in portrait, or of the height in
     * landscape. The division comes first, so with a width of 1082 the side is 1082/5 = 216, times
     * 4 = 864. The top and bottom bands then each get (screen height − 864)/2 of height, for
     * example (2340 − 864)/2 = 738. The left and right bands are each (1080 − 864)/2 = 108 wide
     * and 864 tall, centred vertically.
     */
    public void updateScanFrame(int orientation) {

        int scale;

        int vW = getResources().getDisplayMetrics().widthPixels;
        int vH = getResources().getDisplayMetrics().heightPixels;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            scale = vH / 5 * 4;
        } else {
            scale = vW / 5 * 4;
        }


        int size = scale;
        int newWidth = size;
        int newHeight = size;

        // The cast needs the frame's parent to be a RelativeLayout, and so do the casts for the
        // four bands below.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) delimiterView.getLayoutParams();
        params.width = newWidth;
        params.height = newHeight;
        delimiterView.setLayoutParams(params);
        delimiterView.bringToFront();

        ImageView layoutFundoTop = findViewById(R.id.layoutFundoTop);
        ImageView layoutFundoRight = findViewById(R.id.layoutFundoRight);
        ImageView layoutFundoBottom = findViewById(R.id.layoutFundoBottom);
        ImageView layoutFundoLeft = findViewById(R.id.layoutFundoLeft);


        // Only the height of the top and bottom bands is set here; their width comes from the
        // layout.
        params = (RelativeLayout.LayoutParams) layoutFundoTop.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.height = (getResources().getDisplayMetrics().heightPixels - newHeight) / 2;
        layoutFundoTop.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) layoutFundoRight.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.width = (getResources().getDisplayMetrics().widthPixels - newWidth) / 2;
        params.height = newHeight;
        layoutFundoRight.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) layoutFundoBottom.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.height = (getResources().getDisplayMetrics().heightPixels - newHeight) / 2;
        layoutFundoBottom.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) layoutFundoLeft.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.width = (getResources().getDisplayMetrics().widthPixels - newWidth) / 2;
        params.height = newHeight;
        layoutFundoLeft.setLayoutParams(params);
    }

    /**
     * Receives the barcodes found in each camera frame (a list of {@link app.barcode.detect.Detection}). Only the
     * first one is examined; a code whose box lies fully inside the delimiter is returned under "Barcode" and the
     * screen finishes.
     */
    public void onBarcodesDetected(Object obj) {
        List list = (List) obj;
        if (list.size() > 0) {
            Detection detection = (Detection) list.get(0);
            Rect boundingBox = detection != null ? detection.boundingBox : null;
            // previewSize can still be null before the camera reports a size; then the frame is
            // skipped.
            Size previewSize = scanner.previewSize;
            if (boundingBox != null && previewSize != null) {
                float sourceWidth = previewSize.getWidth();
                float sourceHeight = previewSize.getHeight();
                // the camera frame is turned a quarter relative to the view, except in landscape
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    sourceWidth = previewSize.getHeight();
                    sourceHeight = previewSize.getWidth();
                }
                // Example: preview 1280×720 in portrait gives sourceWidth 1280 and sourceHeight
                // 720. A 1080×1920 view then gives verticalScale 1920/1280 = 1.5 and
                // horizontalScale 1080/720 = 1.5, so a box left of 100 becomes ratioB 150.
                float verticalScale = previewView.getHeight() / sourceWidth;
                float horizontalScale = previewView.getWidth() / sourceHeight;
                ratioB = boundingBox.left * horizontalScale;
                ratioA = boundingBox.top * verticalScale;
                ratioC = horizontalScale * boundingBox.right;
                ratioD = verticalScale * boundingBox.bottom;
                // The frame's edges relative to its parent, compared with the scaled box
                // coordinates in the preview view.
                int bottom = delimiterView.getBottom();
                int top = delimiterView.getTop();
                int left = delimiterView.getLeft();
                int right = delimiterView.getRight();
                // Shown for every boxed detection, whether or not the code is then accepted.
                runOnUiThread(this::showCorners);
                // The whole box must fit within the frame; a code that crosses any edge is
                // ignored, and the next frame is tried.
                if (ratioB >= left && ratioC <= right && ratioA >= top && ratioD <= bottom) {
                    Barcode barcode = detection.barcode;
                    Intent intent = new Intent();
                    intent.putExtra("Barcode", new ParcelableItem(barcode.getFormat(), barcode.getRawValue(), barcode.getDisplayValue(), barcode.getValueType()));
                    // Result code 0 is the value of Activity.RESULT_CANCELED, so a caller detects
                    // success by the "Barcode" extra, not by RESULT_OK.
                    setResult(0, intent);
                    finish();
                }
            }
        } else {
            // Only an empty list hides the corners; a detection with no box or no preview size
            // leaves them as they were.
            runOnUiThread(this::hideCorners);
        }
    }

    /** Puts the four corner views on the corners of the last detected code's box. */
    public void showCorners() {
        showCorner(cornerView1, ratioB, ratioA);
        showCorner(cornerView2, ratioC, ratioA);
        showCorner(cornerView3, ratioB, ratioD);
        showCorner(cornerView4, ratioC, ratioD);
    }

    /**
     * Null corner views are skipped.
     */
    private static void showCorner(ImageView cornerView, float x, float y) {
        if (cornerView != null) {
            cornerView.setX(x);
            cornerView.setY(y);
            cornerView.setVisibility(View.VISIBLE);
            cornerView.bringToFront();
        }
    }

    /** Hides the four corner views while no code is in sight. */
    public void hideCorners() {
        for (ImageView cornerView : new ImageView[]{cornerView1, cornerView2, cornerView3, cornerView4}) {
            if (cornerView != null) {
                cornerView.setVisibility(View.GONE);
            }
        }
    }
}
