package br.com.ralratro.mbleitornf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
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
import app.tasks2.CallbackDispatcher;

import java.util.concurrent.ExecutionException;

import com.google.mlkit.vision.barcode.BarcodeScanning;

import com.google.android.gms.common.internal.Preconditions;

import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import app.barcode.scan.BarcodeAnalyzer;

public final class MBLBarcodeActivity extends BaseActivity implements ApiTaskListener {
    public static final int NO_RESULT_CODE = 0;
    public ScannerPreview scanner;
    public String url;
    public UrlMetaTask pendingTask;
    public ActivityResultLauncher<Intent> activityLauncher;
    public ProgressBar progressBar;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    public int barcodeFormat;
    public boolean hasCamera;
    public PreviewView previewView;
    public ImageView delimiterImage;
    public ImageView cornerDot1;
    public ImageView cornerDot2;
    public ImageView cornerDot3;
    public ImageView cornerDot4;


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


        activityLauncher =
            registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        finish();
                    }
                });
        barcodeFormat = Barcode.FORMAT_QR_CODE;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 2);
        }
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (scanner != null) {
            scanner.release();
            scanner = null;
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (scanner != null) {
            scanner.release();
            scanner = null;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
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
        hasCamera = false;
        boolean cameraAvailable = false;
        try {
            ProcessCameraProvider provider = cameraProviderFuture.get();
            if (provider != null) {
                cameraAvailable = provider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
            }
        } catch (ExecutionException | InterruptedException | CameraInfoUnavailableException e) {
            Log.w("BARCODE", "hasCameraAvailable: ", e);
        }
        if (cameraAvailable) {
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
        progressBar.setVisibility(View.GONE);
        if (task instanceof UrlMetaTask) {
            UrlMetaTask metaTask = (UrlMetaTask)task;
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
        BarcodeScanner barcodeScanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(barcodeFormat).build());
        Context context = getApplicationContext();
        CallbackDispatcher api = new CallbackDispatcher(0, this);
        Preconditions.checkNotNull(context, "Context must be non-null.");
        Context appContext = context.getApplicationContext();
        Context sourceContext = appContext != null ? appContext : context;
        scanner = new ScannerPreview(new ScannerCamera(sourceContext, new BarcodeAnalyzer(barcodeScanner, api), 1), previewView);


    }
}
