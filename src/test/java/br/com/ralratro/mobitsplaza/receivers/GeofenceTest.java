/*
 * Drives the app's geofencing end to end under Robolectric, against a mall API server shared by
 * every test through AppDriver. A typical test registers a device token, starts GeofenceManager,
 * imitates the Play services transition broadcast by sending the manager's PendingIntent with
 * marshalled geofences, then pumps the main looper until the worker posts a notification, whose
 * tap stack is checked. Tests narrow the server's "alertas" array to one alert by id; setUp
 * snapshots the array and the After method restores it, so each test starts from the full list.
 * Boot, package-replaced and not-available paths are checked by counting logged connection
 * failures.
 */
package br.com.ralratro.mobitsplaza.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import app.navigation.GeofenceManager;

import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.AppDriver;
import br.com.ralratro.mobitsplaza.notificacao.RalratroPlazaFirebaseMessagingService;
import br.com.ralratro.mobitsplaza.services.GeofenceWorker;

import com.google.android.gms.location.Geofence;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mallapi.MallApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The mall's geofence: its registration, a geofence transition as Play services broadcasts it (through the
 * PendingIntent the app handed over) → GeofenceBroadcastReceiver → GeofenceWorker (run by WorkManager) → the
 * stand-in's alert for this device → the notification the code builds; and its restart after boot or update.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    /**
     * The server is shared by every test and stopped once after the whole class, not after each
     * test.
     */
    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    private MallApiServer server;
    private Application app;
    private NotificationManager manager;
    /**
     * JSON text of the server's alert array as it stood before the test; onlyAlert filters from it
     * and restoreAlerts puts it back.
     */
    private String savedAlerts;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        // Keeping it as a string means later edits to the live data cannot alter the snapshot.
        savedAlerts = server.data().getJSONArray("alertas").toString();
        app = RuntimeEnvironment.getApplication();
        manager = app.getSystemService(NotificationManager.class);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    @org.junit.After
    public void restoreAlerts() throws Exception {
        // Replaces the narrowed array with a fresh parse of the snapshot, so the next setUp
        // snapshots the full list again.
        server.data().put("alertas", new JSONArray(savedAlerts));
    }

    /**
     * Loops on wall-clock time, advancing the main looper 100 ms per step and sleeping 50 ms so
     * background threads (worker, HTTP calls) make progress; idle(3000) runs about 60 steps.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The device registered as its FCM token refresh does (the token is saved once the stand-in has it). */
    private void register(String token) throws Exception {
        Robolectric.setupService(RalratroPlazaFirebaseMessagingService.class).onNewToken(token);
        // Polls up to 100 times at 50 ms, about 5 s, because the token is saved asynchronously
        // once the server has it.
        for (int i = 0; i < 100 && !token.equals(RalratroPlazaApplication.getGcmToken(app)); i++) Thread.sleep(50);
        assertEquals(token, RalratroPlazaApplication.getGcmToken(app));
    }

    /** Starts geofencing as the app does; Play services connects the client (onConnected) and keeps what it was handed. */
    private GeofenceManager startGeofencing() {
        GeofenceManager geofencing = new GeofenceManager();
        geofencing.startGeofencing(app);
        // Called by hand to imitate the location client connecting; the PendingIntent is used only
        // after this call.
        geofencing.onConnected(null);
        return geofencing;
    }

    /** Play services' broadcast of a transition of the geofences: the app's PendingIntent sent with its extras. */
    private void transition(GeofenceManager geofencing, int transition) throws Exception {
        ArrayList<byte[]> geofences = new ArrayList<>();
        // Each geofence is written to a Parcel and marshalled, since the geofence_list extra is
        // sent as a list of byte arrays.
        for (Geofence g : geofencing.buildGeofencingRequest().getGeofences()) {
            Parcel p = Parcel.obtain();
            ((Parcelable) g).writeToParcel(p, 0);
            geofences.add(p.marshall());
            // The bytes were already copied out by marshall, so the Parcel can go back to the
            // pool.
            p.recycle();
        }
        // Keys are the ones Play services uses for the transition type and the triggering
        // geofences; the receiver reads them from here.
        Intent extras = new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
        // The extras act as fill-in data merged into the PendingIntent's saved intent before it
        // reaches GeofenceBroadcastReceiver.
        geofencing.geofencePendingIntent.send(app, 0, extras);
    }

    /** Lets the broadcast, the worker and the alert request run until a notification of the worker is posted. */
    private Notification awaitNotification(int before) throws Exception {
        // Up to 100 rounds of idle(100), around 10 s of real time, until the notification count
        // differs from before.
        for (int i = 0; i < 100 && shadowOf(manager).size() == before; i++) idle(100);
        // Null means nothing was posted; enterTheMall passes it on to the test.
        if (shadowOf(manager).size() == before) return null;
        Notification n = shadowOf(manager).getNotification(GeofenceWorker.notificationId);
        // Every worker notification is expected on the "canal_geral" channel.
        assertEquals("canal_geral", n.getChannelId());
        return n;
    }

    private void onlyAlert(int id) throws Exception {
        // Filters the snapshot rather than the live data: onlyAlert(3) leaves a one-element array
        // with the alert whose id is 3, and an unknown id leaves it empty.
        JSONArray all = new JSONArray(savedAlerts), one = new JSONArray();
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("id") == id) one.put(all.getJSONObject(i));
        server.data().put("alertas", one);
    }

    /** Enters the mall as a device registered under the token and returns the notification posted (null: none). */
    private Notification enterTheMall(String token) throws Exception {
        register(token);
        GeofenceManager geofencing = startGeofencing();
        // Counted after registering and starting, so only a notification caused by the transition
        // ends the wait.
        int before = shadowOf(manager).size();
        transition(geofencing, Geofence.GEOFENCE_TRANSITION_ENTER);
        return awaitNotification(before);
    }

    @Test
    public void startGeofencingRegistersTheMallsGeofence() {
        GeofenceManager geofencing = startGeofencing();
        List<Geofence> geofences = geofencing.buildGeofencingRequest().getGeofences();
        assertEquals(1, geofences.size());
        Geofence mall = geofences.get(0);
        assertEquals("1", mall.getRequestId());
        assertEquals(Double.parseDouble(app.getString(br.com.ralratro.mobitsplaza.app.shoppingdailha.R.string.latitude_shopping)), mall.getLatitude(), 1e-9);
        assertEquals(Double.parseDouble(app.getString(br.com.ralratro.mobitsplaza.app.shoppingdailha.R.string.longitude_shopping)), mall.getLongitude(), 1e-9);
        // Radius must be exactly 500 m; the coordinates above come from string resources, compared
        // within 1e-9.
        assertEquals(500f, mall.getRadius(), 0f);
        // Transition types form a bitmask, so equality with ENTER also checks that exit and dwell
        // are not requested.
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, mall.getTransitionTypes());
        // The saved intent shows which component the PendingIntent targets.
        Intent target = shadowOf(geofencing.geofencePendingIntent).getSavedIntent();
        assertEquals(GeofenceBroadcastReceiver.class.getName(), target.getComponent().getClassName());
    }

    @Test
    public void enteringTheMallNotifiesTheStoreAlert() throws Exception {
        onlyAlert(1);
        Notification n = enterTheMall("tok-geo-loja");
        assertNotNull("no notification", n);
        assertEquals("Você está perto do Café do Porto: pão de queijo em dobro", n.extras.getString(Notification.EXTRA_TEXT));
        List<Intent> stack = AppDriver.tapNotification(n);
        // Tapping yields the back stack; its third entry is the screen for the alert's target.
        AppDriver.assertStack(stack, DestaquesActivity.class, ListarLojasAlimentacaoActivity.class, LojaActivity.class);
        LojaActivity loja = (LojaActivity) AppDriver.open(stack.get(2));
        assertEquals("Café do Porto", loja.loja.name);
    }

    @Test
    public void promotionAlertOpensThePromotionWithItsImage() throws Exception {
        onlyAlert(2);
        Notification n = enterTheMall("tok-geo-promo");
        // Either a big picture or a picture icon counts as the promotion's image.
        assertTrue(n.extras.get(Notification.EXTRA_PICTURE) != null || n.extras.get(Notification.EXTRA_PICTURE_ICON) != null);
        List<Intent> stack = AppDriver.tapNotification(n);
        AppDriver.assertStack(stack, DestaquesActivity.class, ListarPromocoesActivity.class, PromocaoActivity.class);
        assertEquals("Natal Premiado", ((app.model2.Promotion) stack.get(2).getParcelableExtra("promocao")).name);
    }

    @Test
    public void eventAlertOpensTheEvent() throws Exception {
        onlyAlert(3);
        List<Intent> stack = AppDriver.tapNotification(enterTheMall("tok-geo-evento"));
        AppDriver.assertStack(stack, DestaquesActivity.class, ListarEventosActivity.class, EventoActivity.class);
        assertEquals(1, ((app.model2.Event) stack.get(2).getParcelableExtra("evento")).id);
    }

    @Test
    public void couponAlertOpensTheCouponOverTheCouponList() throws Exception {
        onlyAlert(4);
        List<Intent> stack = AppDriver.tapNotification(enterTheMall("tok-geo-cupom"));
        AppDriver.assertStack(stack, DestaquesActivity.class, ListarCuponsActivity.class, VerCupomActivity.class);
        assertEquals(1, ((app.model2.Coupon) stack.get(2).getParcelableExtra("cupom")).id);
    }

    @Test
    public void mandatoryVersionAlertSendsToTheStore() throws Exception {
        onlyAlert(1);
        JSONObject version = server.data().getJSONObject("configuracoes").getJSONObject("versao");
        String kept = version.getString("obrigatoria");
        // With the mandatory version raised, the notification carries mensagem_obrigatoria instead
        // of the alert, and tapping opens the splash followed by the store URL.
        version.put("obrigatoria", "2.0.0");
        try {
            Notification n = enterTheMall("tok-geo-versao");
            assertEquals(version.getString("mensagem_obrigatoria"), n.extras.getString(Notification.EXTRA_TEXT));
            List<Intent> stack = AppDriver.tapNotification(n);
            assertEquals(SplashActivity.class.getName(), stack.get(0).getComponent().getClassName());
            assertEquals(Uri.parse(version.getString("url_loja")), stack.get(1).getData());
        } finally {
            // Restored in finally because restoreAlerts only covers the alert array, not
            // configuracoes.
            version.put("obrigatoria", kept);
        }
    }

    @Test
    public void noAlertLeftNoNotification() throws Exception {
        onlyAlert(5);
        // Alert 5 gives the welcome text on the first entry.
        Notification n = enterTheMall("tok-geo-vazio");
        assertEquals("Bem-vindo ao shopping!", n.extras.getString(Notification.EXTRA_TEXT));
        int before = shadowOf(manager).size();
        // A second entry by the same device within the test must post nothing during 3 s.
        transition(startGeofencing(), Geofence.GEOFENCE_TRANSITION_ENTER);
        idle(3000);
        assertEquals(before, shadowOf(manager).size());
    }

    @Test
    public void leavingTheMallAsksNothing() throws Exception {
        onlyAlert(1);
        register("tok-geo-saida");
        int before = shadowOf(manager).size();
        // Leaving the mall: after 3 s the notification count must be unchanged.
        transition(startGeofencing(), Geofence.GEOFENCE_TRANSITION_EXIT);
        idle(3000);
        assertEquals(before, shadowOf(manager).size());
    }

    /** What asked Play services' location client to connect for the geofence (here it has no Play services: it fails). */
    private static long geofenceConnections() {
        // With no Play services here, each connection attempt logs one "Connection failed" line
        // under the "geofence" tag, so the count tracks attempts; the log accumulates, hence tests
        // compare against an earlier count.
        return org.robolectric.shadows.ShadowLog.getLogsForTag("geofence").stream().filter(l -> l.msg.startsWith("Connection failed")).count();
    }

    @Test
    public void bootAndAppUpdateRestartGeofencing() throws Exception {
        long before = geofenceConnections();
        // setPackage restricts delivery to this app's own receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle(1000);
        // Each broadcast must add exactly one connection attempt.
        assertEquals(before + 1, geofenceConnections());
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        idle(1000);
        assertEquals(before + 2, geofenceConnections());
    }

    /** Offers accepted but Bluetooth off: the worker asks for Bluetooth; its notification opens home's Bluetooth request. */
    @Test
    public void enteringWithOffersAcceptedAndBluetoothOffAsksForBluetooth() throws Exception {
        onlyAlert(5);
        // commit writes synchronously, so the worker reads the preference as true.
        app.getSharedPreferences(app.getString(br.com.ralratro.mobitsplaza.app.shoppingdailha.R.string.shared_pref_prefix), 0).edit()
                .putBoolean("aceitarOfertasGerais", true).commit();
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        register("tok-geo-bluetooth");
        transition(startGeofencing(), Geofence.GEOFENCE_TRANSITION_ENTER);
        // 9999 is the id the Bluetooth request notification is looked up under; polled up to 50
        // rounds of 100 ms.
        for (int i = 0; i < 50 && shadowOf(manager).getNotification(9999) == null; i++) idle(100);
        Notification n = shadowOf(manager).getNotification(9999);
        assertEquals(app.getString(br.com.ralratro.mobitsplaza.app.shoppingdailha.R.string.fulllab_mensagem_notificacao_bluetooth),
                n.extras.getString(Notification.EXTRA_TEXT));
        Intent home = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(home.getBooleanExtra("notificacaoBluetoothFullLab", false));
        android.app.Activity a = AppDriver.open(home);
        // A predicate that is always false makes runUntil simply run the activity for 2000 ms,
        // letting the dialog appear.
        AppDriver.runUntil(a, x -> false, 2000);
        // Finds a showing AppCompat alert whose title text is "Bluetooth desativado".
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(androidx.appcompat.R.id.alertTitle) instanceof android.widget.TextView
                && "Bluetooth desativado".contentEquals(((android.widget.TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText())));
    }

    /** Play services reports the geofence gone (GEOFENCE_NOT_AVAILABLE, 1000): the worker registers it again. */
    @Test
    public void geofenceNotAvailableRegistersItAgain() throws Exception {
        GeofenceManager geofencing = startGeofencing();
        // Lets the first connection attempt log before counting, so the baseline already includes
        // it.
        idle(500);
        long before = geofenceConnections();
        // Sent without transition extras, only the error code 1000, as Play services reports
        // GEOFENCE_NOT_AVAILABLE.
        geofencing.geofencePendingIntent.send(app, 0, new Intent().putExtra("gms_error_code", 1000));
        for (int i = 0; i < 50 && geofenceConnections() == before; i++) idle(100);
        assertEquals(before + 1, geofenceConnections());
    }
}
