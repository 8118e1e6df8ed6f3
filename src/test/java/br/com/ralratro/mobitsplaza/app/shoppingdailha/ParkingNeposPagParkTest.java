package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import app.payment.PaymentHandler;

import br.com.ralratro.frameworkestacionamento.ExibirSiteNeposActivity;
import br.com.ralratro.frameworkestacionamento.ExtratoNeposActivity;
import br.com.ralratro.frameworkestacionamento.PagarTicketNeposActivity;
import br.com.ralratro.frameworkestacionamento.ReciboNeposActivity;
import br.com.ralratro.mobitsplaza.MinhaContaActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The framework's NEPOS PagPark screens as the app reaches them with NEPOS PagPark as its payment provider (the
 * manifest's PAGAMENTO_DISPONIVEL set as that flavour sets it): home "Estacionamento", the login gate, the bridge
 * (PaymentHandler → Integrador.abrirNepos), the stay, the card registration page, the order and its receipt, and the
 * statement from "my account" (Integrador.abrirExtratoNepos), against the NEPOS PagPark stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingNeposPagParkTest {

    @AfterClass
    public static void stopServer() {
        // Runs once after the last test, so every test in the class shares one server and its
        // accumulated data.
        AppDriver.stopServer();
    }

    /** Home → "Estacionamento" → login → the framework's NEPOS ticket screen. */
    static Activity ticketScreen() throws Exception {
        // The payment choice has to be set before the ticket screen is reached, so the shared WPS
        // navigation lands on the NEPOS screen instead.
        ParkingLinkcTest.paymentChoice(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.pagamento_nepos_pagpark));
        return ParkingWpsTest.ticketScreen();
    }

    /**
     * Types the ticket into the lookup field and waits up to 10000 ms for the NEPOS payment screen
     * that shows the stay.
     */
    static Activity stay(Activity a, String ticket) throws Exception {
        AppDriver.type(a, R.id.estacionamento_numero_ticket, ticket);
        AppDriver.click(a, "Consultar ticket");
        return AppDriver.runUntil(a, x -> x instanceof PagarTicketNeposActivity, 10000);
    }

    /** An HTTP exchange as the WebView makes it: the page's body. */
    static String fetch(String url, String form) throws Exception {
        // A request with a form becomes a POST because output is enabled; with a null form it
        // stays a plain GET.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // A status of 400 or more is read from the error stream, because getInputStream throws on
        // those, so the body still reaches the assertion message.
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String first(String pattern, String text) {
        Matcher m = Pattern.compile(pattern).matcher(text);
        // The whole text is the failure message, so a page without the pattern shows what came
        // back; the pattern needs one capture group, whose first match is returned.
        assertTrue(text, m.find());
        return m.group(1);
    }

    @Test
    public void aTicketShowsItsStayAndAnUnknownOneTheCodesMessage() throws Exception {
        Activity a = ticketScreen();
        AppDriver.type(a, R.id.estacionamento_numero_ticket, "990000000001");
        AppDriver.click(a, "Consultar ticket");
        // An unknown ticket keeps the lookup screen and shows the not-found string instead of
        // moving on.
        a = AppDriver.waitForText(a, a.getString(R.string.mb_erro_conexao_ticket_nao_encontrado), 10000);
        assertTrue(ParkingWpsTest.text(a), AppDriver.visibleText(a).contains(a.getString(R.string.mb_erro_conexao_ticket_nao_encontrado)));
        // The message has to be dismissed before the same lookup field can take the next ticket.
        AppDriver.click(a, a.getString(R.string.mb_ok));
        a = stay(a, "770011223344");
        // 2h10 parked: first hour 9,00 + two more hours at 3,00
        String shown = ParkingWpsTest.text(a);
        assertTrue(shown, shown.contains("|770011223344|") && shown.contains("|R$ 15,00|"));
        long entry = AppDriver.server().data().getJSONArray("pagpark_tickets").getJSONObject(0).getLong("entrada");
        assertTrue(shown, shown.contains("|" + new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(new java.util.Date(entry)) + "|"));
        // no card yet: the screen offers to register one
        assertEquals(View.VISIBLE, a.findViewById(R.id.pagamento_wrapper_cadastrar_cartao).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.pagamento_wraper_botoes_formulario).getVisibility());
    }

    @Test
    public void aCardRegisteredOnThePartnersPagePaysTheStayAndTheStatementListsTheReceipt() throws Exception {
        Activity a = stay(ticketScreen(), "770055667788");
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("|R$ 12,00|"));
        AppDriver.click(a, "Cadastrar cartão");
        AppDriver.click(a, a.getString(R.string.mb_continuar));
        a = AppDriver.runUntil(a, x -> x instanceof ExibirSiteNeposActivity, 10000);
        // the WebView's part: the page the framework loaded, its form sent, and the navigation that follows
        WebView web = LoyaltyTest.findWebView(a.getWindow().getDecorView());
        // The framework must load exactly the URL it was started with in its "url" extra.
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertEquals(a.getIntent().getStringExtra("url"), url);
        String action = first("action=\"([^\"]+)\"", fetch(url, null));
        // The form's action may be relative, so it is resolved against the page URL before the
        // card fields are posted.
        String done = fetch(new URL(new URL(url), action).toString(), "numero=4111111111111111&validade=12%2F2030&cvv=123&nome=MARIA+SILVA");
        // Handing the result page's first link to the WebView client stands in for the page
        // navigating, which is what sends control back to the payment screen.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, first("href=\"([^\"]+)\"", done));
        // The visible pay buttons show that the framework now knows a registered card.
        a = AppDriver.runUntil(a, x -> x instanceof PagarTicketNeposActivity && x.findViewById(R.id.pagamento_wraper_botoes_formulario).getVisibility() == View.VISIBLE, 15000);
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("|4111 **** **** 1111 (VISA)|"));
        AppDriver.click(a, "Pagar");
        a = AppDriver.runUntil(a, x -> x instanceof ReciboNeposActivity, 15000);
        String shown = ParkingWpsTest.text(a);
        assertTrue(shown, shown.contains("|770055667788|") && shown.contains("|R$ 12,00|") && shown.contains("|PagPark Shopping da Ilha|"));
        JSONArray orders = AppDriver.server().data().getJSONArray("pagpark_pedidos");
        // Reads the newest order, the last element, with its paid amount as a string with a dot.
        assertEquals("12.00", orders.getJSONObject(orders.length() - 1).getJSONObject("transacao").getString("valorPago"));
        assertTrue(PaymentHandler.instance.isPaymentDone());

        // the statement from "my account" lists the receipt kept on the device, and opens it
        while (!(a instanceof DestaquesActivity)) {
            // The lambda needs an effectively final variable, so each pass copies the current
            // activity, finishes it and waits for whatever comes up next, until home is on top.
            Activity top = a;
            top.finish();
            a = AppDriver.runUntil(top, x -> x != top, 5000);
        }
        AppDriver.openDrawer(a);
        a.findViewById(R.id.entrar_minha_conta_button).performClick();
        a = AppDriver.runUntil(a, x -> x instanceof MinhaContaActivity, 10000);
        AppDriver.click(a, "Extrato");
        a = AppDriver.runUntil(a, x -> x instanceof ExtratoNeposActivity && x.findViewById(android.R.id.list) != null, 10000);
        // Matching only the prefix leaves the decimal separator free to follow the locale.
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).stream().anyMatch(t -> t.startsWith("R$ 12")));
        StoresTest.clickRow(a, "R$ 12");
        a = AppDriver.runUntil(a, x -> x instanceof ReciboNeposActivity, 10000);
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("|770055667788|"));
    }
}
