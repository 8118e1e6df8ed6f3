package br.com.ralratro.frameworkestacionamento;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.parking.ui.BaseActivity;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public class ExibirSiteActivity extends BaseActivity {
	public ImageButton botaoAvancar;
	public ImageButton botaoVoltar;
	public ProgressBar progressBar;
	public String urlPagina;

	public WebView webView;

	/**
	 * Syncs both buttons with the WebView history: enabled at full opacity when a step exists,
	 * otherwise disabled and dimmed.
	 */
	public final void atualizarBotoes(){
		if(webView.canGoBack()){
			botaoVoltar.setEnabled(true);
			botaoVoltar.getBackground().setAlpha(255);
		} else 
			desabilitarBotao(botaoVoltar);

		if(webView.canGoForward()){
			botaoAvancar.setEnabled(true);
			botaoAvancar.getBackground().setAlpha(255);
		} else 
			desabilitarBotao(botaoAvancar);
	}


	/**
	 * Alpha 125 of 255 shows the button about half transparent.
	 */
	public final void desabilitarBotao(ImageView botao) {
		botao.setEnabled(false);
		botao.getBackground().setAlpha(125);
	}

	/**
	 * Reloads the current page.
	 */
	public void atualizarPagina(View view){
		webView.reload();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_webview_simples);
		webView = (WebView) findViewById(R.id.webview_exibicao);
		progressBar = (ProgressBar) findViewById(R.id.webview_progress_nota);
		progressBar.setMax(100);
		botaoVoltar = (ImageButton) findViewById(R.id.bt_voltar);
		// Both navigation buttons start disabled until the first page finishes loading.
		desabilitarBotao(botaoVoltar);
		botaoAvancar = (ImageButton) findViewById(R.id.bt_avancar);
		desabilitarBotao(botaoAvancar);
		ImageButton botaoAtualizar = (ImageButton) findViewById(R.id.bt_atualizar);
		Intent intent = getIntent();

		if (intent != null) {
			urlPagina = intent.getStringExtra("url");
			// PDFs são exibidos pelo visualizador do Google Docs
			if(!urlPagina.toLowerCase().startsWith("http://docs.google.com/gview?embedded=true&url=")) {
				String url = urlPagina.toLowerCase();
				int index = url.lastIndexOf('.');
				String extensao = index > 0 ? url.substring(index + 1) : "";
				if (extensao.equals("pdf")) {
					urlPagina = "http://docs.google.com/gview?embedded=true&url=" + urlPagina;
				}
			}

			if(urlPagina.toLowerCase().startsWith("www"))
				urlPagina = "http://" + urlPagina;

			String titulo = intent.getStringExtra("titulo");
			// A given title replaces the default one and shows the up arrow.
			if(titulo != null){
				Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
				if (toolbar != null) {
					toolbar.setTitle(titulo);
					setSupportActionBar(toolbar);
					ActionBar ab = getSupportActionBar();
					ab.setDisplayHomeAsUpEnabled(true);
				} else 
					Log.e("BaseActivity", "Não foi possivel configurar a toolbar, pois ela está null");
			} else 
				setupToolbar(R.string.mb_actionbar_navegador);

			// JavaScript and DOM storage let pages run scripts and keep local data; wide viewport
			// with overview mode fits pages to screen width; pinch zoom stays while the on-screen
			// zoom buttons are hidden.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setDomStorageEnabled(true);

			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					progressBar.setProgress(100);
					progressBar.setVisibility(View.GONE);
					atualizarBotoes();
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(0);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					//Deixa o webview carregar o link em seu interior
					view.loadUrl(url);
					return true;
				}

			});
			webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int progresso) {
					super.onProgressChanged(view, progresso);
					// Feeds the 0 to 100 load progress into the bar.
					progressBar.setProgress(progresso);
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
				}
			});
			
			webView.loadUrl(urlPagina);
		}

	}

	@Override
	public void onPause() {
		// Pauses the WebView together with the activity, and onResume resumes it.
		webView.onPause();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}
	
	public void proximaPagina(View view){
		// Moves forward in history; the buttons refresh when that page finishes.
		webView.goForward();
	}
	
	public void voltarPagina(View view){
		webView.goBack();
	}
	
}
