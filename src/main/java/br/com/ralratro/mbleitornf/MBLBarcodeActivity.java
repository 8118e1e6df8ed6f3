/*
 * Runs a full-screen QR code scanner on the back camera and turns the first code whose box lies
 * inside an on-screen frame into a result. onCreate wires the views, asks for the camera
 * permission and starts fetching the camera provider; onResume builds and starts the scanner, and
 * onPause and onDestroy release it. Each frame's detections reach onBarcodesDetected, which maps
 * the box into view coordinates, moves four corner dots and, for the first accepted code, either
 * starts a UrlMetaTask or hands the URL to the AppRegistry callback. The lookup's outcome returns
 * through onTaskSuccess or onTaskError, and a note of type "nfce2" opens MBLExibirNotaActivity.
 */
package br.com.ralratro.mbleitornf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.network2.ApiTask;
import app.network2.ApiTaskListener;
import app.network2.UrlMetaTask;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;

import app.barcode.scan.ScannerPreview;
import app.barcode.scan.ScannerCamera;

import core.AppRegistry;
import br.com.ralratro.mbleitornf.BaseActivity;
import app.tasks.callback.DetectionListener;

import java.util.List;
import java.util.concurrent.ExecutionException;

import com.google.mlkit.vision.barcode.BarcodeScanning;

import com.google.android.gms.common.internal.Preconditions;

import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import app.barcode.scan.BarcodeAnalyzer;
import app.barcode.detect.Detection;
import app.parking.event.ParcelableItem;

public final class MBLBarcodeActivity extends BaseActivity implements ApiTaskListener {
    public static final int NO_RESULT_CODE = 0;
    /**
     * Null until onResume builds it and again after each onPause or onDestroy releases it.
     */
    public ScannerPreview scanner;
    /**
     * Raw value of the accepted code, read again by the task callbacks after the lookup ends.
     */
    public String url;
    /**
     * Non-null only while a lookup runs; onResume checks it before clearing hasCamera.
     */
    public UrlMetaTask pendingTask;
    public ActivityResultLauncher<Intent> activityLauncher;
    public ProgressBar progressBar;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    public int barcodeFormat;
    /**
     * Set once a code is accepted; onResume clears it again only when no lookup is pending.
     */
    public boolean hasCamera;
    public PreviewView previewView;
    public ImageView delimiterImage;
    public ImageView cornerDot1;
    public ImageView cornerDot2;
    public ImageView cornerDot3;
    public ImageView cornerDot4;


    /**
     * Last detected box in preview-view pixels, written by onBarcodesDetected and read by
     * showCornerDots on the UI thread.
     */
    public float rectLeft;
    public float rectTop;
    public float rectRight;
    public float rectBottom;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbl_barcode_leitor);
        previewView = findViewById(R.id.preview);
        delimiterImage = findViewById(R.id.delimitador);
        ImageButton buttonFechar = findViewById(R.id.botao_fechar);
        buttonFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons report an abort to the registered callback, when there is one,
                // before closing.
                if (AppRegistry.get(MBLBarcodeActivity.this).callback != null) {
                    AppRegistry.get(MBLBarcodeActivity.this).callback.onUserAborted();
                }
                finish();
            }
        });
        Button leitorBt = findViewById(R.id.botao_mudar_envio);
        leitorBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppRegistry.get(MBLBarcodeActivity.this).callback != null) {
                    AppRegistry.get(MBLBarcodeActivity.this).callback.onUserAborted();
                }
                finish();
            }
        });
        progressBar = findViewById(R.id.progress_barcode);

        cornerDot1 = findViewById(R.id.pontoRectBracode1);
        cornerDot2 = findViewById(R.id.pontoRectBracode2);
        cornerDot3 = findViewById(R.id.pontoRectBracode3);
        cornerDot4 = findViewById(R.id.pontoRectBracode4);


        // Only RESULT_OK from the note screen closes the scanner; any other result leaves it open,
        // and onResume starts scanning again.
        activityLauncher =
            registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        finish();
                    }
                });
        barcodeFormat = Barcode.FORMAT_QR_CODE;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 is the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 2);
        }
        // Only started here; onResume blocks on this future to get the provider.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (scanner != null) {
            scanner.release();
            scanner = null;
        }
        // Drops the running lookup along with the screen.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The camera is let go while the screen is hidden; onResume builds a fresh scanner.
        if (scanner != null) {
            scanner.release();
            scanner = null;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty result array shows no alert; only an explicit denial does, and its
                // dialog closes the screen.
                if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showAlert(this, R.string.mbl_sem_permissao_camera, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public final void onResume() {
        super.onResume();
        // After returning from the note screen pendingTask is already null, so the flag clears and
        // a new code can be accepted.
        if (pendingTask == null) {
            hasCamera = false;
        }
        boolean cameraAvailable = false;
        try {
            // get() waits for the provider; any failure leaves cameraAvailable false and ends in
            // the alert below.
            ProcessCameraProvider provider = cameraProviderFuture.get();
            if (provider != null) {
                cameraAvailable = provider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
            }
        } catch (ExecutionException | InterruptedException | CameraInfoUnavailableException e) {
            Log.w("BARCODE", "hasCameraAvailable: ", e);
        }
        if (cameraAvailable) {
            // Null on the first resume and after every onPause, so a new scanner is built each
            // time.
            if (scanner == null) {
                startScanner(barcodeFormat);
            }
            scanner.start();
        } else {
            showAlert(this, R.string.mbl_erro_camera_nao_disponivel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    @Override
    public final void onTaskError(ApiTask task) {
        // The scanner resumes, but a failed UrlMetaTask still hands the raw URL to the callback
        // and closes, the same outcome as scanning with no API key.
        pendingTask = null;
        progressBar.setVisibility(View.GONE);
        if(scanner != null) {
            scanner.resumeScanning();
        }
        if (task instanceof UrlMetaTask) {
            if (AppRegistry.get(this).callback != null) {
                AppRegistry.get(this).callback.onUrlDetected(url);
            }
            finish();

        }
    }

    @Override
    public final void onTaskSuccess(ApiTask task) {
        pendingTask = null;
        progressBar.setVisibility(View.GONE);
        if (task instanceof UrlMetaTask) {
            UrlMetaTask metaTask = (UrlMetaTask)task;
            // "nfce2" opens the note screen and keeps this one open; any other type goes to the
            // callback and closes.
            if (metaTask.type.equals("nfce2")) {
                Intent i = new Intent(this, MBLExibirNotaActivity.class);
                i.putExtra(MBLExibirNotaActivity.URL_ARG, url);
                activityLauncher.launch(i);
            } else {
                if (AppRegistry.get(this).callback != null) {
                    AppRegistry.get(this).callback.onUrlDetected(url);
                }
                finish();

            }
        }
    }

    @Override
    public final void onBackPressed() {
        if (AppRegistry.get(this).callback != null) {
            AppRegistry.get(this).callback.onUserAborted();
        }
        super.onBackPressed();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    public final void startScanner(int barcodeFormat) {
        // The client is limited to the single format passed in, QR codes here.
        BarcodeScanner barcodeScanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(barcodeFormat).build());
        Context context = getApplicationContext();
        DetectionListener api = this::onBarcodesDetected;
        Preconditions.checkNotNull(context, "Context must be non-null.");
        Context appContext = context.getApplicationContext();
        // Falls back to the given context when it has no application context.
        Context sourceContext = appContext != null ? appContext : context;
        scanner = new ScannerPreview(new ScannerCamera(sourceContext, new BarcodeAnalyzer(barcodeScanner, api), 1), previewView);


    }

    /**
     * Receives the barcodes found in each camera frame (a list of {@link app.barcode.detect.Detection}). Only the
     * first one is examined; the first code whose box lies inside the delimiter is looked up (with an API key
     * configured) or handed to the registered callback.
     */
    public final void onBarcodesDetected(Object obj) {
        // An empty list hides the dots; a non-empty one is assumed to hold Detection items.
        List list = (List) obj;
        if (list.size() > 0) {
            Detection detection = (Detection) list.get(0);
            Rect boundingBox = detection != null ? detection.boundingBox : null;
            // The scanner is started on demand, because its preview size is read next.
            if (scanner == null) {
                startScanner(barcodeFormat);
            }
            Size previewSize = scanner.previewSize;
            if (boundingBox != null && previewSize != null) {
                float sourceWidth = previewSize.getWidth();
                float sourceHeight = previewSize.getHeight();
                // the camera frame is turned a quarter relative to the view, except in landscape
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    sourceWidth = previewSize.getHeight();
                    sourceHeight = previewSize.getWidth();
                }
                // Example in portrait with a 1280x720 preview in a 1080x1920 view: verticalScale =
                // 1920/1280 = 1.5 and horizontalScale = 1080/720 = 1.5, so a box left of 200 maps
                // to 300.
                float verticalScale = previewView.getHeight() / sourceWidth;
                float horizontalScale = previewView.getWidth() / sourceHeight;
                rectLeft = boundingBox.left * horizontalScale;
                rectTop = boundingBox.top * verticalScale;
                rectRight = horizontalScale * boundingBox.right;
                rectBottom = verticalScale * boundingBox.bottom;
                // The code is accepted only if the whole mapped box lies inside the delimiter's
                // layout bounds.
                int bottom = delimiterImage.getBottom();
                int top = delimiterImage.getTop();
                int left = delimiterImage.getLeft();
                int right = delimiterImage.getRight();
                // Shown before the bounds check, for every detection that has a box and a preview size.
                runOnUiThread(this::showCornerDots);
                if (rectLeft >= left && rectRight <= right && rectTop >= top && rectBottom <= bottom) {
                    Barcode barcode = detection.barcode;
                    String rawValue = barcode.getRawValue();
                    Intent intent = new Intent();
                    intent.putExtra("Barcode", new ParcelableItem(barcode.getFormat(), rawValue, barcode.getDisplayValue(), barcode.getValueType()));
                    // Result code 0 is RESULT_CANCELED, the value of NO_RESULT_CODE, with the code
                    // attached as a ParcelableItem extra.
                    setResult(0, intent);
                    // hasCamera is set on the first accepted code, so later frames cannot start a
                    // second lookup or finish twice.
                    if (!hasCamera) {
                        url = rawValue;
                        hasCamera = true;
                        String apiKey = AppRegistry.get(this).apiKey;
                        // With an API key the scanned value goes to UrlMetaTask and the screen stays
                        // open behind the progress bar. Otherwise the URL goes to the callback.
                        if (apiKey != null) {
                            progressBar.setVisibility(View.VISIBLE);
                            (pendingTask = new UrlMetaTask(this, this, url, apiKey)).execute(new Void[0]);
                        } else {
                            if (AppRegistry.get(this).callback != null) {
                                AppRegistry.get(this).callback.onUrlDetected(url);
                            }
                            finish();
                        }
                    }
                }
            }
        } else {
            runOnUiThread(this::hideCornerDots);
        }
    }

    /** Puts the four corner dots on the last detected code's box. */
    public final void showCornerDots() {
        showCornerDot(cornerDot1, rectLeft, rectTop);
        showCornerDot(cornerDot2, rectRight, rectTop);
        showCornerDot(cornerDot3, rectLeft, rectBottom);
        showCornerDot(cornerDot4, rectRight, rectBottom);
    }

    /**
     * A null dot is skipped; each dot's top-left corner is placed on the given point and raised
     * above the camera preview.
     */
    private static void showCornerDot(ImageView cornerDot, float x, float y) {
        if (cornerDot != null) {
            cornerDot.setX(x);
            cornerDot.setY(y);
            cornerDot.setVisibility(View.VISIBLE);
            cornerDot.bringToFront();
        }
    }

    /** Hides the four corner dots while no code is in sight. */
    public final void hideCornerDots() {
        for (ImageView cornerDot : new ImageView[]{cornerDot1, cornerDot2, cornerDot3, cornerDot4}) {
            if (cornerDot != null) {
                cornerDot.setVisibility(View.GONE);
            }
        }
    }
}
