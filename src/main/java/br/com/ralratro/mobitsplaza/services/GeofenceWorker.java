/*
 * Runs the job queued by GeofenceBroadcastReceiver. It logs an event error, and for code 1000
 * re-registers the geofences. On transition 1 it starts beacon monitoring or warns that Bluetooth
 * is off, logs an analytics event and sends an AlertRequest with this worker as listener. The
 * reply reaches conexaoRetornouComSucesso, which picks a screen stack by the reply's title (loja,
 * promo, cupom, evento or none) and posts a notification, either directly or through
 * PendingNotificationTask after an image download. The callbacks rely on context, set in doWork,
 * and on notificationChannels, set at the start of the success callback; notificationId is a
 * static counter shared by every instance.
 */
package br.com.ralratro.mobitsplaza.services;

import app.api.request.AlertRequest;
import app.api.request.RequestListener;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.graphics.drawable.IconCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.request.ApiTask;

import app.beacon4.BeaconPrefs;

import app.model2.Coupon;
import app.model2.Event;
import app.model2.ParkingReceipt;
import app.model2.Promotion;
import app.model2.Store2;

import app.navigation.AccountPrefs;
import app.navigation.GeofenceManager;
import app.navigation.IntentHelper;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EventoActivity;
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

import com.google.firebase.analytics.FirebaseAnalytics;

import app.checkout.CheckoutHelper;

import app.analytics.Analytics;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceWorker extends Worker implements RequestListener {
    /**
     * Set from RalratroPlazaApplication.appContext at the start of doWork; the callbacks and
     * notification methods all read it, so none of them may run before doWork.
     */
    public Context context;
    /**
     * Static, so the count carries across worker instances in one process. Each branch increments
     * it before building its PendingIntent, so the value serves as both request code and
     * notification id, and each new notification gets a fresh id instead of replacing the last
     * one.
     */
    public static int notificationId = 0;
    /**
     * Raw list handed to createNotificationChannels; it is rebuilt at the top of the success
     * callback and read by showNotification.
     */
    public ArrayList notificationChannels;
    public GeofenceWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final ListenableWorker.Result.Success doWork() {
        context = RalratroPlazaApplication.appContext;
        String gcmToken = RalratroPlazaApplication.getGcmToken(getApplicationContext());
        // Each input value is type-checked before unboxing: a missing or mistyped flag counts as
        // an error, a missing code becomes 0 and a missing transition becomes 0, which matches no
        // branch below.
        Object hasErrorValue = getInputData().getKeyValueMap().get("geofencing_event_has_error");
        boolean hasError = hasErrorValue instanceof Boolean ? (Boolean) hasErrorValue : true;
        Object errorCodeValue = getInputData().getKeyValueMap().get("geofencing_event_error_code");
        int errorCode = errorCodeValue instanceof Integer ? (Integer) errorCodeValue : 0;
        if (hasError) {
            Log.e("geofence", "Erro ai iniciar serviço" + errorCode);

            String errorMessage = "UNKNOWN_GEOFENCE_ERROR";
            // Codes other than 1000 to 1002 keep the unknown label; for example, 0 from a missing
            // value logs UNKNOWN_GEOFENCE_ERROR.
            switch (errorCode) {
                case 1000:
                    errorMessage = "GEOFENCE_NOT_AVAILABLE";
                    break;
                case 1001:
                    errorMessage = "GEOFENCE_TOO_MANY_GEOFENCES";
                    break;
                case 1002:
                    errorMessage = "GEOFENCE_TOO_MANY_PENDING_INTENTS";
                    break;
            }
            Log.e("geofence", errorMessage);

            // registrar o geofence novamente
            if (errorCode == 1000) {
                // Only 1000 leads to re-registration; the other codes are just logged, and
                // processing still goes on to the transition check below.
                Log.e("geofence", "vai registrar o Geofence novamente");
                new GeofenceManager().startGeofencing(context);
            }

        }
        Object transitionValue = getInputData().getKeyValueMap().get("geofencing_event_transition");
        int geofenceTransition = transitionValue instanceof Integer ? (Integer) transitionValue : 0;
        // Only transition value 1 starts the arrival flow; any other value, including the 0
        // default, goes straight to the success result.
        if (geofenceTransition == 1) {
            // Beacon handling needs both the feature flag and the user's acceptance of offers; the
            // analytics event and the AlertRequest below run either way.
            if (BeaconPrefs.isBeaconFeatureAvailable(getApplicationContext()) && BeaconPrefs.hasAcceptedOffers(context)) {
                // Local copy of the field, used by the notification code in this block.
                Context context = this.context;
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (!bluetoothAdapter.isEnabled()) {
                    // BLE feature is enabled in user preferences, but Bluetooth is
                    // not enabled on the device. Send a notification about this.
                    // Looked up by name: doWork runs off the main thread, where no activity can be built.
                    android.content.Intent nIntent = new android.content.Intent(context, RalratroPlazaApplication.screenFactory.findClass(DestaquesActivity.class.getSimpleName()));
                    nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    nIntent.putExtra("notificacaoBluetoothFullLab", true);
                    // The request code and the notification id are both the fixed 9999, so a
                    // repeated warning replaces the previous one instead of stacking up.
                    PendingIntent intent = PendingIntent.getActivity(context, 9999, nIntent, 335544320);
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Creating a channel whose id already exists does not duplicate it, so this
                    // runs on every warning.
                    mNotificationManager.createNotificationChannel(new NotificationChannel(context.getString(R.string.id_channel_geral), context.getString(R.string.label_channel_geral), NotificationManager.IMPORTANCE_DEFAULT));
                    NotificationCompat.Builder notifyManager = new NotificationCompat.Builder(context, context.getString(R.string.id_channel_geral));
                    notifyManager.setSmallIcon(2131231264);
                    notifyManager.setContentTitle(context.getString(R.string.app_name));
                    notifyManager.setAutoCancel(true);
                    notifyManager.setContentText(context.getString(R.string.fulllab_mensagem_notificacao_bluetooth));
                    notifyManager.setContentIntent(intent);
                    Notification notification = notifyManager.build();
                    mNotificationManager.notify(9999, notification);
                } else {
                    // Bluetooth is enabled. Start the scanning service
                    RalratroPlazaApplication app = (RalratroPlazaApplication) getApplicationContext();
                    // Same call BootReceiver makes after a reboot.
                    app.startBeaconMonitoring();
                }
            }

            Log.i("geofence", "chegou no shopping");

            Bundle bundle = new Bundle();
            bundle.putString("categoria", Analytics.normalize(context.getString(R.string.ga_proximidade)));
            FirebaseAnalytics.getInstance(context).logEvent("aproximacao_shopping_iniciado", bundle);

            // The worker passes itself as RequestListener, so the reply arrives in the two
            // callbacks below; the token and the stored cookie are sent with the request.
            new AlertRequest(this,
                    gcmToken,
                    AccountPrefs.getCookie(context)).start();
        }

        return new ListenableWorker.Result.Success();
    }

    /**
     * Makes a relative path absolute by putting the base URL in front; anything that already
     * starts with http, including https, is returned as it is, and null or empty gives null. For
     * example, "/img/p.png" becomes getBaseUrl() followed by "/img/p.png".
     */
    public static String resolveUrl(String url) {
        if (url != null && !url.isEmpty()) {
            if (!url.startsWith("http")) {
                url = RalratroPlazaApplication.getBaseUrl().concat(url);
            }
            return url;
        }
        return null;
    }

    @Override
    public final void conexaoRetornouComErro(ApiTask apiTask) {
        // Logs the concluido event only when the request fails; the success path logs no matching
        // event.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", Analytics.normalize(context.getString(R.string.ga_proximidade)));
        FirebaseAnalytics.getInstance(context).logEvent("aproximacao_shopping_concluido", bundle);
    }

    @Override
    public final void conexaoRetornouComSucesso(ApiTask paramApiTask) {
        // A null result means there is nothing to show, so no channel list is built and no
        // notification is posted.
        ParkingReceipt parkingReceipt = (ParkingReceipt) paramApiTask.getResult();
        PendingIntent pendingIntent;
        if (parkingReceipt == null)
            return;

        // Must be filled before any showNotification call, which hands this list to the
        // notification manager.
        notificationChannels = new ArrayList();
        NotificationChannel notificationChannel = new NotificationChannel(context.getString(R.string.id_channel_geral), context.getString(R.string.label_channel_geral), NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannels.add(notificationChannel);
        // The update check runs first and overrides the title branches: when it is true, the
        // receipt's url opens in a viewer instead of an app screen.
        if (IntentHelper.isUpdateRequired(parkingReceipt.code)) {
            String str = parkingReceipt.url;
            android.content.Intent nIntent = new android.content.Intent(Intent.ACTION_VIEW, Uri.parse(str));
            ArrayList intents = new ArrayList();
            // Splash sits under the view intent, so pressing back from the opened link lands on
            // the app's splash screen with the notification text.
            Intent intent1 = new Intent(getApplicationContext(), SplashActivity.class);
            intent1.putExtra("veioDePush", true);
            intent1.putExtra("textoNotificacao", parkingReceipt.description);
            intents.add(intent1);
            intents.add(nIntent);

            // Incremented before getActivities, so the request code differs from the previous
            // notification's and FLAG_UPDATE_CURRENT does not overwrite an older pending stack.
            notificationId++;
            if (intents.isEmpty()) {
                throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
            }
            // getActivities launches the stack in order: the last intent is the visible screen and
            // the earlier ones form its back stack.
            Intent[] stack = (Intent[]) intents.toArray(new Intent[0]);
            // A primeira tela da pilha abre em uma nova tarefa, limpando a anterior
            stack[0] = new Intent(stack[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            pendingIntent = PendingIntent.getActivities(context, notificationId, stack, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, null);

            // Posted at once with no image through the four-argument overload, which reads the
            // counter just incremented as the id.
            showNotification(pendingIntent, parkingReceipt.description, null, context.getString(R.string.id_channel_geral));

        } else if (parkingReceipt.title != null) {
            // tagetObjectType eh loja
            if (parkingReceipt.title.equalsIgnoreCase("loja")) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", Analytics.normalize(context.getString(R.string.ga_proximidade)));
                bundle.putString("item_nome", Analytics.normalize(parkingReceipt.name));
                FirebaseAnalytics.getInstance(context).logEvent("ver_item", bundle);

                // The payload's type follows the title, so a loja receipt has to carry a Store2
                // for this cast. Two ver_item events are logged, one with the receipt name and one
                // with the store name.
                Store2 store = (Store2) parkingReceipt.payload;
                Bundle bundle2 = new Bundle();
                bundle2.putString("categoria", Analytics.normalize(context.getString(R.string.ga_proximidade)));
                bundle2.putString("item_nome", Analytics.normalize(store.name));
                FirebaseAnalytics.getInstance(context).logEvent("ver_item", bundle2);

                // The target class comes from the screen factory's instance of LojaActivity, so
                // whatever class the factory returns is the one launched.
                Intent intent1 = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(LojaActivity.class).getClass());
                intent1.putExtra("loja", store);
                intent1.putExtra("area", store.area);

                ArrayList intents = new ArrayList();
                intents.add(new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class).getClass()));
                // Back stack is Destaques, then the food or the general store list for the store's
                // area, then the store itself.
                if (store.alimentacao) {
                    Intent intent3 = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarLojasAlimentacaoActivity.class).getClass());
                    intent3.putExtra("area", store.area);
                    intents.add(intent3);
                } else {
                    Intent intent3 = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarLojasActivity.class).getClass());
                    intent3.putExtra("area", store.area);
                    intents.add(intent3);
                }
                intents.add(intent1);
                notificationId++;

                if (intents.isEmpty()) {
                    throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
                }
                Intent[] stack = (Intent[]) intents.toArray(new Intent[0]);
                stack[0] = new Intent(stack[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                pendingIntent = PendingIntent.getActivities(context, notificationId, stack, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, null);
                showNotification(pendingIntent, parkingReceipt.name, null, context.getString(R.string.id_channel_geral));

            } else if (parkingReceipt.title.equalsIgnoreCase("promo")) {

                Bundle bundle = new Bundle();
                bundle.putString("categoria", Analytics.normalize(context.getString(R.string.ga_proximidade)));
                bundle.putString("item_nome", Analytics.normalize(((Promotion) parkingReceipt.payload).name));
                FirebaseAnalytics.getInstance(context).logEvent("ver_item", bundle);

                Class activity = null;
                String codCliente = "";

                Intent iCupom = null;
                Promotion promo = (Promotion) parkingReceipt.payload;
                // Only easy promotions go through CheckoutHelper; all others open the promotion
                // screen directly.
                if (promo.easyPromo) {

                    try {
                        SharedPreferences userPrefs = context.getSharedPreferences("cliente", android.content.Context.MODE_PRIVATE);
                        JSONObject clienteObject;
                        try {
                            // A missing entry yields the empty string, which the JSONObject
                            // constructor rejects, so the client falls back to an empty object and
                            // codCliente stays empty.
                            String clienteJson = userPrefs.getString("cliente_objeto", "");
                            clienteObject = new JSONObject(clienteJson);
                        } catch (JSONException e) {
                            clienteObject = new JSONObject();
                        }
                        String cookie = AccountPrefs.getCookie(context);
                        try {
                            // A missing or null cpf leaves codCliente as the empty string.
                            if (!clienteObject.isNull("cpf")) {
                                codCliente = clienteObject.getString("cpf");
                            }
                        } catch (JSONException e) {
                        }
                        iCupom = CheckoutHelper.buildIntent(
                                context,
                                promo.id,
                                promo.easyPromo,
                                cookie,
                                codCliente);
                        if (iCupom != null) {
                            // Finds which activity the checkout intent targets; if that class
                            // cannot be loaded, the catch falls back to PromocaoActivity and
                            // clears iCupom so the default intent is built below.
                            activity = Class.forName(iCupom.resolveActivityInfo(context.getPackageManager(), 1).name);
                        } else {
                            activity = RalratroPlazaApplication.screenFactory.createActivity(PromocaoActivity.class).getClass();
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        activity = RalratroPlazaApplication.screenFactory.createActivity(PromocaoActivity.class).getClass();
                        iCupom = null;
                    }

                } else {
                    activity = RalratroPlazaApplication.screenFactory.createActivity(PromocaoActivity.class).getClass();
                }

                // Reached when there is no checkout intent, either because the promotion is not
                // easy or because building or resolving one failed; the promotion itself goes
                // along as an extra.
                if (iCupom == null) {
                    iCupom = new Intent(getApplicationContext(), activity);
                    iCupom.putExtra("promocao", (Promotion) parkingReceipt.payload);
                }

                ArrayList intents = new ArrayList();
                // Back stack is Destaques, then the promotion list, then the checkout or promotion
                // screen.
                intents.add(new Intent(context, RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class).getClass()));
                intents.add(new Intent(context, RalratroPlazaApplication.screenFactory.createActivity(ListarPromocoesActivity.class).getClass()));
                intents.add(iCupom);
                notificationId++;
                if (intents.isEmpty()) {
                    throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
                }
                Intent[] stack = (Intent[]) intents.toArray(new Intent[0]);
                stack[0] = new Intent(stack[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                pendingIntent = PendingIntent.getActivities(context, notificationId, stack, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, null);

                // The notification is posted by PendingNotificationTask after its image download,
                // so it shows up later. The task takes its id from notificationId when it is
                // created, right after the increment above.
                PendingNotificationTask pendingNotificationTask = new PendingNotificationTask();
                pendingNotificationTask.intent = pendingIntent;
                pendingNotificationTask.title = parkingReceipt.name;
                // extraInfo serves as the image URL; a relative path gets the base URL prefix.
                pendingNotificationTask.url = resolveUrl(((Promotion) parkingReceipt.payload).extraInfo);
                pendingNotificationTask.channelId = context.getString(R.string.id_channel_geral);
                pendingNotificationTask.execute();

            } else if (parkingReceipt.title.equalsIgnoreCase("cupom")) {
                // Cupom comum exige cupons habilitados; cupom fidelidade exige programa de fidelidade e cupom fidelidade habilitados
                if (((((Coupon) parkingReceipt.payload).tipo != null) && (((Coupon) parkingReceipt.payload).tipo.equals("fidelidade"))) || !RalratroPlazaApplication.isCouponEnabled()) {
                    String tipo = ((Coupon) parkingReceipt.payload).tipo;
                    if (tipo == null || !tipo.equals("fidelidade") || !RalratroPlazaApplication.hasLoyaltyProgram() || !RalratroPlazaApplication.isLoyaltyCouponEnabled())
                        return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("categoria", Analytics.normalize(context.getString(R.string.ga_proximidade)));
                bundle.putString("item_nome", Analytics.normalize(((Coupon) parkingReceipt.payload).name));
                FirebaseAnalytics.getInstance(context).logEvent("ver_item", bundle);

                Intent nIntent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(VerCupomActivity.class).getClass());
                nIntent.putExtra("cupom", (Coupon) parkingReceipt.payload);
                nIntent.putExtra("veioDePush", true);
                ArrayList intents = new ArrayList();
                intents.add(new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class).getClass()));
                // Only standard coupons get the coupon list between Destaques and the coupon
                // screen; other kinds open from Destaques directly.
                if (((Coupon) parkingReceipt.payload).tipo != null && ((Coupon) parkingReceipt.payload).tipo.equals("padrao")) {
                    intents.add(new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarCuponsActivity.class).getClass()));
                }
                intents.add(nIntent);
                notificationId++;
                if (intents.isEmpty()) {
                    throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
                }
                Intent[] stack = (Intent[]) intents.toArray(new Intent[0]);
                stack[0] = new Intent(stack[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                pendingIntent = PendingIntent.getActivities(context, notificationId, stack, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, null);

                PendingNotificationTask pendingNotificationTask = new PendingNotificationTask();
                pendingNotificationTask.intent = pendingIntent;
                pendingNotificationTask.title = parkingReceipt.name;
                pendingNotificationTask.url = resolveUrl(((Coupon) parkingReceipt.payload).url);
                pendingNotificationTask.channelId = context.getString(R.string.id_channel_geral);
                pendingNotificationTask.execute();

            } else if (parkingReceipt.title.equalsIgnoreCase("evento")) {
                Bundle bundle = new Bundle();
                bundle.putString("categoria", Analytics.normalize(context.getString(R.string.ga_proximidade)));
                bundle.putString("item_nome", Analytics.normalize(((Event) parkingReceipt.payload).name));
                FirebaseAnalytics.getInstance(context).logEvent("ver_item", bundle);

                // Event stack is Destaques, then the event list, then the event screen, with the
                // receipt name passed as notification text.
                Intent nIntent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(EventoActivity.class).getClass());
                nIntent.putExtra("evento", (Event) parkingReceipt.payload);
                nIntent.putExtra("textoNotificacao", parkingReceipt.name);
                ArrayList intents = new ArrayList();
                intents.add(new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class).getClass()));
                intents.add(new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(ListarEventosActivity.class).getClass()));
                intents.add(nIntent);
                notificationId++;
                if (intents.isEmpty()) {
                    throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
                }
                Intent[] stack = (Intent[]) intents.toArray(new Intent[0]);
                stack[0] = new Intent(stack[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                pendingIntent = PendingIntent.getActivities(context, notificationId, stack, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, null);

                PendingNotificationTask pendingNotificationTask = new PendingNotificationTask();
                pendingNotificationTask.intent = pendingIntent;
                pendingNotificationTask.title = parkingReceipt.name;
                pendingNotificationTask.url = resolveUrl(((Event) parkingReceipt.payload).url);
                pendingNotificationTask.channelId = context.getString(R.string.id_channel_geral);
                pendingNotificationTask.execute();
            }
        } else {
            // With no title there is a single screen, Destaques, opened with getActivity instead
            // of a stack, and the notification is built here instead of through showNotification.
            String channelId = context.getString(R.string.id_channel_geral);

            Bundle bundle = new Bundle();
            bundle.putString("categoria", Analytics.normalize(context.getString(R.string.ga_proximidade)));
            bundle.putString("item_nome", Analytics.normalize(parkingReceipt.name));
            FirebaseAnalytics.getInstance(context).logEvent("ver_item", bundle);

            Intent nIntent = new Intent(getApplicationContext(), RalratroPlazaApplication.screenFactory.createActivity(DestaquesActivity.class).getClass());

            nIntent.putExtra("veioDePush", true);
            nIntent.putExtra("textoNotificacao", parkingReceipt.name);
            // CLEAR_TOP with SINGLE_TOP reuses a Destaques instance already on top instead of
            // starting another one.
            nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            notificationId++;
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, nIntent, 335544320);

            NotificationCompat.Builder builder = createChannelNotification(channelId);
            builder.setContentText(parkingReceipt.name);
            builder.setContentIntent(pendingIntent);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(parkingReceipt.name);
            builder.setStyle(bigTextStyle);

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Registers the channels built at the top of this method before posting.
            mNotificationManager.createNotificationChannels(notificationChannels);
            mNotificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Downloads the notification image off the main thread, then posts from onPostExecute. All
     * four public fields have to be set before execute(), as each caller here does.
     */
    public final class PendingNotificationTask extends AsyncTask<String, String, String> {

        public PendingIntent intent;
        public String channelId;
        public String title;
        public String url;
        public Bitmap bitmap;
        /**
         * Captured when the task is created, so a later increment by another notification does not
         * change this task's id.
         */
        private final int id = notificationId;

        @Override
        public final String doInBackground(String... uri) {
            // Load the bitmap using the URL (cannot dohttp in a main thread)
            try (InputStream in = (InputStream) new URL(url).getContent()) {
                // Any failure, such as a null or unreachable URL or data that cannot be decoded,
                // leaves bitmap null, and the notification is then posted with text only.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Runs on the main thread. The notification id is the counter value taken when this task
         * was created, right after the PendingIntent was built.
         */
        @Override
        public final void onPostExecute(String result) {
            showNotification(intent, title, bitmap, channelId, id);
            super.onPostExecute(result);
        }
    }

    /**
     * Uses the counter's current value as the id, so it must be called right after the increment
     * for its own notification.
     */
    public final void showNotification(PendingIntent pendingIntent, String message, Bitmap bitmap, String channelId) {
        showNotification(pendingIntent, message, bitmap, channelId, notificationId);
    }

    /**
     * Text is shown with BigTextStyle; when an image is present, BigPictureStyle replaces it and
     * shows the message as summary. Posting with an id already in use replaces that notification.
     */
    private void showNotification(PendingIntent pendingIntent, String message, Bitmap bitmap, String channelId, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads notificationChannels, so the success callback must have set it first.
        notificationManager.createNotificationChannels(notificationChannels);
        NotificationCompat.Builder builder = createChannelNotification(channelId);

        builder.setContentText(message);
        builder.setContentIntent(pendingIntent);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        builder.setStyle(bigTextStyle);

        boolean isBigPromo = bitmap != null;
        if (isBigPromo) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            // Ícone do tipo bitmap com a imagem baixada
            bigPictureStyle.bigPicture(bitmap);
            bigPictureStyle.setSummaryText(message);
            builder.setStyle(bigPictureStyle);
        }

        notificationManager.notify(id, builder.build());
    }

    /**
     * Common base for these notifications: app name as title and dismissed on tap. Callers add the
     * text, intent and style.
     */
    public final NotificationCompat.Builder createChannelNotification(String channelId) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // Establece el icono de la notificación
        builder.setSmallIcon(2131231264);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setAutoCancel(true);
        // Som, vibração e luzes padrão
        builder.setDefaults(-1);
        return builder;
    }
}
