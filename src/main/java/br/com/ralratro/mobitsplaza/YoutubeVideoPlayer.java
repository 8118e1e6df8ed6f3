/*
 * Plays a video named by the "videoId" intent extra. It reads the trailer.html asset, replaces
 * every "$videoId" placeholder with the id, and loads the page into a JavaScript-enabled WebView
 * with a YouTube base URL. A missing extra, a failed asset read or no network connection falls
 * through to a non-cancelable error dialog.
 */
package br.com.ralratro.mobitsplaza;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import app.parking.ui.ClickDispatcher;
import app.ui3.BaseActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.io.InputStream;

public class YoutubeVideoPlayer extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;

    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_trailer);

        this.webView = (WebView) findViewById(R.id.webview_trailer_youtube);

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.setBackgroundColor(Color.BLACK);

        Intent intent = getIntent();

        if (intent != null && intent.getStringExtra("videoId") != null) {
            String videoId = intent.getStringExtra("videoId");

            String data = null;
            try {
                InputStream inputStream = getAssets().open("trailer.html");
                int size = inputStream.available();

                byte[] buffer = new byte[size];

                inputStream.read(buffer);
                inputStream.close();

                //Substitui a variável pelo videoId
                data = new String(buffer);
                data = data.replace("$videoId", videoId);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (data != null && RalratroPlazaApplication.isNetworkConnected()) {
                webView.loadDataWithBaseURL("https://www.youtube.com", data, "text/html", "UTF-8", null);
                return;
            }
        }

        // Apresenta a mensagem de erro
        AlertDialog.Builder alertaBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertaBuilder.setTitle(getString(R.string.aviso));
        alertaBuilder.setMessage(getString(R.string.erro_youtube_player));
        alertaBuilder.setCancelable(false);
        // The OK click is handed to ClickDispatcher together with this activity.
        alertaBuilder.setPositiveButton("OK",
                new ClickDispatcher(6, this));
        android.app.AlertDialog alerta = alertaBuilder.create();
        alerta.show();
    }
}
