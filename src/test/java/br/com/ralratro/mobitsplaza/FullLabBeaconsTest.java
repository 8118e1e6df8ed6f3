package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.AppDriver;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.service.BeaconService;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

import mallapi.MallApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * FullLab's beacon offers (BEACON_FULLLAB_DISPONIVEL on in the manifest): the start's beacon list from the FullLab
 * stand-in, home's offers dialog and the consent screen, monitoring, and the campaign notification of the beacons the
 * beacon service ranges.
 */
@RunWith(RobolectricTestRunner.class)
public class FullLabBeaconsTest {

    /** Up before the first test's application starts (its start asks FullLab for the beacons). */
    @org.junit.BeforeClass
    public static void startServer() throws Exception {
        AppDriver.server();
    }

    @AfterClass
    public static void stopServer() {
        // Stopped once per class; the next class starts its own.
        AppDriver.stopServer();
    }

    private MallApiServer server;
    private RalratroPlazaApplication app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        app = (RalratroPlazaApplication) RuntimeEnvironment.getApplication();
        // This preferences file, named by a string resource, holds the beacon list and the offer
        // flags that the tests read.
        prefs = app.getSharedPreferences(app.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
        // the device: Bluetooth on, at the mall, and Android binds the app's beacon service when asked
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The mall's coordinates come from string resources and are parsed as doubles, so the
        // simulated fix sits exactly at the mall.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(Double.parseDouble(app.getString(R.string.latitude_shopping)));
        here.setLongitude(Double.parseDouble(app.getString(R.string.longitude_shopping)));
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        // Binding the beacon service answers with the binder of a service Robolectric builds, so
        // the app's bind call reaches a real BeaconService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BeaconService.class),
                new ComponentName(app, BeaconService.class), Robolectric.setupService(BeaconService.class).onBind(null));
    }

    /**
     * Each step advances the main looper's clock by 100 ms while sleeping 50 ms of real time, so
     * background threads also get wall time. idle(1000) therefore runs about 20 steps, moving the
     * looper clock by up to about two seconds.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private Set<String> beaconList() throws Exception {
        // Polls up to 100 times, about ten seconds at most, until the app's start has stored the
        // list. It returns null if the list never arrives.
        for (int i = 0; i < 100 && prefs.getStringSet("listaBeacons", null) == null; i++) idle(100);
        return prefs.getStringSet("listaBeacons", null);
    }

    /** Home after the first-access introduction, with the FullLab offers dialog over it. */
    private Activity home() throws Exception {
        // The first-access introduction is dismissed with "Mais tarde". Home then counts as ready
        // only once the offers dialog's "Próximo" button shows.
        Activity a = AppDriver.runUntil(AppDriver.launch(), x -> x instanceof InstrucoesContaActivity, 20000);
        AppDriver.click(a, "Mais tarde");
        return AppDriver.runUntil(a, x -> x instanceof br.com.ralratro.mobitsplaza.app.DestaquesActivity
                && AppDriver.visibleText(x).contains("Próximo"), 15000);
    }

    @Test
    public void startAsksFullLabForTheMallsBeacons() throws Exception {
        // Each entry pairs the two numbers that the ranging test gives its listed beacons.
        assertEquals(Set.of("100#7", "100#8"), beaconList());
    }

    @Test
    public void acceptingTheOffersStartsMonitoringAndTheConsentIsStored() throws Exception {
        // Maria signed in earlier (session cookie and customer stored as the login leaves them)
        org.json.JSONObject maria = server.data().getJSONArray("contas").getJSONObject(0);
        // Seeds the session cookie and the customer object the way a login leaves them, so the
        // consent screen runs as signed in.
        app.getSharedPreferences("conta_shopping", 0).edit().putString("cookie_conta_shopping", server.login(maria.getString("email"))).commit();
        app.getSharedPreferences("cliente", 0).edit().putString("cliente_objeto", maria.toString()).commit();
        Activity a = home();
        AppDriver.click(a, "Próximo");
        assertTrue(prefs.getBoolean("aceitarOfertasGerais", false));
        assertFalse(prefs.getBoolean("MOSTRAR_ALERTA_FULLLAB", true));
        a = AppDriver.runUntil(a, x -> x instanceof IntervencaoFullLabActivity, 10000);
        assertEquals(IntervencaoFullLabActivity.class, a.getClass());
        assertTrue(app.beaconManager.monitoredRegionIds.contains(app.getString(R.string.region_beacon_fulllab)));
        AppDriver.click(a, "Entrar");
        a = AppDriver.runUntil(a, x -> !(x instanceof IntervencaoFullLabActivity), 10000);
        // The consent is kept in a preferences file named "1" here, while the logged-out test
        // reads its cancellation from one named "0".
        assertTrue(app.getSharedPreferences("1", Context.MODE_PRIVATE).getBoolean("aceitouAutorizacaoDadosFullLab", false));
    }

    @Test
    public void loggedOutConsentCanBeCancelled() throws Exception {
        Activity a = home();
        AppDriver.click(a, "Próximo");
        a = AppDriver.runUntil(a, x -> x instanceof IntervencaoFullLabActivity, 10000);
        assertTrue(AppDriver.visibleText(a).contains(app.getString(R.string.fulllab_autorizar_ofertas_especiais_deslogado)));
        AppDriver.click(a, "Cancelar");
        AppDriver.runUntil(a, x -> !(x instanceof IntervencaoFullLabActivity), 10000);
        assertTrue(app.getSharedPreferences("0", Context.MODE_PRIVATE).getBoolean("cancelouAutorizacaoDadosFullLab", false));
    }

    @Test
    public void laterAsksAgainTomorrow() throws Exception {
        Activity a = home();
        AppDriver.click(a, "Mais tarde");
        // The postponement stores today's date in the default date format, so reopening home the
        // same day shows no dialog. With nothing accepted, no beacon manager is ever created.
        assertEquals(DateFormat.getDateInstance().format(new Date()), prefs.getString("MAIS_TARDE_ALERTA", ""));
        a = AppDriver.open(new Intent(app, br.com.ralratro.mobitsplaza.app.DestaquesActivity.class));
        idle(1000);
        assertFalse(AppDriver.visibleText(a).contains("Próximo"));
        assertNull(app.beaconManager);
    }

    @Test
    public void neverTurnsTheOffersOff() throws Exception {
        Activity a = home();
        AppDriver.click(a, "Não");
        assertFalse(prefs.getBoolean("MOSTRAR_ALERTA_FULLLAB", true));
        // The defaults passed are true, so reading false proves the refusal wrote both flags.
        assertFalse(prefs.getBoolean("aceitarOfertasGerais", true));
        assertNull(app.beaconManager);
    }

    /** After a reboot with the offers accepted, the beacons the service ranges bring their campaign, once per beacon. */
    @Test
    public void rangedBeaconsBringTheirCampaignOncePerBeacon() throws Exception {
        // Waits for the stored beacon list, since ranging results are matched against it.
        beaconList();
        prefs.edit().putBoolean("aceitarOfertasGerais", true).commit();
        // Restricting the boot broadcast to the app's package reaches its receiver. From the
        // stored acceptance alone, the receiver must restart monitoring.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle(500);
        assertTrue(app.beaconManager.monitoredRegionIds.contains(app.getString(R.string.region_beacon_fulllab)));

        // Baseline, because the shared server keeps sightings from earlier tests.
        int before = server.fullLab.sightings.size();
        UUID uuid = UUID.fromString(app.getString(R.string.uuid_beacon_fulllab));
        ArrayList<Beacon> ranged = new ArrayList<>();
        ranged.add(new Beacon(uuid, 100, 7, -59, -70));
        ranged.add(new Beacon(uuid, 100, 8, -59, -80));
        // This beacon's numbers are not in the stored list, so only the first two produce
        // sightings, which is why the count rises by exactly 2.
        ranged.add(new Beacon(uuid, 300, 1, -59, -60));
        Message result = Message.obtain(null, BeaconService.MSG_RANGING_RESULT);
        result.getData().putParcelableArrayList(BeaconService.KEY_BEACONS, ranged);
        // Sent straight to the reply messenger, as the beacon service would deliver a ranging
        // result.
        app.beaconManager.replyMessenger.send(result);

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Polls about ten seconds for the campaign notification under id 71.
        for (int i = 0; i < 100 && shadowOf(manager).getNotification(71) == null; i++) idle(100);
        Notification n = shadowOf(manager).getNotification(71);
        assertNotNull(n);
        assertEquals("Livraria Ilha", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Leve 3 livros e pague 2", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Uri.parse("https://exemplo.com.br/livraria-3x2"), shadowOf(n.contentIntent).getSavedIntent().getData());
        assertEquals(before + 2, server.fullLab.sightings.size());
        assertEquals("1", server.fullLab.sightings.get(before).get("userid"));

        // Repeating the same three beacons must add no sightings and post nothing new: each beacon
        // brings its campaign only once.
        Message again = Message.obtain(null, BeaconService.MSG_RANGING_RESULT);
        again.getData().putParcelableArrayList(BeaconService.KEY_BEACONS, ranged);
        app.beaconManager.replyMessenger.send(again);
        idle(1500);
        assertEquals(before + 2, server.fullLab.sightings.size());
        assertEquals(1, shadowOf(manager).size());
    }
}
