/*
 * Exercises the parking framework's Linkc flow end to end under Robolectric. ticketScreen resets
 * the process, builds an MBGaragemLinkc from the app's string resources and starts the framework
 * as a host app would. It returns the ticket screen once its number field exists, and hands the
 * garage back through a one-element array because the return value is taken by the activity. Each
 * test then types a ticket, pays by card, and checks the receipt screens and the payments in the
 * server's data. Callback errors go into a list that the tests require to be empty.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import br.com.ralratro.frameworkestacionamento.Callback;
import br.com.ralratro.frameworkestacionamento.EstacionamentoLinkcActivity;
import br.com.ralratro.frameworkestacionamento.ExibirSiteActivity;
import br.com.ralratro.frameworkestacionamento.ExtratoLinkcActivity;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemLinkc;
import br.com.ralratro.frameworkestacionamento.PagarTicketLinkcActivity;
import br.com.ralratro.frameworkestacionamento.ReciboLinkcActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The framework's Linkc screens, which the app never opens: started as a host app starts them
 * (MBFrameworkEstacionamento.iniciarLinkcComGaragem with its MBGaragemLinkc), against the Linkc stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingFrameworkLinkcTest {

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    /** A host app's start: iniciarLinkcComGaragem with its MBGaragemLinkc, up to the framework's ticket screen. */
    static Activity ticketScreen(MBGaragemLinkc[] garageOut, List<Exception> errors) throws Exception {
        // freshProcess runs before home so each call starts the framework from the same reset
        // state.
        new ParkingWpsTest().freshProcess();
        Activity a = ParkingWpsTest.home();
        MBGaragemLinkc garage = new MBGaragemLinkc(a.getString(R.string.base_url_linkc), a.getString(R.string.linkc_api_usuario),
                a.getString(R.string.linkc_api_senha), a.getString(R.string.id_parkmonit), "Shopping da Ilha");
        garageOut[0] = garage;
        // The same tag string is passed again when the statement is started directly. onSuccess
        // does nothing, and onError only records the exception for the caller's assertions.
        MBFrameworkEstacionamento.getInstance(a).iniciarLinkcComGaragem(garage, "5b1f0c2e-8a44-4a5e-9d0b-3c7a2f1e6d90", new Callback() {
            public void onSuccess() {
            }

            public void onError(Exception e) {
                errors.add(e);
            }
        });
        // Waiting for the ticket field as well as the class makes sure the layout holding it is in
        // place before callers type into it.
        return AppDriver.runUntil(a, x -> x instanceof EstacionamentoLinkcActivity && x.findViewById(R.id.estacionamento_numero_ticket) != null, 10000);
    }

    @Test
    public void ticketCardPaymentReceiptAndStatementInTheFramework() throws Exception {
        List<Exception> errors = new ArrayList<>();
        MBGaragemLinkc[] garages = new MBGaragemLinkc[1];
        Activity a = ticketScreen(garages, errors);
        MBGaragemLinkc garage = garages[0];
        // No error may have reached the callback by the time the ticket screen shows.
        assertEquals(List.of(), errors);
        AppDriver.type(a, R.id.estacionamento_numero_ticket, "20240002");
        AppDriver.click(a, "Consultar ticket");
        a = AppDriver.runUntil(a, x -> x instanceof PagarTicketLinkcActivity, 10000);
        String shown = ParkingWpsTest.text(a);
        // 2h10 parked: first hour 10,00 + two more hours at 5,00
        assertTrue(shown, shown.contains("|20240002|") && shown.contains("R$ 20,00"));
        ParkingWpsTest.typeCard(a, "4111111111111111");
        AppDriver.click(a, "Pagar");
        a = AppDriver.runUntil(a, x -> x instanceof ReciboLinkcActivity, 10000);
        shown = ParkingWpsTest.text(a);
        assertTrue(shown, shown.contains("|20240002|") && shown.contains("|R$ 20,00|"));
        AppDriver.click(a, "Recibo NFS-e QR code");
        a = AppDriver.runUntil(a, x -> x instanceof ExibirSiteActivity, 10000);
        // The NFS-e button opens the framework's web screen with a url extra, which must point at
        // the server's sefaz path carrying an rps query.
        assertTrue(a.getIntent().getStringExtra("url"), a.getIntent().getStringExtra("url").startsWith("http://localhost:8790/sefaz/nfse?rps="));
        // Payments are read from the end of the list, so the last one must be this ticket. A
        // non-empty parkmonit_frameworks shows the flow sent at least one record there.
        JSONArray paid = AppDriver.server().data().getJSONArray("linkc_pagamentos");
        assertEquals("20240002", paid.getJSONObject(paid.length() - 1).getString("ticket"));
        assertTrue(AppDriver.server().data().getJSONArray("parkmonit_frameworks").length() > 0);
        // the ticket screen's menu "Comprovantes": the statement lists the payment and opens its receipt
        while (!(a instanceof EstacionamentoLinkcActivity)) {
            a.finish();
            a = AppDriver.runUntil(a, x -> true, 1000);
        }
        org.robolectric.Shadows.shadowOf(a).clickMenuItem(R.id.menu_bt_comprovantes);
        a = AppDriver.runUntil(a, x -> x instanceof ExtratoLinkcActivity && x.findViewById(android.R.id.list) != null, 10000);
        // Matching on the R$ 20 prefix leaves the decimals' formatting free, and the row is
        // clicked by that same prefix.
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).stream().anyMatch(t -> t.startsWith("R$ 20")));
        StoresTest.clickRow(a, "R$ 20");
        a = AppDriver.runUntil(a, x -> x instanceof ReciboLinkcActivity, 10000);
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("|20240002|"));
        // a host app's start of the statement
        MBFrameworkEstacionamento.getInstance(a).iniciarLinkcParaExibirExtratoComGaragem(garage, "5b1f0c2e-8a44-4a5e-9d0b-3c7a2f1e6d90", new Callback() {
            public void onSuccess() {
            }

            public void onError(Exception e) {
                errors.add(e);
            }
        });
        a = AppDriver.runUntil(a, x -> x instanceof ExtratoLinkcActivity && x.findViewById(android.R.id.list) != null, 10000);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).stream().anyMatch(t -> t.startsWith("R$ 20")));
        assertEquals(List.of(), errors);
    }

    /**
     * Pays one ticket with Guardar cartão on, then a second without typing a card. The second
     * payment must ask for the kept card's security code, refuse an empty one and go through once
     * 123 is typed in the dialog.
     */
    @Test
    public void aKeptCardAsksItsSecurityCodeInTheDialog() throws Exception {
        List<Exception> errors = new ArrayList<>();
        Activity a = ticketScreen(new MBGaragemLinkc[1], errors);
        AppDriver.type(a, R.id.estacionamento_numero_ticket, "20240003");
        AppDriver.click(a, "Consultar ticket");
        a = AppDriver.runUntil(a, x -> x instanceof PagarTicketLinkcActivity, 10000);
        ParkingWpsTest.typeCard(a, "4111111111111111");
        AppDriver.click(a, "Guardar cartão");
        AppDriver.click(a, "Pagar");
        a = AppDriver.runUntil(a, x -> x instanceof ReciboLinkcActivity, 10000);
        while (!(a instanceof EstacionamentoLinkcActivity)) {
            a.finish();
            a = AppDriver.runUntil(a, x -> true, 1000);
        }
        AppDriver.type(a, R.id.estacionamento_numero_ticket, "20240004");
        AppDriver.click(a, "Consultar ticket");
        a = AppDriver.runUntil(a, x -> x instanceof PagarTicketLinkcActivity, 10000);
        AppDriver.click(a, "Pagar");
        a = AppDriver.waitForText(a, a.getString(R.string.mb_codigo_seguranca_titulo), 5000);
        AppDriver.click(a, "OK");
        // The message resource is trimmed so whitespace around its text does not defeat the
        // contains check.
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains(a.getString(R.string.mb_cod_seguranca_vazio).trim()));
        ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.numero_codigo_seguranca)).setText("123");
        AppDriver.click(a, "OK");
        a = AppDriver.runUntil(a, x -> x instanceof ReciboLinkcActivity, 10000);
        JSONArray paid = AppDriver.server().data().getJSONArray("linkc_pagamentos");
        // The last recorded payment must be the second ticket, paid with the kept card.
        assertEquals("20240004", paid.getJSONObject(paid.length() - 1).getString("ticket"));
        assertEquals(List.of(), errors);
    }
}
