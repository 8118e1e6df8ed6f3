/*
 * In-app browser screen. onCreate reads a url from the intent, rewrites PDF links into an embedded
 * document viewer and "www" addresses into http ones, optionally restyles the action bar title,
 * configures the WebView and loads the page. The WebViewClient keeps navigation inside the view
 * and, after each page, toggles the back and forward buttons, while the chrome client drives the
 * progress bar. A visit opened from a push notification is logged. Lifecycle methods forward pause
 * and resume to the WebView and destroy it one second after the activity.
 */
package br.com.ralratro.mobitsplaza;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.ui3.BaseActivity;

import app.navigation2.CustomFontSpan;

public class ExibirSiteActivity extends BaseActivity {

    public WebView webView;

    public ProgressBar progressBar;

    public ImageView buttonBack;

    public ImageView buttonForward;

    /**
     * Set from the "veioDePush" extra, false when that extra is absent.
     */
    public boolean fromPush;

    /**
     * Holds the address after the PDF and "www" rewrites.
     */
    public String url;

    /**
     * Disabled buttons are drawn at alpha 125 of 255, about half opacity; the button needs a
     * background drawable for this call.
     */
    public final void disableButton(ImageView button) {
        button.setEnabled(false);
        button.getBackground().setAlpha(125);
    }

    public void atualizarPagina(View view) {
        // Reloads whatever page the WebView currently shows, which may differ from url after
        // navigation.
        webView.reload();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            indeterminateProgress = true;

            setContentView(R.layout.webview_simples);

            webView = (WebView) findViewById(R.id.webview_exibicao);
            progressBar = (ProgressBar) findViewById(R.id.webview_progress_nota);
            progressBar.setMax(100);

            buttonBack = (ImageView) findViewById(R.id.webview_bt_voltar);
            buttonForward = (ImageView) findViewById(R.id.webview_bt_proximo);
            // Both start disabled because no history exists yet; onPageFinished enables them as
            // history allows.
            disableButton(buttonBack);
            disableButton(buttonForward);

            String textoNotificacao = "";

            Intent intent = getIntent();
            if (intent != null) {

                url = intent.getStringExtra("url");
                try {
                    //Abre PDFs pelo visualizador do Google Docs.
                    if (!url.toLowerCase().startsWith("http://docs.google.com/gview?embedded=true&url=")) {
                        String extension = "";
                        // The extension is everything after the last dot, so "report.PDF" matches
                        // after lowercasing, while "report.pdf?x=1" yields "pdf?x=1" and is loaded
                        // as is.
                        int pos = url.toLowerCase().lastIndexOf('.');
                        if (pos > 0) {
                            extension = url.toLowerCase().substring(pos + 1);
                        }
                        if (extension.equals("pdf")) {
                            url = "http://docs.google.com/gview?embedded=true&url=" + url;
                        }
                    }

                    // Runs after the PDF step, so a wrapped link never gets this prefix.
                    if (url.toLowerCase().startsWith("www")) {
                        url = "http://" + url;
                    }

                } catch (InflateException e) {
                    // A failure mentioning XML shows an error dialog that closes the activity on
                    // OK; other InflateExceptions are rethrown, and the outer handler rethrows
                    // them again.
                    if (e.getMessage() != null && e.getMessage().contains("XML")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ExibirSiteActivity.this);
                        builder.setTitle(R.string.erro);
                        builder.setMessage(getString(R.string.erro_webview));
                        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.show();
                    } else {
                        throw e;
                    }
                }

                /**
                 * Recupera mensagem para o log de notificação push
                 */
                textoNotificacao = intent.getStringExtra("textoNotificacao");
                /**
                 * Indica se veio de notificação push.
                 */
                fromPush = intent.getBooleanExtra("veioDePush", false);

                String titulo = intent.getStringExtra("titulo");

                // Without a title extra, or with no custom title font configured, the action bar
                // title is left untouched.
                if (titulo != null) {
                    String actionbarTitleFont = getString(R.string.fonte_titulo_actionbar);
                    if (!TextUtils.isEmpty(actionbarTitleFont)) {

                        // Uppercasing happens before the span is built, so the span covers the
                        // whole final text.
                        if (getResources().getBoolean(R.bool.capitalize_title_actionbar)) {
                            titulo = titulo.toUpperCase();
                        }

                        // Fixa uma fonte diferente na action bar
                        SpannableString s = new SpannableString(titulo);
                        s.setSpan(new CustomFontSpan(this, actionbarTitleFont), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        getSupportActionBar().setTitle(s);
                    }
                }

                // Enables JavaScript and DOM storage, allows pinch zoom with the on-screen
                // controls hidden, and lays pages out at their wide viewport zoomed out to fit.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setDomStorageEnabled(true);

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String str) {
                        // Loading each link into this same WebView and returning true keeps
                        // navigation inside the activity instead of handing it to another app.
                        view.loadUrl(str);
                        return true;
                    }

                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        progressBar.setProgress(100);
                        progressBar.setVisibility(View.GONE);
                        // Each button returns to full alpha only when history allows that
                        // direction; otherwise disableButton resets it.
                        if (webView.canGoBack()) {
                            buttonBack.setEnabled(true);
                            buttonBack.getBackground().setAlpha(255);
                        } else {
                            disableButton(buttonBack);
                        }
                        if (webView.canGoForward()) {
                            buttonForward.setEnabled(true);
                            buttonForward.getBackground().setAlpha(255);
                        } else {
                            disableButton(buttonForward);
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon)
                    {
                        super.onPageStarted(view, url, favicon);
                        progressBar.setVisibility(View.VISIBLE);
                        // Progress restarts at zero for each page; onProgressChanged then raises
                        // it toward the maximum of 100, and onPageFinished hides the bar.
                        progressBar.setProgress(0);
                    }
                });
                webView.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                        super.onProgressChanged(view, progress);
                        progressBar.setProgress(progress);
                    }

                    @Override
                    public void onReceivedTitle (WebView view, String title) {}
                });

                webView.loadUrl(url);
            }

            /**
             * Se veio de notificação, loga a ação.
             */
            if (fromPush){
                final Bundle bundle = new Bundle();
                bundle.putString("categoria", truncateText(getString(R.string.ga_notificacao)));
                bundle.putString("mensagem", truncateText(textoNotificacao));
                analytics.logEvent("abrir_notificacao", bundle);
            }

        } catch (InflateException e) {
            // Also covers inflation in setContentView; an XML-related failure shows a short toast
            // and closes the screen.
            if (e.getMessage() != null && e.getMessage().contains("XML")) {
                Toast.makeText(this, R.string.erro_inesperado, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                throw e;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            // Atrasa a chamada de destroy() em 1 seg.
            Handler handler = new Handler();
            // The runnable holds this activity and its WebView until it runs on the main thread
            // one second later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.destroy();
                }
            }, 1000);
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused before the superclass call and resumed after it in onResume, so
        // page processing stops while the activity is in the background.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        webView.onResume();

    }

    public void proximaPagina(View view) {
        webView.goForward();
    }

    public void voltarPagina(View view) {
        webView.goBack();
    }

}
