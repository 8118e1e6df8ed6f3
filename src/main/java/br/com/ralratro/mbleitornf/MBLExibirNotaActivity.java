/*
 * Shows the scanned note's web page and lets the user confirm or abandon it. onCreate loads the
 * URL from the URL_ARG extra with JavaScript, DOM storage and pinch zoom on, and drives a progress
 * bar from page events. Confirming shows a loading dialog and passes the page's HTML to a
 * JsHtmlCallback. The NfeProcessTask outcome arrives in onTaskSuccess or onTaskError, and both
 * close that dialog. Success reports the URL to the AppRegistry callback and closes with
 * RESULT_OK, while an error shows an alert and keeps the page open.
 */
package br.com.ralratro.mbleitornf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import app.network2.ApiTask;
import app.network2.ApiTaskListener;
import app.network2.NfeProcessTask;

import br.com.ralratro.mbleitornf.conexao.MBLErroConexaoException;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import androidx.appcompat.app.AlertDialog;

import core.AppRegistry;
import br.com.ralratro.mbleitornf.BaseActivity;
import core.JsHtmlCallback;

import br.com.ralratro.mbleitornf.LoadingDialog;

public class MBLExibirNotaActivity extends BaseActivity implements ApiTaskListener {
    public static final String URL_ARG =  "url";
    public static final int NO_CODE = 0;
    public WebView webView;
    public String notaText;
    public String url;
    public ProgressBar progressBar;
    /**
     * Cancelled and cleared in onDestroy.
     */
    public NfeProcessTask downloadTask;
    /**
     * Replaced on every confirm tap; closed by either task callback and by onDestroy.
     */
    public LoadingDialog loadingDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbl_webview_nota);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Title cleared so the bar shows only the up arrow and menu.
            toolbar.setTitle(null);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            Log.e("BaseActivity", "Não foi possivel configurar a toolbar, pois ela está null");
        }

        webView = findViewById(R.id.webview_nota);
        progressBar = findViewById(R.id.webview_progress_bar);
        progressBar.setMax(100);
        Button confirmarBt = findViewById(R.id.botao_confirmar_nota);
        confirmarBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog = new LoadingDialog(MBLExibirNotaActivity.this);
                // The flag is handed to the builder, so the back key cannot close the dialog while
                // the HTML is being processed.
                loadingDialog.cancelable = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(MBLExibirNotaActivity.this, R.style.MBLCustomLoadingDialogStyle);
                builder.setView(getLayoutInflater().inflate(R.layout.mbl_custom_loading_dialog, null));
                builder.setCancelable(loadingDialog.cancelable);
                loadingDialog.dialog = builder.create();
                loadingDialog.dialog.show();
                // Returns the inner HTML of the first iframe's body when its document is
                // reachable, otherwise of the page body; the callback receives it as a
                // JSON-encoded string.
                webView.evaluateJavascript("(function() {" +
                        "let documentBody = document.body; " +
                        "if (document.querySelector(\"iframe\") != undefined && document.querySelector(\"iframe\").contentDocument != undefined) { " +
                        "documentBody = document.querySelector(\"iframe\").contentDocument.body;" +
                        " }; " +
                        "return (documentBody.innerHTML);} " +
                        ") ()", new JsHtmlCallback(MBLExibirNotaActivity.this));


            }
        });

        Button leitorBt = findViewById(R.id.botao_mudar_envio);
        leitorBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppRegistry.get(MBLExibirNotaActivity.this).callback != null) {
                    AppRegistry.get(MBLExibirNotaActivity.this).callback.onUserAborted();
                }
                // Reports an abort but still returns RESULT_OK, so the scanner screen behind it
                // closes too.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        if (getIntent() != null) {
            url = getIntent().getStringExtra(URL_ARG);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Reset at each page start and hidden at the finish; onProgressChanged fills
                    // in the values between.
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Certificate errors are only tolerated when the note comes from a gov.br host
                    Uri uri = Uri.parse(error.getUrl());
                    String host = uri.getHost();
                    // Any host ending in ".gov.br" continues; every other host gets the
                    // WebViewClient default.
                    if (host != null && host.endsWith(".gov.br"))
                        handler.proceed();
                    else
                        super.onReceivedSslError(view, handler, error);
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    progressBar.setProgress(newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                }
            });
            webView.loadUrl(url);
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The inflated refresh item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.mbl_menu_bt_atualizar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        if (loadingDialog != null) {
            if (loadingDialog.dialog.isShowing()) {
                loadingDialog.dialog.dismiss();
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_bt_atualizar){
            // Reloads the note URL from the intent, not whatever page the user has since followed.
            webView.loadUrl(url);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        // The WebView is paused before the activity itself, and onResume resumes it first.
        webView.onPause();
        super.onPause();
    }

    @Override
    public final void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public final void onTaskError(ApiTask task) {
        if (loadingDialog != null) {
            if (loadingDialog.dialog.isShowing()) {
                loadingDialog.dialog.dismiss();
            }
        }
        if (task instanceof NfeProcessTask) {
            String erro = MBLExibirNotaActivity.this.getString(R.string.mbl_erro_conexao_inesperado);
            MBLErroConexaoException httpError = task.error;
            // Only a -400 error with a non-empty message shows the server's text; a null message
            // counts as empty, so every other case shows the generic error. The return stops a
            // second alert.
            if (httpError.errorCode == -400) {
                if (!(httpError.message != null ?
                        httpError.message : "").equalsIgnoreCase("")) {
                    erro = task.error.message != null ?
                            task.error.message : "";
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.mbl_titulo_atencao);
                    builder.setMessage(erro);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.mbl_entendi, null);
                    builder.show();
                    return;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.mbl_titulo_atencao);
            builder.setMessage(erro);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.mbl_entendi, null);
            builder.show();
        }

    }

    @Override
    public final void onTaskSuccess(ApiTask task) {
        if (loadingDialog != null) {
            if (loadingDialog.dialog.isShowing()) {
                loadingDialog.dialog.dismiss();
            }
        }

        if (task instanceof NfeProcessTask) {
            if (AppRegistry.get(MBLExibirNotaActivity.this).callback != null) {
                AppRegistry.get(MBLExibirNotaActivity.this).callback.onUrlDetected(url);
            }
            // RESULT_OK also makes the scanner screen finish through its launcher.
            setResult(Activity.RESULT_OK);
            finish();
        }

    }
}
