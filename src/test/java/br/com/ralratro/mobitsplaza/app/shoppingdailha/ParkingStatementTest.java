/*
 * Covers two WPS parking paths through the framework, each starting from a fresh process. The
 * first logs in, goes from "my account" to the WPS statement and opens a payment's receipt and
 * then its tax-receipt page. The second leaves a Pix charge unpaid and walks back to home. It then
 * checks that "Estacionamento" resumes the same charge without creating a new one, and that the
 * charge, once marked paid on the server, leads to the receipt and clears the pending state.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import app.payment.ParkingFramework;
import app.payment.PaymentHandler;

import br.com.ralratro.frameworkestacionamento.ExibirSiteActivity;
import br.com.ralratro.frameworkestacionamento.ExtratoWPSActivity;
import br.com.ralratro.frameworkestacionamento.PagarTicketPixWPSActivity;
import br.com.ralratro.frameworkestacionamento.ReciboWPSActivity;
import br.com.ralratro.mobitsplaza.FrameworkEstacionamentoFragmentActivity;
import br.com.ralratro.mobitsplaza.MinhaContaActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parking statement from "my account": the framework's WPS statement, a receipt, and its NFC-e page. */
@RunWith(RobolectricTestRunner.class)
public class ParkingStatementTest {

    @AfterClass
    public static void stopServer() {
        // Stops the shared server after the class's last test.
        AppDriver.stopServer();
    }

    @Test
    public void myAccountStatementShowsThePaymentsAndTheirReceipt() throws Exception {
        new ParkingWpsTest().freshProcess();
        Activity a = ParkingWpsTest.home();
        a = AppDriver.logIn(a, "maria@exemplo.com.br", "segredo1");
        AppDriver.openDrawer(a);
        a.findViewById(R.id.entrar_minha_conta_button).performClick();
        a = AppDriver.runUntil(a, x -> x instanceof MinhaContaActivity, 10000);
        AppDriver.click(a, "Extrato");
        // The wait also requires list rows, since the activity and its empty list exist before the
        // payments load.
        a = AppDriver.runUntil(a, x -> x instanceof ExtratoWPSActivity && x.findViewById(android.R.id.list) != null
                && ((ListView) x.findViewById(android.R.id.list)).getChildCount() > 0, 15000);
        // An exact class match, so a subclass of the WPS statement would fail here.
        assertEquals(ExtratoWPSActivity.class, a.getClass());
        // the amount as the device's locale writes it: R$ 12,00 or R$ 12.00
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).stream().anyMatch(t -> t.startsWith("R$ 12")));
        StoresTest.clickRow(a, "R$ 12");
        a = AppDriver.runUntil(a, x -> x instanceof ReciboWPSActivity, 10000);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).containsAll(java.util.List.of("300300300300", "7F3A21")));
        AppDriver.click(a, "Recibo NFS-e QR code");
        a = AppDriver.runUntil(a, x -> x instanceof ExibirSiteActivity, 10000);
        // The QR code link must start the site screen with the tax receipt's key in its URL.
        assertEquals("http://localhost:8790/sefaz/nfce?chave=7F3A21", a.getIntent().getStringExtra("url"));
    }

    @Test
    public void aPixLeftUnpaidShowsAgainFromEstacionamentoUntilItIsPaid() throws Exception {
        new ParkingWpsTest().freshProcess();
        Activity a = ParkingWpsTest.payScreen(ParkingWpsTest.ticketScreen(), "220330440550");
        AppDriver.click(a, "Pagar com Pix");
        a = AppDriver.runUntil(a, x -> x instanceof PagarTicketPixWPSActivity && AppDriver.visibleText(x).contains("220330440550"), 10000);
        // The Pix code is kept so the resumed screen can be recognised later as the same charge.
        String code = ((TextView) a.findViewById(R.id.pagamento_codigo_pix)).getText().toString();
        // The charge count before leaving proves later that resuming made no new charge.
        int charges = AppDriver.server().data().getJSONArray("wps_pagamentos").length();
        // the user leaves unpaid: back, "Sim" (leave the unconfirmed payment), back from the ticket, back from the lookup
        a.onBackPressed();
        AppDriver.click(a, a.getString(R.string.mb_sim));
        // The first pass only waits, since confirming the dialog already closes the Pix screen;
        // the next two passes press back on the ticket and on the lookup.
        for (int i = 0; i < 3; i++) {
            Activity left = a;
            if (i > 0) left.onBackPressed();
            a = AppDriver.runUntil(left, x -> x != left, 10000);
        }
        assertEquals(DestaquesActivity.class, a.getClass());
        AppDriver.click(a, "Estacionamento");
        a = AppDriver.runUntil(a, x -> x instanceof FrameworkEstacionamentoFragmentActivity && AppDriver.visibleText(x).contains(code), 10000);
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("|220330440550|") && ParkingWpsTest.text(a).contains("|R$ 16,00|"));
        // An unchanged count means the pending charge was reused rather than created again.
        assertEquals(charges, AppDriver.server().data().getJSONArray("wps_pagamentos").length());
        // the payer's bank pays it; the screen's polls see it paid
        ParkingWpsPaymentsTest.payment("qrcodePix", code).put("status", "PAID");
        a = AppDriver.runUntil(a, x -> x instanceof ReciboWPSActivity, 15000);
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("|220330440550|") && ParkingWpsTest.text(a).contains("|R$ 16.00|"));
        // the app's listener dropped the pending transaction: the next start opens the ticket lookup
        ParkingFramework app = (ParkingFramework) PaymentHandler.instance;
        // Reloads the saved transaction, so the check reads what the next start would see rather
        // than in-memory state.
        app.loadSavedTransaction();
        assertTrue(app.isPaymentDone() && !app.pixPending);
    }
}
