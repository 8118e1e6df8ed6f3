package br.com.ralratro.mobitsplaza;

import app.ui3.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public class TermoDeUsoActivity extends BaseActivity {
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Stays empty when no non-empty "URL" extra arrives.
     */
    public String url = "";

    public void aceitarTermo(View v) {
        Intent result = new Intent();
        // The result Intent carries no data; callers get only the result code.
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public final void onBackPressed() {
        Intent result = new Intent();
        setResult(Activity.RESULT_CANCELED, result);
        finish();
    }

    /** Called when the activity is first created. */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.termo_de_uso);
            Intent it = this.getIntent();
            if (it != null) {
                // When VERTERMO is true the accept button is hidden, so the screen can only be
                // left through Back or home, both of which return RESULT_CANCELED.
                if (it.getBooleanExtra("VERTERMO", false)) {
                    findViewById(R.id.termo_de_uso_layout_botao).setVisibility(View.GONE);
                }
                // getString with the default "" returns "" for a missing key, so this only checks
                // that the extra is non-empty.
                if (it.getExtras() != null
                        && !it.getExtras().getString("URL", "")
                                .equalsIgnoreCase("")) {
                    this.url = it.getExtras().getString("URL", "");
                }
                // Already-wrapped addresses are skipped so they are not wrapped twice.
                if (!this.url.toLowerCase().startsWith(
                        "http://docs.google.com/gview?embedded=true&url=")) {
                    String urlMinusculo = this.url.toLowerCase();
                    int ultimoPonto = urlMinusculo.lastIndexOf('.');
                    // The extension is the lower-cased text after the last dot. For example,
                    // "x.com/termo.PDF" gives "pdf" and is wrapped. No dot, or a dot only at index
                    // 0, gives "". A query such as "?f=a.pdf" also counts.
                    String extension = ultimoPonto > 0 ? urlMinusculo.substring(ultimoPonto + 1) : "";
                    if (extension.equals("pdf")) {
                        // The original, un-lowercased address is appended as it is.
                        this.url = "http://docs.google.com/gview?embedded=true&url="
                                + this.url;
                    }
                }
                // This runs after the PDF step, so a wrapped address no longer starts with www and
                // is left unchanged.
                if (this.url.toLowerCase().startsWith("www")) {
                    this.url = "http://" + this.url;
                }
            }

            progressBar = (ProgressBar) findViewById(R.id.termo_de_uso_webview_progress);
            // A maximum of 100 matches the 0 to 100 range that onProgressChanged reports.
            progressBar.setMax(100);

            webView = (WebView) findViewById(R.id.termo_de_uso_webview);
            // JavaScript is enabled, and the SuppressLint annotation on onCreate silences the lint
            // warning for this.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setSupportZoom(true);
            // Pinch zoom is on, but the on-screen zoom buttons are hidden.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            // Overview mode together with a wide viewport zooms pages out to fit the screen width.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public final void onPageFinished(WebView view, String url) {
                    // Each page start resets the bar to 0 and shows it; each finish sets it to 100
                    // and hides it.
                    super.onPageFinished(view, url);
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public final void onPageStarted(WebView view, String url,
                        Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                }

                @Override
                public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link opens inside this WebView instead of another app; returning true
                    // marks the load as already handled by the call above.
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public final void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    // Loading progress from the WebView is passed straight to the bar.
                    progressBar.setProgress(progress);
                }

                @Override
                public final void onReceivedTitle(WebView webview, String title) {
                }

            });
            webView.loadUrl(url);

        } catch (InflateException e) {
            // Only an inflate failure whose message mentions XML shows the error dialog, whose
            // button closes the activity. Any other InflateException is thrown on.
            if (e.getMessage() != null && e.getMessage().contains("XML")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.erro);
                // Not cancelable, so Back cannot dismiss the dialog; only its OK button can close
                // it.
                builder.setCancelable(false);
                String errorMsg = getString(R.string.erro_webview);
                builder.setMessage(errorMsg);
                builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }

                });
                builder.show();
            } else {
                throw e;
            }
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_atualizar, menu);
        // Returns the superclass result rather than a fixed true.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent result = new Intent();
            setResult(Activity.RESULT_CANCELED, result);
            finish();
            return true;
        }
        if (item.getItemId() == R.id.menu_bt_atualizar) {
            // Reloads the stored, rewritten url field, not any page reached later by following
            // links inside the WebView.
            webView.loadUrl(url);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
