/*
 * Shows one photo full-screen with pinch zoom inside a WebView. onCreate reads the "urlFoto" and
 * "eh da internet" extras and loads the foto_vitrine.html asset. It replaces the asset's $srcImg
 * placeholder with either the base URL plus the path or an android_asset path, then loads the
 * result. The progress view is hidden when the page finishes, and onDestroy schedules the
 * WebView's destruction one second later.
 */
package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui3.BaseActivity;
import config.AppConfig;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.io.InputStream;
import androidx.appcompat.app.AlertDialog;

public class FotoVitrineZoomActivity extends BaseActivity {

    public WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // The try also wraps layout inflation. An InflateException whose message mentions "XML"
        // produces an error dialog, while any other InflateException is thrown on.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.foto_simples_com_zoom);

            final Intent intent = getIntent();
            // With no intent the activity returns and stays open on the bare layout.
            if (intent == null) {
                return;
            }

            final String urlFoto = intent.getStringExtra("urlFoto");
            // Defaults to true. Callers that omit the extra, as the offer gallery does, get a path
            // resolved against RalratroPlazaApplication.getBaseUrl().
            final boolean ehUrl = intent.getBooleanExtra("eh da internet", true);
            if (urlFoto == null) {
                finish();
                return;
            }

            String myHtml = "";
            try {
                final InputStream inputStream = getAssets().open("foto_vitrine.html");
                final byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();

                final String str = new String(buffer);
                if (ehUrl) {
                    myHtml = str.replace("$srcImg", RalratroPlazaApplication.getBaseUrl() + urlFoto);
                } else {
                    myHtml = str.replace("$srcImg", "file:///android_asset/" + urlFoto);
                }
            } catch (Exception ex) {
                Log.e(FilmeActivity.class.getName(), getResources().getString(R.string.erro_asset_html_foto_zoom));
                ex.printStackTrace();
            }

            webView = (WebView) findViewById(R.id.webview_simples_zoom);
            final WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDefaultTextEncodingName("utf-8");
            // The inline HTML is loaded with an empty base URL and with the encoding read back
            // from settings, which was set to utf-8 just above.
            webView.loadDataWithBaseURL("", myHtml, "text/html", webView.getSettings().getDefaultTextEncodingName(), null);
            // 0 is a fully transparent ARGB color, so the layout behind the WebView shows through.
            webView.setBackgroundColor(0);
            final WebSettings settingsWebView = webView.getSettings();
            settingsWebView.setSupportZoom(true);
            settingsWebView.setBuiltInZoomControls(true);
            settingsWebView.setDisplayZoomControls(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            settingsWebView.setLoadWithOverviewMode(true);
            settingsWebView.setUseWideViewPort(true);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public final void onPageFinished(WebView view, String url) {
                    findViewById(R.id.foto_vitrine_zoom_progress).setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }
            });
        } catch (InflateException ex) {
            // The message is null-checked because getMessage can return null.
            if (ex.getMessage() != null && ex.getMessage().contains("XML")) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        this);
                builder.setTitle(R.string.erro);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.erro_webview));
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(
                            DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.show();
            } else {
                throw ex;
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            // destroy runs 1000 ms later through a Handler on the thread that called onDestroy,
            // and webView stays referenced until then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    webView.destroy();
                }
            }, 1000);
        }
    }
}
