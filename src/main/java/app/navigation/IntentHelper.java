/*
 * Launches the Android intents that take the user out of the current screen: browser and Custom
 * Tabs, dialer, e-mail, SMS, map, share sheet, WhatsApp, social-network apps and the in-app site
 * screen. Each instance method starts its intent from the stored activity. Most of them catch a
 * missing handler and either show an error dialog through AlertDialogs or fall back to openUrl.
 * openUrl rewrites the address and opens it in a Custom Tab, and drops to openInternalSite when no
 * tab can be opened. Static helpers cover hiding the keyboard, reading preferences, opening the
 * home screen and comparing a dotted version with the installed versionName.
 */
package app.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.Locale;

public final class IntentHelper {

	/**
	 * Activity used to start every intent of the instance methods and to read strings, colors and
	 * the package manager.
	 */
	public Activity activity;

	public IntentHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Abre a uri principal e, se nao houver quem a trate, abre a uri alternativa
	 */
	public void openUriWithFallback(String uri, String fallbackUri) {
		// Any exception from the first launch triggers the fallback, not only a missing handler;
		// the fallback launch has no guard, so its failure reaches the caller.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (Exception e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUri)));
		}
	}

	public void sendEmail(String to, String subject, String text) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");

		// Coloca os destinatários (TO)
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { to });

		// Coloca o assunto do email
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		// Coloca o texto do e-mail
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

		try {
			// The chooser titled with enviar_email_por lets the user pick the mail app; if nothing
			// can be started, the erro_email dialog is shown instead.
			activity.startActivity(Intent.createChooser(emailIntent,
					activity.getResources().getString(R.string.enviar_email_por)));
		} catch (ActivityNotFoundException ex) {
			AlertDialogs.showErrorDialog(activity, R.string.erro_email);
		}

	}

	public void dialPhone(String phoneNumber) {
		try {
			// Se o número já estiver no formato com ( ) e -
			// será necessário removê-los
			phoneNumber = phoneNumber.replace("-", "");
			// Everything up to and including the first ')' is dropped, which removes a bracketed
			// area code: '(21) 3333-4444' becomes '(21) 33334444', then ' 33334444', trimmed to
			// '33334444'.
			if (phoneNumber.contains(")")) {
				int parentheses = phoneNumber.indexOf(")");
				phoneNumber = phoneNumber.substring(parentheses + 1,
						phoneNumber.length());
				phoneNumber = phoneNumber.trim();
			}
			// ACTION_DIAL only fills the dialer with the number and does not place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phoneNumber));
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AlertDialogs.showErrorDialog(activity, R.string.erro_ao_realizar_ligacao);
		}
	}

	public void openMap(Double latitude, Double longitude, String address) {

		try {
			// The geo URI is centred at 0,0 and searches the query 'lat, lng(address)'; %s formats
			// each Double through Double.toString.
			Intent positionIntent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse(String.format("geo:0,0?q=%s, %s(%s)", latitude,
							longitude, address)));
			activity.startActivity(positionIntent);
		} catch (ActivityNotFoundException e) {
			AlertDialogs.showErrorDialog(activity, R.string.erro_mapa);
		}
	}

	public void openFacebook() {
		try {
			// The facebook string is tried first as a direct URI; any exception, such as no app
			// handling it, falls back to the facebook_url address through openUrl.
			Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources()
					.getString(R.string.facebook)));
			activity.startActivity(fbIntent);

		} catch (Exception e) {
			// Abrir com o browser
			openUrl(activity.getResources().getString(R.string.facebook_url));
		}
	}

	public void openYoutube() {
		try {
			// getPackageInfo throws NameNotFoundException when the YouTube app is absent, which
			// jumps to the catch; here the fallback reuses the same youtube string rather than a
			// separate _url string.
			activity.getPackageManager().getPackageInfo(
					"com.google.android.youtube", 0);
			Intent youtubeIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(activity.getResources().getString(R.string.youtube)));
			activity.startActivity(youtubeIntent);

		} catch (Exception e) {
			// Abrir com o browser
			openUrl(activity.getResources().getString(R.string.youtube));
		}
	}

	public void openWhatsApp(String phoneNumber) {
		String baseUrl = "https://wa.me/";
		
		// Keeps digits only, then strips leading zeros while leaving at least one digit, because
		// the lookahead stops at the end of the string.
		String limpo = phoneNumber.replaceAll("[^0-9]", "");
		limpo = limpo.replaceFirst("^0+(?!$)", "");
		
		if ((limpo.length() == 12 || limpo.length() == 13 || limpo.length() == 14) && limpo.substring(0, 2).equals("55")) {
			
			baseUrl += limpo;
			
		} else {
			
			if (limpo.length() == 10 || limpo.length() == 11) {
				baseUrl += "55" + limpo;
			}
		}
		
		Uri uri = Uri.parse(baseUrl);
		openUrl(uri.toString());
	}

	public void openTwitter() {
		try {
			// Same check-then-fallback order as openYoutube: the installed-app test comes before
			// the app URI, and any failure opens twitter_url through openUrl.
			activity.getPackageManager().getPackageInfo("com.twitter.android", 0);
			Intent twitterIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(activity.getResources().getString(R.string.twitter)));
			activity.startActivity(twitterIntent);
		} catch (Exception e) {
			// Abrir com o browser
			openUrl(activity.getResources().getString(R.string.twitter_url));
		}
	}

	public void openInstagram() {
		try {
			// A missing Instagram app throws here, so the app URI is never tried and instagram_url
			// opens instead.
			activity.getPackageManager().getPackageInfo(
					"com.instagram.android", 0);
			Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources()
					.getString(R.string.instagram)));
			activity.startActivity(instagramIntent);
		} catch (Exception e) {
			// Abrir com o browser
			openUrl(activity.getResources().getString(R.string.instagram_url));
		}
	}

	public void shareText(String subject, String text) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		// FLAG_ACTIVITY_NEW_DOCUMENT asks for the share target to open as its own entry in recents
		// rather than inside this app's task.
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		activity.startActivity(
				Intent.createChooser(sendIntent, activity.getResources().getString(R.string.escolha_onde_compartilhar)));
	}

	public void sendSms(String text) {
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		// The bare 'sms:' URI opens messaging with no recipient; the text travels in the
		// 'sms_body' extra.
		smsIntent.setData(Uri.parse("sms:"));
		smsIntent.putExtra("sms_body", text);
		try {
			activity.startActivity(smsIntent);
		} catch (ActivityNotFoundException e) {
			AlertDialogs.showErrorDialog(activity, R.string.erro_sms);
		}
	}

	public void openUrl(String url) {
		if (!url.startsWith("tel:")) {
			if (url.contains("http://") || url.contains("https://") || url.contains("HTTP://") | url.contains("HTTPS://")) {
				if (!url.toLowerCase().startsWith(
						"http://docs.google.com/gview?embedded=true&url=")) {
					// se for um pdf, abre a url no servidor do google para
					// visualização
					String gDocString = "pdf";
					String urlLowerCase = url.toLowerCase();
					int lastDotIndex = urlLowerCase.lastIndexOf('.');
					String extensionString = "";

					if (lastDotIndex > 0) {
						extensionString = urlLowerCase
								.substring(lastDotIndex + 1);
					}
					if (extensionString.equals(gDocString)) {
						url = "http://docs.google.com/gview?embedded=true&url="
								+ url;
					}
				}
			} else if (!url.contains("://")) {
				// An app's own scheme (a deep link such as "onyo://...") is opened as it is.
				url = "http://" + url;
			}
		}

		Uri uri = Uri.parse(url);
		uri = uri.normalizeScheme();
		try {
			//Cor primária
			Integer colorprct = activity.getColor(R.color.preto_custom_tabs) | 0xFF000000;

			//Cor secundária
			Integer colorsecd = activity.getColor(R.color.branco_custom_tabs) | 0xFF000000;

			CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
					// personalização do estilo da aba
					.setShowTitle(true) // indica se o título da página será visível ou não na barra de ferramentas
					.setShareState(CustomTabsIntent.SHARE_STATE_OFF) // para definir o botão de compartilhamento, no menu de opções
					.setUrlBarHidingEnabled(true) // para ocultar a barra de url, durante a rolagem da página
					.setColorScheme(CustomTabsIntent.COLOR_SCHEME_SYSTEM) // para definir o esquema de cores da página
					.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, new CustomTabColorSchemeParams.Builder()
							.setToolbarColor(colorprct)
							.build()) // para definir a cor da barra no esquema de cores escuro
					.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
							.setToolbarColor(colorsecd)
							.build()) // para definir a cor padrão da barra
					.build();
			// Only ActivityNotFoundException is caught; the fallback gets the rewritten url
			// string, not the normalized Uri.
			customTabsIntent.launchUrl(activity, uri);
		} catch (ActivityNotFoundException e) {
			// se não houver como abrir a aba, abre a url na tela interna do app
			openInternalSite(url);
		}
	}

	public void openInternalSite(String url) {
		if (!url.contains("http://") && !url.contains("https://") && !url.contains("HTTP://") & !url.contains("HTTPS://")) {
			url = "http://" + url;
		}

		Uri uri = Uri.parse(url);
		uri = uri.normalizeScheme();
		url = uri.toString();

		// The target class comes from the app-wide screenFactory: it creates the
		// ExibirSiteActivity found by simple name and keeps only its runtime class, so a
		// same-named class in a more specific package is launched when present; a null result
		// throws at getClass().
		Intent intent = new Intent(activity.getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ExibirSiteActivity.class).getClass());
		intent.putExtra("url", url);

		activity.startActivity(intent);
	}

	/**
	 * Same steps as openInternalSite, plus the screen title in the 'titulo' extra.
	 */
	public void openInternalSiteWithTitle(String url, String title) {
		if (!url.contains("http://") && !url.contains("https://") && !url.contains("HTTP://") & !url.contains("HTTPS://")) {
			url = "http://" + url;
		}

		Uri uri = Uri.parse(url);
		uri = uri.normalizeScheme();
		url = uri.toString();

		Intent intent = new Intent(activity.getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ExibirSiteActivity.class).getClass());
		intent.putExtra("url", url);
		intent.putExtra("titulo", title);

		activity.startActivity(intent);
	}

	/**
	 * Oculta o teclado virtual
	 * 
	 * @param activity
	 *            A activity atual que está mostrando o teclado virtual
	 */
	public static void hideKeyboard(Activity activity) {
		// With no focused view there is no window token to hide from, so nothing is done.
		View focusedView = activity.getCurrentFocus();
		if (focusedView != null) {
			InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(
					focusedView.getWindowToken(), 0);
		}
	}

	/**
	 * Recupera o hint da senha
	 */
	public static String getPasswordHint(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("configuracao_app", Context.MODE_PRIVATE);
		try {
			// Only a 'pt' default language reads the Portuguese hint; every other language reads
			// the _en key, and a missing value gives an empty string.
			if (Locale.getDefault().getLanguage().equals("pt")) {
				return preferences.getString("config_app_hint_senha", "");
			} else {
				return preferences.getString("config_app_hint_senha_en", "");
			}

		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Recupera o Id único do aplicativo salvo nas shared preferences
	 */
	public static String getDeviceId(Context context) {
		// The preference file name comes from shared_pref_prefix; '1' is returned when no id has
		// been stored.
		SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
		return  pref.getString("idUnicoDevice", "1");
	}

	/**
	 * Abre a tela inicial
	 */
	public static void openHome(Context context) {
		Intent intentHome = new Intent(context, RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class).getClass());
		// CLEAR_TOP with SINGLE_TOP finishes the activities above an existing home instance and
		// delivers the intent to it instead of creating a new one.
		intentHome.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intentHome);
	}


	public static boolean isUpdateRequired(String versaoAppNecessaria) {

		// Only a required version made of digits separated by dots is compared; null, empty or any
		// other form means no update is required.
		if (versaoAppNecessaria != null && !versaoAppNecessaria.isEmpty() && versaoAppNecessaria.matches("^\\d+(\\.\\d+)*$")) {

			String[] versaoNecessariaArray = versaoAppNecessaria.split("\\.");
			String[] versaoAtualArray;

			try {
				PackageInfo pInfo = RalratroPlazaApplication.appContext.getPackageManager().getPackageInfo(RalratroPlazaApplication.appContext.getPackageName(), 0);
				String version = pInfo.versionName;

				// An identical versionName string returns false before any parsing.
				if (version.equals(versaoAppNecessaria)) {
					return false;
				}

				// The installed version is split on any run of non-digits, so '2.9.1-beta' yields
				// 2, 9, 1, while the required version is split on dots only.
				versaoAtualArray = version.split("\\D+");

			} catch (PackageManager.NameNotFoundException e) {
				// If the app's own package info cannot be read, no update is demanded.
				return false;
			}

			// The loop covers the longer of the two arrays and counts missing parts as 0, so '2.1'
			// equals '2.1.0'.
			int length;
			if (Integer.compare(versaoNecessariaArray.length, versaoAtualArray.length) < 0) {
				length = versaoAtualArray.length;
			} else {
				length = versaoNecessariaArray.length;
			}

			// The first differing part decides: required '2.10' against installed '2.9.1' compares
			// 2 with 2, then 9 with 10, returning true; a higher installed part returns false, and
			// all-equal parts fall through to false.
			for (int i = 0; i < length; i++) {

				int vc = i >= versaoAtualArray.length ? 0 : Integer.parseInt(versaoAtualArray[i]);
				int vr = i >= versaoNecessariaArray.length ? 0 : Integer.parseInt(versaoNecessariaArray[i]);

				if (vc > vr) {
					return false;
				} else if (vc < vr) {
					return true;
				}
			}
		}

		return false;
	}
}
