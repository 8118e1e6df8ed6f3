/*
 * Feeds FCM data messages straight into the messaging service and checks what each tipo does. It
 * checks the notification posted, with its channel, title, text and picture, and the back stack of
 * intents its PendingIntent opens, read from the bottom up. Where the item matters, the top intent
 * is opened through AppDriver to check that the screen loaded the pushed id and name. push()
 * builds the message, waits for a new notification and applies the checks common to every posted
 * one. A null return means nothing was posted, which the unknown site mode test relies on.
 */
package br.com.ralratro.mobitsplaza.notificacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.AppDriver;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * FCM pushes as the messaging service receives them (a RemoteMessage of the data FCM delivers): the notification
 * each tipo posts, and the screen stack that tapping it (sending its PendingIntent) opens, with the item loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        // Gets the server through AppDriver before each test, because the opened screens load the
        // pushed items from it.
        AppDriver.server();
        app = RuntimeEnvironment.getApplication();
        // shadowOf inspects this manager to count and read the posted notifications.
        manager = app.getSystemService(NotificationManager.class);
    }

    /** Hands the data message to the service as FCM does and waits for the notification it posts (null: none). */
    private Notification push(String... keysAndValues) throws Exception {
        Bundle extras = new Bundle();
        // Every message gets a "from" sender and a message id made unique by nanoTime, alongside
        // the pairs given.
        extras.putString("from", "1234567890");
        extras.putString("google.message_id", "0:" + System.nanoTime());
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) extras.putString(keysAndValues[i], keysAndValues[i + 1]);
        int before = shadowOf(manager).size();
        Robolectric.setupService(RalratroPlazaFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(extras));
        // Each of up to 60 rounds advances the main looper by 100 ms of virtual time and sleeps 50
        // ms of real time, about 3 seconds in all. This lets work done off the main thread, such
        // as loading a picture, finish before the notification is posted.
        for (int i = 0; i < 60 && shadowOf(manager).size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // An unchanged count means the message posted nothing.
        if (shadowOf(manager).size() == before) return null;
        // The service's notificationCounter is read as the id of the notification just posted.
        Notification n = shadowOf(manager).getNotification(RalratroPlazaFirebaseMessagingService.notificationCounter);
        // Every posted notification must use channel canal_geral and have the app's name as its
        // title.
        assertEquals("canal_geral", n.getChannelId());
        assertEquals(app.getString(br.com.ralratro.mobitsplaza.app.shoppingdailha.R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        return n;
    }

    private static Intent top(List<Intent> stack) {
        // Stack intents run from the bottom screen to the one shown, so the last is the screen the
        // tap lands on.
        return stack.get(stack.size() - 1);
    }

    private static boolean hasPicture(Notification n) {
        // Either a big picture or a picture icon counts as an attached image.
        return n.extras.get(Notification.EXTRA_PICTURE) != null || n.extras.get(Notification.EXTRA_PICTURE_ICON) != null;
    }

    @Test
    public void storePushOpensTheStoreOverItsList() throws Exception {
        Notification n = push("tipo", "loja", "loja_id", "2", "loja_nome", "Café do Porto", "loja_alimentacao", "true",
                "loja_area", "Alimentação", "message_text", "Café do Porto: pão de queijo em dobro");
        assertEquals("Café do Porto: pão de queijo em dobro", n.extras.getString(Notification.EXTRA_TEXT));
        List<Intent> stack = AppDriver.tapNotification(n);
        AppDriver.assertStack(stack, DestaquesActivity.class, ListarLojasAlimentacaoActivity.class, LojaActivity.class);
        // Index 1 is the food list, which receives the store's area as its "area" extra.
        assertEquals("Alimentação", stack.get(1).getStringExtra("area"));
        // Opening the top intent checks that the store page holds the pushed id and name.
        LojaActivity loja = (LojaActivity) AppDriver.open(top(stack));
        assertEquals(2, loja.loja.id);
        assertEquals("Café do Porto", loja.loja.name);
    }

    @Test
    public void promoPushShowsTheStandInsImageAndOpensThePromotion() throws Exception {
        Notification n = push("tipo", "promo", "promo_id", "1", "promo_nome", "Natal Premiado", "message_text", "Concorra a prêmios",
                "promo_imagem", "/imagens/destaques_dinamica_carrossel_placeholder_promos.png");
        // The promo_imagem path leads to a picture attached to the notification.
        assertTrue(hasPicture(n));
        List<Intent> stack = AppDriver.tapNotification(n);
        AppDriver.assertStack(stack, DestaquesActivity.class, ListarPromocoesActivity.class, PromocaoActivity.class);
        PromocaoActivity promo = (PromocaoActivity) AppDriver.open(top(stack));
        assertEquals(1, promo.promocao.id);
        assertEquals("Natal Premiado", promo.promocao.name);
    }

    /** This build has no checkout screen, so an easy promo opens the promotion screen too. */
    @Test
    public void easyPromoPushWithoutCheckoutOpensThePromotion() throws Exception {
        Notification n = push("tipo", "promo", "promo_id", "1", "promo_nome", "Natal Premiado", "easy_promo", "true",
                "message_text", "Compre pelo app");
        List<Intent> stack = AppDriver.tapNotification(n);
        AppDriver.assertStack(stack, DestaquesActivity.class, ListarPromocoesActivity.class, PromocaoActivity.class);
        // The promotion passed to the screen keeps the easy_promo flag as easyPromo.
        assertTrue(((app.model2.Promotion) top(stack).getParcelableExtra("promocao")).easyPromo);
    }

    @Test
    public void eventPushOpensTheEventOverTheEventList() throws Exception {
        Notification n = push("tipo", "evento", "evento_id", "1", "evento_nome", "Feira de Artesanato", "message_text", "Começa hoje",
                "mediaUrl", "/imagens/destaques_dinamica_carrossel_placeholder_eventos.png");
        // For events the picture comes from the mediaUrl key instead.
        assertTrue(hasPicture(n));
        List<Intent> stack = AppDriver.tapNotification(n);
        AppDriver.assertStack(stack, DestaquesActivity.class, ListarEventosActivity.class, EventoActivity.class);
        EventoActivity evento = (EventoActivity) AppDriver.open(top(stack));
        assertEquals("Feira de Artesanato", evento.evento.name);
    }

    @Test
    public void standardCouponPushOpensTheCouponOverTheCouponList() throws Exception {
        // cupom_funcionamento "padrao" stacks the coupon over the coupon list; with another value,
        // as the next test shows, it goes straight over home.
        Notification n = push("tipo", "cupom", "cupom_id", "1", "cupom_funcionamento", "padrao", "message_text", "10% na Livraria Ilha");
        assertEquals("10% na Livraria Ilha", n.extras.getString(Notification.EXTRA_TEXT));
        List<Intent> stack = AppDriver.tapNotification(n);
        AppDriver.assertStack(stack, DestaquesActivity.class, ListarCuponsActivity.class, VerCupomActivity.class);
        VerCupomActivity cupom = (VerCupomActivity) AppDriver.open(top(stack));
        assertEquals(1, cupom.cupom.id);
    }

    @Test
    public void otherCouponPushOpensTheCouponOverHome() throws Exception {
        Notification n = push("tipo", "cupom", "cupom_id", "1", "cupom_funcionamento", "fidelidade", "message_text", "Cupom fidelidade");
        AppDriver.assertStack(AppDriver.tapNotification(n), DestaquesActivity.class, VerCupomActivity.class);
    }

    @Test
    public void sitePushInWebviewModeOpensTheSiteInTheApp() throws Exception {
        Notification n = push("tipo", "site", "modo", "webview", "url", "http://localhost:8790/imagens/drawer_shadow.png", "message_text", "Veja");
        List<Intent> stack = AppDriver.tapNotification(n);
        AppDriver.assertStack(stack, DestaquesActivity.class, ExibirSiteActivity.class);
        // The URL reaches the in-app site screen as its "url" extra.
        assertEquals("http://localhost:8790/imagens/drawer_shadow.png", top(stack).getStringExtra("url"));
    }

    @Test
    public void sitePushInBrowserModeOpensHomeWhichHandsTheUrlToTheBrowser() throws Exception {
        Notification n = push("tipo", "site", "modo", "browser", "url", "https://exemplo.com.br/natal", "message_text", "Veja");
        List<Intent> stack = AppDriver.tapNotification(n);
        AppDriver.assertStack(stack, DestaquesActivity.class);
        // Opening home is what hands the URL on: the first outside intent carries it as its data.
        Activity home = AppDriver.open(top(stack));
        AppDriver.runUntil(home, a -> !AppDriver.OUTSIDE.isEmpty(), 5000);
        assertEquals(Uri.parse("https://exemplo.com.br/natal"), AppDriver.OUTSIDE.get(0).getData());
    }

    @Test
    public void unknownSiteModeShowsNothing() throws Exception {
        // A mode other than webview or browser posts no notification.
        assertNull(push("tipo", "site", "modo", "popup", "url", "https://exemplo.com.br", "message_text", "Veja"));
    }

    @Test
    public void mandatoryVersionPushSendsToTheStoreInsteadOfTheItem() throws Exception {
        Notification n = push("versao_obrigatoria", "{\"versao\":\"2.0.0\",\"texto\":\"Atualize o app\",\"url\":\"market://details?id=x\"}",
                "tipo", "loja", "loja_id", "2", "loja_nome", "Café do Porto", "loja_alimentacao", "true", "loja_area", "Alimentação",
                "message_text", "Café do Porto");
        // The text comes from the texto field of the versao_obrigatoria JSON, replacing
        // message_text.
        assertEquals("Atualize o app", n.extras.getString(Notification.EXTRA_TEXT));
        List<Intent> stack = AppDriver.tapNotification(n);
        // The stack starts at the splash screen and ends with an intent whose data is the JSON's
        // url, not the store.
        assertEquals(SplashActivity.class.getName(), stack.get(0).getComponent().getClassName());
        assertEquals(Uri.parse("market://details?id=x"), top(stack).getData());
        // Only this one notification is posted.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void currentVersionPushStillShowsItsItem() throws Exception {
        Notification n = push("versao_obrigatoria", "{\"versao\":\"1.0.0\",\"texto\":\"Atualize\",\"url\":\"market://details?id=x\"}",
                "tipo", "evento", "evento_id", "1", "evento_nome", "Feira de Artesanato", "message_text", "Começa hoje");
        // With versao 1.0.0 the push acts as if it had no versao_obrigatoria and opens the event
        // over its list.
        AppDriver.assertStack(AppDriver.tapNotification(n), DestaquesActivity.class, ListarEventosActivity.class, EventoActivity.class);
    }

    @Test
    public void partnerPushShowsItsTextAndOpensHome() throws Exception {
        // A push with parceiro and no tipo still posts its message_text.
        Notification n = push("parceiro", "com.ixvalio.antecipado", "message_text", "Seu cadastro antecipado foi aprovado");
        assertEquals("Seu cadastro antecipado foi aprovado", n.extras.getString(Notification.EXTRA_TEXT));
        List<Intent> stack = AppDriver.tapNotification(n);
        AppDriver.assertStack(stack, DestaquesActivity.class);
        // The home intent marks that it came from a push by setting veioDePush to true.
        assertTrue(stack.get(0).getBooleanExtra("veioDePush", false));
        assertNotNull(AppDriver.open(stack.get(0)));
    }

    /** The code reads loja_id unchecked: a store push without it stops the handler before any notification. */
    @Test
    public void storePushWithoutItsIdPostsNothing() {
        assertThrows(NullPointerException.class, () -> push("tipo", "loja", "loja_nome", "Café do Porto", "message_text", "x"));
        // No notification is posted once the exception is thrown.
        assertEquals(0, shadowOf(manager).size());
    }
}
