package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import barcode.BarcodeResultListener;
import app.parking.ui.DialogActionListener;
import scanner.ScannerCamera;
import scanner.ScannerPreview;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.mlkit.vision.barcode.internal.BarcodeScannerImpl;

import java.util.concurrent.ExecutionException;

import q8.y_2;

import u7.n_2;

import x.l_2;

import y.m_2;

/**
 * Camera barcode scanner with a centred square frame and four side views filling the rest of the
 * screen.
 */
public final class BarcodeActivity extends androidx.appcompat.app.e_2 {

    public static final int DEFAULT_FORMAT = 0;
    public b0.b_2 cameraProviderFuture;
    public ScannerPreview scanner;

    public PreviewView previewView;
    public ImageView cornerView1;
    public ImageView cornerView2;
    public ImageView cornerView3;
    public ImageView cornerView4;
    public ImageView delimiterView;

    public int barcodeFormat;
    public float ratioA;
    public float ratioB;
    public float ratioC;
    public float ratioD;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_leitor);

        previewView = findViewById(R.ViewIds.preview);
        delimiterView = findViewById(R.ViewIds.delimitador);
        cornerView1 = findViewById(R.ViewIds.pontoRectBracode1);
        cornerView2 = findViewById(R.ViewIds.pontoRectBracode2);
        cornerView3 = findViewById(R.ViewIds.pontoRectBracode3);
        cornerView4 = findViewById(R.ViewIds.pontoRectBracode4);

        // The frame is sized before the camera starts, from the current orientation.
        updateScanFrame(getResources().getConfiguration().orientation);

        final Intent intent = getIntent();
        // A missing BarcodeFormat extra falls back to DEFAULT_FORMAT, which is passed to the
        // scanner options.
        barcodeFormat = intent.getIntExtra("BarcodeFormat", DEFAULT_FORMAT);
        final String barcodeMessage = intent.getStringExtra("BarcodeMessage");
        // The help view is shown only when BarcodeMessage is given.
        if (barcodeMessage != null) {
            findViewById(R.ViewIds.ajudaView).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.ViewIds.mensagemTextView)).setText(barcodeMessage);
        }

        final int checkPermission = u0.a_2.a(this, Manifest.permission.CAMERA);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 must match the check in onRequestPermissionsResult. onCreate doesn't
            // wait for the answer.
            t0.a_2.b(this, new String[]{Manifest.permission.CAMERA}, 2);
        }

        cameraProviderFuture = androidx.camera.lifecycle.c_2.b(this);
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
            // An empty grantResults shows nothing. Only an explicit denial shows the dialog.
            if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                final androidx.appcompat.app.d_2.a_2 builder = new androidx.appcompat.app.d_2.a_2(this);
                builder.c(R.string.sem_permissao_camera);
                builder.h(R.string.ok, new DialogActionListener(2, this));
                builder.l();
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
            // get() blocks until the provider is ready. A failure leaves hasCameraAvailable false,
            // so the "camera not available" dialog appears.
            final androidx.camera.lifecycle.c_2 cameraProvider = (androidx.camera.lifecycle.c_2) cameraProviderFuture.get();
            if (cameraProvider != null) {
                final l_2 cameraSelector = l_2.b;
                try {
                    final m_2 camera = (m_2) cameraSelector.a(cameraProvider.b.a.a()).iterator().next();
                    hasCameraAvailable = true;
                } catch (IllegalArgumentException e) {
                    // no camera matches the selector
                }
            }
        } catch (final ExecutionException | InterruptedException e) {
            Log.w("BARCODE", "hasCameraAvailable: ", e);
        }

        if (hasCameraAvailable) {
            // The scanner is built once and reused across resumes. onPause only stops it;
            // onDestroy releases it.
            if (scanner == null) {
                final BarcodeScannerImpl client = y_2.D(new zc.b_2(barcodeFormat));
                final Context applicationContext = getApplicationContext();
                final BarcodeResultListener resultCallback = new BarcodeResultListener(this, 1);
                n_2.k(applicationContext, "Context must be non-null.");
                final Context appContext = applicationContext.getApplicationContext();
                // Falls back to the given context when it has no application context.
                final Context context = appContext != null ? appContext : applicationContext;
                final androidx.appcompat.widget.m_2 analyzer = new androidx.appcompat.widget.m_2(client, resultCallback);
                scanner = new ScannerPreview(new ScannerCamera(context, analyzer, 1), previewView);
            }
            scanner.start();
        } else {
            final androidx.appcompat.app.d_2.a_2 builder = new androidx.appcompat.app.d_2.a_2(this);
            builder.c(R.string.erro_camera_nao_disponivel);
            builder.h(R.string.ok, new DialogActionListener(2, this));
            builder.l();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only reached when the activity handles configuration changes itself. Otherwise it is
        // recreated and onCreate sizes the frame.
        updateScanFrame(newConfig.orientation);
    }

    public void updateScanFrame(int orientation) {

        int scale;

        int vW = getResources().getDisplayMetrics().widthPixels;
        int vH = getResources().getDisplayMetrics().heightPixels;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The frame is 4/5 of the height in landscape and of the width in portrait. The
            // division happens first, so the remainder is dropped: 1083 / 5 * 4 = 216 * 4 = 864.
            scale = vH / 5 * 4;
        } else {
            scale = vW / 5 * 4;
        }


        int size = scale;
        int newWidth = size;
        int newHeight = size;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) delimiterView.getLayoutParams();
        params.width = newWidth;
        params.height = newHeight;
        delimiterView.setLayoutParams(params);
        delimiterView.bringToFront();

        ImageView layoutFundoTop = findViewById(R.ViewIds.layoutFundoTop);
        ImageView layoutFundoRight = findViewById(R.ViewIds.layoutFundoRight);
        ImageView layoutFundoBottom = findViewById(R.ViewIds.layoutFundoBottom);
        ImageView layoutFundoLeft = findViewById(R.ViewIds.layoutFundoLeft);


        params = (RelativeLayout.LayoutParams) layoutFundoTop.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Top and bottom each take half the leftover height. With 1920 px and an 864 frame: (1920
        // - 864) / 2 = 528.
        params.height = (getResources().getDisplayMetrics().heightPixels - newHeight) / 2;
        layoutFundoTop.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) layoutFundoRight.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Sides take half the leftover width at the frame's height. With 1080 px and an 864 frame:
        // (1080 - 864) / 2 = 108.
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
}
