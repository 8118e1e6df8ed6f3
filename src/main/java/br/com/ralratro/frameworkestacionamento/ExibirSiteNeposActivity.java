/*
 * Shows a web page in the WebView inherited from ExibirSiteActivity with its button bar hidden,
 * and closes with RESULT_OK once navigation reaches a URL containing the redirect address. Each
 * page start and each resume restart an ExibirSiteNeposTimer and a 50 ms loop that runs JavaScript
 * to hide elements of class MuiSnackbar-root. onPause and onDestroy cancel both timers. While
 * cancelConfirmation is true, back and up navigation open a yes/no dialog instead of leaving, and
 * "yes" finishes the activity.
 */
package br.com.ralratro.frameworkestacionamento;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.parking.ui.ExibirSiteNeposTimer;

import androidx.appcompat.app.AlertDialog;

import app.analytics.Analytics;

public class ExibirSiteNeposActivity
		extends ExibirSiteActivity
{

	public static final int UNSET = 0;

	/**
	 * Created on the first page start or resume and reused after that, so cancelling it before
	 * start() restarts the countdown from its beginning.
	 */
	public ExibirSiteNeposTimer timeoutTimer;
	public AlertDialog cancelDialog;

	public CountDownTimer snackbarTimer;
	/**
	 * Decides whether back and up navigation ask for confirmation; the dialog's cancel listener
	 * sets it back to false.
	 */
	public boolean cancelConfirmation = false;


	public final void showCancelDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.mb_titulo_atencao);
		alert.setMessage(R.string.mb_mensagem_cancelar_cadastro_cartao);

		alert.setCancelable(false);
		alert.setPositiveButton(R.string.mb_sim, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ExibirSiteNeposActivity.this.finish();
			}
		});

		// The listener has no action, so "No" only dismisses the dialog.
		alert.setNegativeButton(R.string.mb_nao, new NoOpClickListener());
		// Runs when the dialog is cancelled rather than answered: it clears the flag and restarts
		// the timeout countdown.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				cancelConfirmation = false;
				timeoutTimer.start();
			}
		});

		cancelDialog = alert.create();
		cancelDialog.show();
	}

	public final void hideSnackbars()
	{
		// este código está configurado para executar a cada 50 milisegundos
		final long millis = 50;
		// One timer instance is reused, so repeated calls cancel and restart it instead of
		// stacking several loops.
		if (snackbarTimer == null) {
			snackbarTimer = new CountDownTimer(millis, millis) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					final String function = "javascript:for (let element of document.getElementsByClassName('MuiSnackbar-root')){ element.setAttribute('style', 'display:none'); }";

					webView.evaluateJavascript(function, null);
					// Rescheduling here turns the one-shot 50 ms countdown into a loop that keeps
					// hiding snackbars the page adds later, until onPause or onDestroy cancels the
					// timer.
					hideSnackbars();
				}
			};
		} else {
			snackbarTimer.cancel();
		}

		snackbarTimer.start();
	}

	@Override
	public final void onBackPressed()
	{
		if (cancelConfirmation) {
			showCancelDialog();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		RelativeLayout webviewButtons = (RelativeLayout) findViewById(R.id.webview_botoes);
		webviewButtons.setVisibility(View.GONE);

		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);

				progressBar.setProgress(100);
				progressBar.setVisibility(View.GONE);

				atualizarBotoes();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);

				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(0);

				if (timeoutTimer == null) {
					timeoutTimer = new ExibirSiteNeposTimer(ExibirSiteNeposActivity.this);
				} else {
					timeoutTimer.cancel();
				}

				timeoutTimer.start();

				// inicia um timer de 50ms para fechar as snackbars
				hideSnackbars();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// This is a substring test, so the redirect address matches anywhere in the URL,
				// even with a path or query after it; every other URL loads in this same WebView.
				if (!url.contains("https://www.redirect.example/")) {
					view.loadUrl(url);
				} else {
					// retorna OK se a URL for correspondente ao site de referência
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
					finish();

					return true;
				}

				// Returning true in both branches tells the WebView that this code has already
				// handled the navigation.
				return true;
			}
		});
	}


	@Override
	public final void onDestroy()
	{
		// Dismissing the dialog before destruction keeps its window from leaking with the
		// activity.
		if (cancelDialog != null && cancelDialog.isShowing()) {
			cancelDialog.dismiss();
		}

		if (snackbarTimer != null) {
			snackbarTimer.cancel();
		}

		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}

		super.onDestroy();
	}

	@Override
	public final void onPause()
	{
		// Stops the JavaScript loop and the timeout while the screen is not in the foreground;
		// onResume starts both again.
		if (snackbarTimer != null) {
			snackbarTimer.cancel();
		}

		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}

		super.onPause();
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		Analytics.trackScreen(
				this,
				getString(R.string.mb_ga_gravar_cartao),
				getString(R.string.mb_fb_sw_gravar_cartao),
				null,
				null);

		// iniciar um timer para fechar as snackbars
		hideSnackbars();

		if (timeoutTimer == null) {
			timeoutTimer = new ExibirSiteNeposTimer(ExibirSiteNeposActivity.this);
		} else {
			timeoutTimer.cancel();
		}

		timeoutTimer.start();
	}


	@Override
	public final boolean onSupportNavigateUp()
	{
		if (cancelConfirmation) {
			showCancelDialog();
			return false;
		}

		finish();
		return true;
	}
}
