/*
 * Turns incoming Firebase push messages into system notifications that open app screens, and
 * reports refreshed push tokens to the app's server and to a helper class loaded by reflection.
 * onMessageReceived first asks MarketCloudHelper, via reflection, whether the push belongs to it.
 * If it does, the message is handed over and an analytics event is logged. Otherwise a Runnable
 * posted to the main thread checks for a mandatory-update payload and then dispatches on the
 * "tipo" key to one of the show methods. Each show method builds a back stack of intents wrapped
 * in a PendingIntent keyed by the next value of the static notificationCounter, then posts the
 * notification at once or after BitmapDownloadTask has fetched an image. The channel list filled
 * by the Runnable is registered right before each notify call, so onMessageReceived has to fill it
 * before any show method runs.
 */
package br.com.ralratro.mobitsplaza.notificacao;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;

import app.checkout.CheckoutHelper;

import app.model2.Promotion;
import app.model2.Customer;
import app.model2.Coupon;
import app.model2.Event;
import app.model2.Store2;

import network.HttpPoster;

import app.navigation.AccountPrefs;
import app.navigation.IntentHelper;

import br.com.ralratro.mobitsplaza.marketcloud.MarketCloudBridge;


import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.messaging.RemoteMessage;

import androidx.core.app.NotificationCompat;

import br.com.ralratro.mobitsplaza.db.StoreDao;

/**
 * Runs as the app's messaging service; the platform calls onMessageReceived and onNewToken on a
 * worker thread, and most of the work below is moved to the main looper or an AsyncTask.
 */
public class RalratroPlazaFirebaseMessagingService extends FirebaseMessagingService {

	/**
	 * Shared by every instance in the process and never reset. Each show method pre-increments it
	 * and uses the new value both as the PendingIntent request code and as the notification id, so
	 * notifications don't replace one another. The first notification gets id 1, because the
	 * static int starts at 0.
	 */
	public static int notificationCounter;
	/**
	 * Refreshed from the application singleton on every message; the Runnable and the show methods
	 * read strings and build intents with it.
	 */
	public Context appContext;
	/**
	 * Rebuilt empty for every message and filled by the Runnable; showNotification and
	 * showSimpleNotification pass it to createNotificationChannels, so it must be filled before
	 * they run.
	 */
	public ArrayList<NotificationChannel> notificationChannels;
	
	@Override
	public final void onMessageReceived(final RemoteMessage remoteMessage) {
		// Monta o mapa de dados da mensagem, ignorando as chaves reservadas
		final Map<String, String> data;
		data = remoteMessage.getData();
		// Both fields are reset per message, so channels from an earlier message are not carried
		// over.
		appContext = RalratroPlazaApplication.appContext;
		notificationChannels = new ArrayList<>();

		boolean isMarketingCloudPush = false;

		// Looking the helper up by name means a build or runtime without it ends in the catch
		// below, and isMarketingCloudPush stays false so the normal path handles the message.
		Context applicationContext = getApplicationContext();
		try {
			Class<?> marketCloudHelper = Class.forName("br.com.ralratro.mobitsplaza.marketcloud.MarketCloudHelper");
			Method isMarketingMethod = marketCloudHelper.getMethod("isMarketingCloudPush", RemoteMessage.class);

			// The object from MarketCloudBridge.getInstance is the receiver for the reflective
			// call. configure is run with a fresh Customer first, so the helper sees the current
			// customer data.
			Object instance = MarketCloudBridge.getInstance(applicationContext);
			MarketCloudBridge.configure(new Customer(applicationContext), applicationContext);

			Object result = isMarketingMethod.invoke(instance, remoteMessage);
			// Only a Boolean true counts; a null or non-Boolean result leaves the message on the
			// normal path.
			isMarketingCloudPush = result instanceof Boolean && (Boolean) result;
		} catch (NullPointerException | ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			Log.e("MARKETCLOUD", "ERROR", e);
		}

		if (isMarketingCloudPush) {
			// The analytics event is logged before the hand-over, so it is recorded even if
			// handleMessage fails below.
			Bundle parametros = new Bundle();
			parametros.putString("categoria", appContext.getString(R.string.ga_marketing_cloud));
			FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(appContext);
			analytics.logEvent("abrir_notificacao", parametros);

			applicationContext = getApplicationContext();
			// Same reflective lookup as above. A failure here is only printed, and no fallback
			// notification is shown for a push classified as marketing.
			try {
				Class<?> marketCloudHelper = Class.forName("br.com.ralratro.mobitsplaza.marketcloud.MarketCloudHelper");
				Method handleMessageMethod = marketCloudHelper.getMethod("handleMessage", RemoteMessage.class);

				Object instance = MarketCloudBridge.getInstance(applicationContext);
				MarketCloudBridge.configure(new Customer(applicationContext), applicationContext);

				handleMessageMethod.invoke(instance, remoteMessage);
			} catch (NullPointerException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
		else if (data != null) {
			// The Runnable is posted to the main looper and onMessageReceived returns at once.
			// Notification building, including starting BitmapDownloadTask, therefore happens on
			// the main thread and not on the messaging worker thread.
			Handler mainHandler = new Handler(getApplication().getApplicationContext().getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					String channelId = appContext.getString(R.string.id_channel_geral);
					String channelNome = appContext.getString(R.string.label_channel_geral);
					// Only this one general channel is ever created; every show method posts to
					// the same resource id.
					NotificationChannel channel = new NotificationChannel(channelId, channelNome, NotificationManager.IMPORTANCE_DEFAULT);
					notificationChannels.add(channel);

					boolean ehVersaoCorreta = true;
					// The value is a JSON string with "versao", "texto" and "url". When
					// IntentHelper.isUpdateRequired says the given version calls for an update,
					// only the update notification is shown and the "tipo" dispatch is skipped. If
					// the JSON can't be parsed, ehVersaoCorreta stays true and the message is
					// handled normally.
					if (data.get("versao_obrigatoria") != null) {
						try {
							JSONObject jsonObject = new JSONObject(data.get("versao_obrigatoria").toString());
							if (IntentHelper.isUpdateRequired(jsonObject.getString("versao"))) {
								String texto = jsonObject.getString("texto"),
									   url   = jsonObject.getString("url");
								ehVersaoCorreta = false;

								showUpdateNotification(appContext, texto, url);
							}
							else {
								ehVersaoCorreta = true;
							}
						} catch (JSONException e) {
							Log.e("MessagingService", "Erro no parse do JSON para notificação de atualização de versão");
							e.printStackTrace();
						}
					}

					if (ehVersaoCorreta) {
						// Each branch reads its keys with toString, so every key it uses must be
						// present in the payload.
						if (data.get("tipo") != null) {
							String tipo = data.get("tipo").toString();
							// Store pushes need loja_id (parsed with Integer.valueOf, so a
							// non-numeric value throws NumberFormatException), loja_nome,
							// loja_alimentacao, loja_area and message_text.
							if (tipo.equals("loja")) {
								Store2 loja = new Store2();
								loja.id = Integer.valueOf(data.get("loja_id").toString());
								loja.name     = data.get("loja_nome").toString();
								// parseBoolean returns true only for "true", ignoring case; any
								// other value, including "1", sends the user to the regular store
								// list instead of the food list.
								loja.alimentacao = Boolean.parseBoolean(data.get("loja_alimentacao").toString());
								loja.area   = data.get("loja_area").toString();

								String textoNotificacao = data.get("message_text").toString();
								showLojaNotification(appContext, textoNotificacao, loja);
							}
							else if (tipo.equals("promo")) {
								Promotion promocao = new Promotion();
								promocao.id  = Integer.valueOf(data.get("promo_id").toString());
								promocao.name = data.get("promo_nome").toString();
								promocao.imageUrl = getImageUrl(data);

								// A missing easy_promo key or any value other than "true" leaves
								// the promotion on the plain PromocaoActivity path.
								if (data.get("easy_promo") != null && Boolean.parseBoolean(data.get("easy_promo").toString())) {
									promocao.easyPromo = true;
								} else {
									promocao.easyPromo = false;
								}

								String textoNotificacao = data.get("message_text").toString();
								showPromocaoNotification(appContext, textoNotificacao, promocao);
							}
							else if (tipo.equals("evento")) {
								Event evento = new Event();
								evento.id = Integer.valueOf(data.get("evento_id").toString());
								evento.name = data.get("evento_nome").toString();
								evento.imageUrl = getImageUrl(data);

								String textoNotificacao = data.get("message_text").toString();
								showEventoNotification(appContext, textoNotificacao, evento);
							}
							else if (tipo.equals("cupom")) {
								Coupon cupom = new Coupon();
								cupom.id  = Integer.valueOf(data.get("cupom_id").toString());
								cupom.texto   = data.get("message_text").toString();
								cupom.tipo = data.get("cupom_funcionamento").toString();
								cupom.imageUrl = getImageUrl(data);

								// Loyalty coupons need both the loyalty program and loyalty
								// coupons switched on. Every other coupon type needs only coupons
								// switched on. For example, a "padrao" coupon with
								// isCouponEnabled() false is dropped, and nothing is shown.
								boolean exibirNotificacao = false;

								if (cupom.tipo.equals("fidelidade") && RalratroPlazaApplication.hasLoyaltyProgram() && RalratroPlazaApplication.isLoyaltyCouponEnabled()) {
									exibirNotificacao = true;
								}

								if (RalratroPlazaApplication.isCouponEnabled() && !cupom.tipo.equals("fidelidade")) {
									exibirNotificacao = true;
								}

								if (exibirNotificacao) {
									String textoNotificacao = data.get("message_text").toString();
									showCupomNotification(appContext, textoNotificacao, cupom);
								}
							}
							else if (tipo.equals("site")) {
								// In site pushes, modo picks the target. "webview" or an empty
								// modo opens the page inside the app, "browser" goes through the
								// home screen with the URL in extras, and any other non-empty modo
								// shows nothing.
								String modo = data.get("modo").toString(),
										url = data.get("url").toString(),
										textoNotificacao = data.get("message_text").toString();

								if (!TextUtils.isEmpty(modo)) {
									if (modo.equals("webview")) {
										showWebNotification(appContext, textoNotificacao, url);
									}
									else if (modo.equals("browser")) {
										showBrowserNotification(appContext, textoNotificacao, url);
									}
								}
								else {
									showWebNotification(appContext, textoNotificacao, url);
								}
							}
						}
						else if (data.get("parceiro") != null && data.get("parceiro").equals("com.ixvalio.antecipado")) {
							showSimpleNotification(appContext, data.get("message_text").toString());
						}
						else {
							showSimpleNotification(appContext, data.get("message_text").toString());
						}
					}
				}
			};

			mainHandler.post(myRunnable);
		}
	}

	/**
	 * Scans every key and keeps the value of any key that ends in "imagem" or equals "mediaUrl".
	 * When several keys match, the last one in the map's iteration order wins. A value that does
	 * not start with "http" (which also covers "https") is treated as a relative path:
	 * "/img/a.jpg" becomes getBaseUrl() + "/img/a.jpg". An absent or empty value gives null, which
	 * later leaves BitmapDownloadTask without an image.
	 */
	public static String getImageUrl(Map<String, String> data) {
		String url = null;
		for (Object key : data.keySet()) {
			if (key.toString().endsWith("imagem") || key.toString().equals("mediaUrl")) {
				url = data.get(key).toString();
			}
		}

		if (!(url == null || url.isEmpty())) {
			if (!url.startsWith("http")) {
				url = RalratroPlazaApplication.getBaseUrl().concat(url);
			}
			return url;
		}
		else {
			return null;
		}
	}
	/*------------------------------------------------------------------------------------------------------*/
	@Override
	public final void onNewToken(String token) {
		// Assegurando que o gcm_id seja atualizado no servidor, toda vez que trocar
		RalratroPlazaApplication.saveGcmToken(token);
		// The token is saved first and then read back, so the id sent to the server is the value
		// the app actually stored.
		String gcmId = RalratroPlazaApplication.getGcmToken(this);

		ArrayList dispositivosASeremAtualizados = new ArrayList<>();

		// The server receives the favorites list only when favorites are enabled and the DAO can
		// list them. In every other case null is posted together with the token.
		if (RalratroPlazaApplication.isFavoritesEnabled()) {
			StoreDao listarDispositivosRegistrados = new StoreDao(getApplicationContext());
			try {
				dispositivosASeremAtualizados.addAll(listarDispositivosRegistrados.listFavorites());
			} catch (ErroAoListarEntidadesException e) {
				e.printStackTrace();
				dispositivosASeremAtualizados = null;
			}
		}
		else {
			dispositivosASeremAtualizados = null;
		}

		// The session cookie from AccountPrefs goes along with the token and the favorites list.
		HttpPoster.postAsync(gcmId, dispositivosASeremAtualizados, AccountPrefs.getCookie(this));
		Context context = RalratroPlazaApplication.appContext;

		try {
			// The new token is also forwarded to the reflectively loaded helper. As in
			// onMessageReceived, a missing helper only produces a printed stack trace.
			Class<?> marketCloudHelper = Class.forName("br.com.ralratro.mobitsplaza.marketcloud.MarketCloudHelper");
			Method atualizarTokenMethod = marketCloudHelper.getMethod("atualizarToken", String.class);

			Object instance = MarketCloudBridge.getInstance(context);
			MarketCloudBridge.configure(new Customer(context), context);

			atualizarTokenMethod.invoke(instance, token);
		}  catch (NullPointerException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/*------------------------------------------------------------------------------------------------------*/
	public final void showNotification(PendingIntent resultPendingIntent, String mensage, Bitmap image, String idChannel) {
		// Uses the counter as it stands, so the caller is expected to have incremented it already,
		// as the show methods do before getting here.
		showNotification(resultPendingIntent, mensage, image, idChannel, notificationCounter);
	}

	private void showNotification(PendingIntent resultPendingIntent, String mensage, Bitmap image, String idChannel, int id) {
		NotificationManager mNotificationManager;

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels are registered on every notify call. Registering an id that already exists does
		// not duplicate the channel.
		mNotificationManager.createNotificationChannels(notificationChannels);

		NotificationCompat.Builder mBuilder = createNotificationBuilder(idChannel);
		mBuilder.setContentText(mensage);

		mBuilder.setContentIntent(resultPendingIntent);

		// The big-text style makes long messages readable when expanded. If an image arrived it is
		// replaced by the big-picture style, whose summary text keeps the message visible under
		// the image.
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(mensage);

		mBuilder.setStyle(bigTextStyle);

		if (image != null) {
			NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
			// Ícone do tipo bitmap
			bigPictureStyle.bigPicture(image);
			bigPictureStyle.setSummaryText(mensage);

			mBuilder.setStyle(bigPictureStyle);
		}

		// Promo, event and coupon notifications pass the counter value taken when their image
		// download was set up, so later notifications cannot change their id.
		mNotificationManager.notify(id, mBuilder.build());
	}
	/*------------------------------------------------------------------------------------------------------*/
	private void showLojaNotification(Context context, String textoNotificacao, Store2 loja) {
		// The Activity launched is the runtime class of the object the screen factory returns for
		// LojaActivity, so the factory decides which concrete screen opens; the other show methods
		// resolve their screens the same way.
		Class<?> lojaClass = RalratroPlazaApplication.screenFactory.createActivity(LojaActivity.class).getClass();
		Intent notificationIntent = new Intent(context, lojaClass);
		notificationIntent.putExtra("loja", loja);
		notificationIntent.putExtra("veioDePush", true);
		notificationIntent.putExtra("textoNotificacao", textoNotificacao);
		notificationIntent.putExtra("area", loja.area);

		// The back stack is home highlights, then the food or regular store list filtered by area,
		// then the store itself, so Back from the store walks through those screens.
		ArrayList<Intent> intents = new ArrayList<>();

		Class<?> destaquesClass = RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class).getClass();
		Intent destaquesIntent = new Intent(context, destaquesClass);
		intents.add(destaquesIntent);

		if (loja.alimentacao) {
			Class<?> listaLojasAlimentacaoClass = RalratroPlazaApplication.screenFactory.createActivity(ListarLojasAlimentacaoActivity.class).getClass();
			Intent listaLojasAlimentacaoIntent = new Intent(context, listaLojasAlimentacaoClass).putExtra("area", loja.area);
			intents.add(listaLojasAlimentacaoIntent);
		}
		else {
			Class<?> listaLojasAlimentacaoClass = RalratroPlazaApplication.screenFactory.createActivity(ListarLojasActivity.class).getClass();
			Intent listaLojasAlimentacaoIntent = new Intent(context, listaLojasAlimentacaoClass).putExtra("area", loja.area);
			intents.add(listaLojasAlimentacaoIntent);
		}

		intents.add(notificationIntent);

		int identification = ++notificationCounter;
		if (intents.isEmpty()) {
			throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
		}
		Intent[] intentsArray = intents.toArray(new Intent[0]);
		// Flags go only on the first intent, and a copy replaces it in the array. NEW_TASK is
		// needed because a service is starting the Activity, and CLEAR_TASK drops any existing
		// task so that the stack is exactly this array.
		intentsArray[0] = new Intent(intentsArray[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		// Each notification has its own request code, so FLAG_UPDATE_CURRENT never overwrites the
		// extras of another notification's PendingIntent. FLAG_IMMUTABLE satisfies the platform
		// rule that PendingIntents declare their mutability.
		PendingIntent resultPendingIntent = PendingIntent.getActivities(RalratroPlazaFirebaseMessagingService.this,
						identification,
						intentsArray,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
						null);

		// Store notifications never carry an image, so they are posted at once.
		showNotification(resultPendingIntent, textoNotificacao, null, context.getString(R.string.id_channel_geral));
	}
	/*------------------------------------------------------------------------------------------------------*/
	private void showPromocaoNotification(Context context, String textoNotificacao, Promotion promocao) {
		Class<?> promocaoClass;
		Intent notificationIntent = null;

		// Easy promos try a checkout screen instead. The customer JSON stored in the "cliente"
		// preferences is read, and missing or invalid JSON becomes an empty object. A missing CPF
		// is sent as an empty string.
		if (promocao.easyPromo) {
			try {
				SharedPreferences preferences = getSharedPreferences("cliente", MODE_PRIVATE);
				JSONObject customer;
				try {
					customer = new JSONObject(preferences.getString("cliente_objeto", ""));
				} catch (JSONException je) {
					customer = new JSONObject();
				}

				String cookie = AccountPrefs.getCookie(RalratroPlazaFirebaseMessagingService.this);
				String cpf = "";
				try {
					if (!customer.isNull("cpf")) {
						cpf = customer.getString("cpf");
					}
				} catch (JSONException je) {
					// Sem CPF válido, segue com valor vazio
				}

				// When CheckoutHelper returns an intent, that intent is used as it is, without the
				// promocao extras added below. When it returns null, the plain PromocaoActivity
				// path takes over.
				notificationIntent = CheckoutHelper.buildIntent(context, promocao.id, promocao.easyPromo, cookie, cpf);
				if (notificationIntent != null) {
					promocaoClass = Class.forName(notificationIntent.resolveActivityInfo(context.getPackageManager(), PackageManager.GET_ACTIVITIES).name);
				}
				else {
					promocaoClass = RalratroPlazaApplication.screenFactory.createActivity(PromocaoActivity.class).getClass();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				promocaoClass = RalratroPlazaApplication.screenFactory.createActivity(PromocaoActivity.class).getClass();
				notificationIntent = null;
			}
		}
		else {
			promocaoClass = RalratroPlazaApplication.screenFactory.createActivity(PromocaoActivity.class).getClass();
		}

		// Set for non-easy promos, when CheckoutHelper returned null, and after a
		// ClassNotFoundException.
		if (notificationIntent == null) {
			notificationIntent = new Intent(context, promocaoClass);
			notificationIntent.putExtra("promocao", promocao);
			notificationIntent.putExtra("veioDePush", true);
			notificationIntent.putExtra("textoNotificacao", textoNotificacao);
		}

		// The back stack is home highlights, then the promotions list, then the detail or checkout
		// screen.
		ArrayList<Intent> intents = new ArrayList<>();

		Class<?> destaquesClass = RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class).getClass();
		Intent destaquesIntent = new Intent(context, destaquesClass);
		intents.add(destaquesIntent);

		Class<?> listaPromocoesClass = RalratroPlazaApplication.screenFactory.createActivity(ListarPromocoesActivity.class).getClass();
		Intent listaPromocoesIntent = new Intent(context, listaPromocoesClass);
		intents.add(listaPromocoesIntent);

		intents.add(notificationIntent);

		int identification = ++notificationCounter;
		if (intents.isEmpty()) {
			throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
		}
		Intent[] intentsArray = intents.toArray(new Intent[0]);
		intentsArray[0] = new Intent(intentsArray[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		PendingIntent resultPendingIntent = PendingIntent.getActivities(RalratroPlazaFirebaseMessagingService.this,
						identification,
						intentsArray,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
						null);

		// The notification is posted from onPostExecute, only after the image download finishes or
		// fails; a failed download gives a text-only notification.
		BitmapDownloadTask bitmapDownload = new BitmapDownloadTask();
		bitmapDownload.pendingIntent = resultPendingIntent;
		bitmapDownload.mensagem = textoNotificacao;
		bitmapDownload.urlImagem = promocao.imageUrl;
		bitmapDownload.idChannel = context.getString(R.string.id_channel_geral);

		bitmapDownload.execute();
	}
	/*------------------------------------------------------------------------------------------------------*/
	private void showEventoNotification(Context context, String textoNotificacao, Event evento) {
		// Event notifications work like promotions: the stack is highlights, then the events list,
		// then the event detail, and an optional image is fetched first.
		Class<?> eventoClass = RalratroPlazaApplication.screenFactory.createActivity(EventoActivity.class).getClass();
		Intent notificationIntent = new Intent(context, eventoClass);
		notificationIntent.putExtra("evento", evento);
		notificationIntent.putExtra("veioDePush", true);
		notificationIntent.putExtra("textoNotificacao", textoNotificacao);

		ArrayList<Intent> intents = new ArrayList<>();

		Class<?> destaquesClass = RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class).getClass();
		Intent destaquesIntent = new Intent(context, destaquesClass);
		intents.add(destaquesIntent);

		Class<?> listarEventosClass = RalratroPlazaApplication.screenFactory.createActivity(ListarEventosActivity.class).getClass();
		Intent listarEventosIntent = new Intent(context, listarEventosClass);
		intents.add(listarEventosIntent);

		intents.add(notificationIntent);

		int identification = ++notificationCounter;
		if (intents.isEmpty()) {
			throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
		}
		Intent[] intentsArray = intents.toArray(new Intent[0]);
		intentsArray[0] = new Intent(intentsArray[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		PendingIntent resultPendingIntent = PendingIntent.getActivities(RalratroPlazaFirebaseMessagingService.this,
				identification,
				intentsArray,
				PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE,
				null);

		BitmapDownloadTask bitmapDownload = new BitmapDownloadTask();
		bitmapDownload.pendingIntent = resultPendingIntent;
		bitmapDownload.mensagem = textoNotificacao;
		bitmapDownload.urlImagem = evento.imageUrl;
		bitmapDownload.idChannel = context.getString(R.string.id_channel_geral);

		bitmapDownload.execute();
	}
	/*------------------------------------------------------------------------------------------------------*/
	private void showCupomNotification(Context context, String textoNotificacao, Coupon cupom) {
		Class<?> cupomClass = RalratroPlazaApplication.screenFactory.createActivity(VerCupomActivity.class).getClass();
		Intent notificationIntent = new Intent(context, cupomClass);
		notificationIntent.putExtra("cupom", cupom);
		notificationIntent.putExtra("veioDePush", true);
		notificationIntent.putExtra("textoNotificacao", textoNotificacao);

		ArrayList<Intent> intents = new ArrayList<>();

		Class<?> destaquesClass = RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class).getClass();
		Intent destaquesIntent = new Intent(context, destaquesClass);
		intents.add(destaquesIntent);

		// Only "padrao" coupons get the coupon list in between. Other types, such as "fidelidade",
		// open the coupon directly over the highlights screen.
		if (cupom.tipo.equals("padrao")) {
			Class<?> listarCuponsClass = RalratroPlazaApplication.screenFactory.createActivity(ListarCuponsActivity.class).getClass();
			Intent listarCuponsIntent = new Intent(context, listarCuponsClass);
			intents.add(listarCuponsIntent);
		}

		intents.add(notificationIntent);

		int identification = ++notificationCounter;
		if (intents.isEmpty()) {
			throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
		}
		Intent[] intentsArray = intents.toArray(new Intent[0]);
		intentsArray[0] = new Intent(intentsArray[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		PendingIntent resultPendingIntent = PendingIntent.getActivities(RalratroPlazaFirebaseMessagingService.this,
				identification,
				intentsArray,
				PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE,
				null);

		BitmapDownloadTask bitmapDownload = new BitmapDownloadTask();
		bitmapDownload.pendingIntent = resultPendingIntent;
		bitmapDownload.mensagem = textoNotificacao;
		bitmapDownload.urlImagem = cupom.imageUrl;
		bitmapDownload.idChannel = context.getString(R.string.id_channel_geral);

		bitmapDownload.execute();
	}
	/*------------------------------------------------------------------------------------------------------*/
	public final void showWebNotification(Context context, String textoNotificacao, String url) {
		// The in-app web view gets the URL in extras, and the highlights screen sits beneath it as
		// the Back target.
		Class<?> exibirSiteClass = RalratroPlazaApplication.screenFactory.createActivity(ExibirSiteActivity.class).getClass();
		Intent notificationIntent = new Intent(context, exibirSiteClass);
		notificationIntent.putExtra("url", url);
		notificationIntent.putExtra("veioDePush", true);
		notificationIntent.putExtra("textoNotificacao", textoNotificacao);

		ArrayList<Intent> intents = new ArrayList<>();

		Class<?> destaquesClass = RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class).getClass();
		Intent destaquesIntent = new Intent(context, destaquesClass);
		intents.add(destaquesIntent);

		intents.add(notificationIntent);

		int identification = ++notificationCounter;
		if (intents.isEmpty()) {
			throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
		}
		Intent[] intentsArray = intents.toArray(new Intent[0]);
		intentsArray[0] = new Intent(intentsArray[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		PendingIntent resultPendingIntent = PendingIntent.getActivities(RalratroPlazaFirebaseMessagingService.this,
				identification,
				intentsArray,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
				null);

		showNotification(resultPendingIntent, textoNotificacao, null, context.getString(R.string.id_channel_geral));
	}
	/*------------------------------------------------------------------------------------------------------*/
	private void showBrowserNotification(Context context, String textoNotificacao, String url) {
		// No browser intent is built here. The highlights screen is the only Activity, and it gets
		// the URL together with the abreUrlExterno flag.
		Class<?> destaquesClass = RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class).getClass();
		Intent notificationIntent = new Intent(context, destaquesClass);
		notificationIntent.putExtra("urlExternoNotificacao", url);
		notificationIntent.putExtra("abreUrlExterno", true);

		ArrayList<Intent> intents = new ArrayList<>();
		intents.add(notificationIntent);

		int identification = ++notificationCounter;
		if (intents.isEmpty()) {
			throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
		}
		Intent[] intentsArray = intents.toArray(new Intent[0]);
		intentsArray[0] = new Intent(intentsArray[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		PendingIntent resultPendingIntent = PendingIntent.getActivities(RalratroPlazaFirebaseMessagingService.this,
				identification,
				intentsArray,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
				null);

		showNotification(resultPendingIntent, textoNotificacao, null, context.getString(R.string.id_channel_geral));
	}
	/*------------------------------------------------------------------------------------------------------*/
	public final void showUpdateNotification(Context context, String textoNotificacao, String url) {
		// The stack puts the splash screen under an ACTION_VIEW intent for the update URL, so a
		// tap opens the URL and Back returns to the app's splash. SplashActivity is used directly,
		// not through the screen factory.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ArrayList<Intent> intents = new ArrayList<>();

		Intent notificationInetnt = new Intent(context, SplashActivity.class);
		notificationInetnt.putExtra("veioDePush", true);
		notificationInetnt.putExtra("textoNotificacao", textoNotificacao);

		intents.add(notificationInetnt);
		intents.add(browserIntent);

		int identification = ++notificationCounter;
		if (intents.isEmpty()) {
			throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
		}
		Intent[] intentsArray = intents.toArray(new Intent[0]);
		intentsArray[0] = new Intent(intentsArray[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		PendingIntent resultPendingIntent = PendingIntent.getActivities(RalratroPlazaFirebaseMessagingService.this,
				identification,
				intentsArray,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
				null);

		showNotification(resultPendingIntent, textoNotificacao, null, context.getString(R.string.id_channel_geral));
	}
	/*------------------------------------------------------------------------------------------------------*/
	public final void showSimpleNotification(Context context, String textoNotificacao) {
		// Has a single Activity and no back stack. CLEAR_TOP with SINGLE_TOP reuses a highlights
		// screen that is already open instead of stacking a new one.
		Intent intent = new Intent(context, RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class).getClass());
		intent.putExtra("veioDePush", true);
		intent.putExtra("textoNotificacao", textoNotificacao);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int identification = ++notificationCounter;
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent that has the same request code
		// before the new one is created.
		PendingIntent pIntent = PendingIntent.getActivity(context, identification, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Builds and posts the notification itself instead of going through showNotification, and
		// never attaches an image.
		NotificationCompat.Builder mBuilder = createNotificationBuilder(context.getString(R.string.id_channel_geral));
		mBuilder.setContentText(textoNotificacao);

		mBuilder.setContentIntent(pIntent);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(textoNotificacao);
		mBuilder.setStyle(bigTextStyle);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.createNotificationChannels(notificationChannels);
		// The id is the counter value just incremented above, the same as the request code.
		mNotificationManager.notify(notificationCounter, mBuilder.build());
	}
	/*------------------------------------------------------------------------------------------------------*/
	public final class BitmapDownloadTask extends AsyncTask<String, Void, String> {
		/**
		 * The caller sets all four public inputs before execute; imagem is the output that
		 * doInBackground fills.
		 */
		public PendingIntent pendingIntent;
		public String mensagem;
		public String urlImagem;
		public Bitmap imagem;

		public String idChannel;
		/**
		 * Captured when the task is constructed, which every caller does right after incrementing
		 * the counter, so it matches the request code of the PendingIntent that was built.
		 */
		private final int id = notificationCounter;

		@Override
		public final String doInBackground(String... params) {
			// Any failure leaves imagem null, and the notification then falls back to big text.
			// This includes a null urlImagem when getImageUrl found no image key, a network error,
			// or data that BitmapFactory can't decode.
			try {
				URL url = new URL(urlImagem);
				try (InputStream stream = (InputStream)url.getContent()) {
					imagem = BitmapFactory.decodeStream(stream);
				}
			} catch(Exception e) {
				imagem = null;
			}

			// The result string is unused; the downloaded bitmap is passed on through the imagem
			// field.
			return null;
		}
		@Override
		public final void onPostExecute(String file_url) {
			// onPostExecute runs on the main thread, so the notification is posted from there.
			showNotification(pendingIntent, mensagem, imagem, idChannel, id);

			super.onPostExecute(file_url);
		}
	}

	public final NotificationCompat.Builder createNotificationBuilder(String idChannel) {
		// Every notification gets the app name as its title and the same small icon, set from a
		// fixed integer resource id.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, idChannel);
		mBuilder.setSmallIcon(2131231264);

		String texto = getString(R.string.app_name);
		mBuilder.setContentTitle(texto);
		// Auto-cancel removes the notification when tapped. DEFAULT_ALL asks for the default
		// sound, vibration and lights, which the channel's own settings govern on versions that
		// use channels.
		mBuilder.setAutoCancel(true);

		mBuilder.setDefaults(Notification.DEFAULT_ALL);
		return mBuilder;
	}
}
