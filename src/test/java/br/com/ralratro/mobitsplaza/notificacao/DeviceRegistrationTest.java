/*
 * Checks that the app posts the device's push registration to the mall API server, whose devices
 * list records each posted form as a map of fields such as token, plataforma and favoritas. Two
 * Robolectric shadows report Play services as available and make FirebaseMessaging.getToken return
 * a fixed token at once. Each test triggers registration, either by launching the app or by
 * handing a token to the messaging service's onNewToken. It then polls the server's list or the
 * app's saved token until the expected state appears.
 */
package br.com.ralratro.mobitsplaza.notificacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import br.com.ralratro.mobitsplaza.InstrucoesContaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.AppDriver;
import br.com.ralratro.mobitsplaza.db.FavoriteSpot;
import br.com.ralratro.mobitsplaza.db.StoreDao;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

import mallapi.MallApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's push registration (POST /aparelhos.json with its token and favourite stores): at the start, with the
 * token that FCM hands out, and when FCM refreshes the token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceRegistrationTest.PlayServicesPresent.class, DeviceRegistrationTest.FcmToken.class})
public class DeviceRegistrationTest {

    /** The device has Google Play services (Robolectric has none). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        /**
         * Replaces GoogleApiAvailability's check so that code gated on Play services runs under
         * Robolectric.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** FCM's answer to the token request: the device's registration token. */
    @Implements(FirebaseMessaging.class)
    public static class FcmToken {
        static final String TOKEN = "fcm-registro-aparelho-1";

        @Implementation
        protected Task<String> getToken() {
            // Tasks.forResult returns an already completed task, so listeners get the token
            // without waiting.
            return Tasks.forResult(TOKEN);
        }
    }

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    private MallApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test takes the server from AppDriver; unreachableServerForgetsTheToken stops it
        // during its run.
        server = AppDriver.server();
        app = RuntimeEnvironment.getApplication();
    }

    // Polls up to 100 times, 50 ms apart (about 5 seconds), for the first record posted with the
    // token. Returns null if none arrives.
    private Map<String, String> registration(String token) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // Holds the list's monitor while iterating, so the loop cannot run while another
            // thread holding the same monitor adds a record.
            synchronized (server.devices) {
                for (Map<String, String> d : server.devices) if (token.equals(d.get("token"))) return d;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void startRegistersTheDeviceWithItsFcmToken() throws Exception {
        // Reaching the introduction screen after launch gives the start-up registration time to
        // run.
        AppDriver.runUntil(AppDriver.launch(), a -> a instanceof InstrucoesContaActivity, 20000);
        Map<String, String> device = registration(FcmToken.TOKEN);
        assertNotNull(server.devices.toString(), device);
        assertEquals("android", device.get("plataforma"));
        // The favourites field only has to be present here.
        assertNotNull(device.get("favoritas"));
        // The saved token can lag behind the post, so it is polled for up to 40 × 50 ms, about 2
        // seconds.
        for (int i = 0; i < 40 && RalratroPlazaApplication.getGcmToken(app) == null; i++) Thread.sleep(50);
        assertEquals(FcmToken.TOKEN, RalratroPlazaApplication.getGcmToken(app));
    }

    @Test
    public void newTokenIsRegisteredWithTheFavouriteStores() throws Exception {
        StoreDao stores = new StoreDao(app);
        // Saves store ids 2 and then 1. The check below compares them as a set, so the posted
        // order does not matter.
        for (int id : new int[] {2, 1}) {
            FavoriteSpot favourite = new FavoriteSpot();
            favourite.id = id;
            favourite.nome = "loja " + id;
            stores.saveFavorite(favourite);
        }
        Robolectric.setupService(RalratroPlazaFirebaseMessagingService.class).onNewToken("fcm-token-renovado");
        Map<String, String> device = registration("fcm-token-renovado");
        assertNotNull(server.devices.toString(), device);
        assertEquals("android", device.get("plataforma"));
        // Splitting on commas must give exactly two ids, which rules out duplicates that the set
        // comparison would hide.
        assertEquals(2, device.get("favoritas").split(",").length);
        assertEquals(java.util.Set.of("1", "2"), java.util.Set.of(device.get("favoritas").split(",")));
    }

    /** With the mall's server out of reach the token isn't kept, so the next start asks FCM and registers again. */
    @Test
    public void unreachableServerForgetsTheToken() throws Exception {
        // A previously saved token makes the later null meaningful: it shows the token was
        // cleared, not just never set.
        RalratroPlazaApplication.saveGcmToken("fcm-token-anterior");
        AppDriver.stopServer();
        Robolectric.setupService(RalratroPlazaFirebaseMessagingService.class).onNewToken("fcm-token-sem-rede");
        // Polls for up to 5 seconds for the saved token to be removed after the post fails.
        for (int i = 0; i < 100 && RalratroPlazaApplication.getGcmToken(app) != null; i++) Thread.sleep(50);
        assertNull(RalratroPlazaApplication.getGcmToken(app));
    }
}
