/*
 * Drives the app from a ticket's payment screen through the discount list, one promotion and a
 * scanned purchase receipt, and checks that both the fee shown and the payment the test server
 * records drop from R$ 16,00 to R$ 8,00. Before each test it clears the same static state as
 * ParkingWpsTest by borrowing that class's @Before step, and it reuses that class's navigation and
 * text helpers. The server is stopped once, after all tests of the class.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import app.parking.event.ParcelableItem;

import br.com.ralratro.frameworkestacionamento.ComprovantePagamentoEstacionamentoActivity;
import br.com.ralratro.frameworkestacionamento.ListarPromocoesEstacionamentoWPSActivity;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.frameworkestacionamento.PromocaoEstacionamentoWPSActivity;
import br.com.ralratro.mobitsplaza.BarcodeActivity;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The WPS screens ParkingWpsTest leaves out, reached the same way: the discounts of the ticket's payment screen. */
@RunWith(RobolectricTestRunner.class)
public class ParkingWpsExtrasTest {

    /** The QR code printed on the seed's purchase receipt of R$ 129,90. */
    static final String RECEIPT_QR = "https://www.sefaz.example/nfce?p=35261212345678000190650010000123451000012345|2|1";

    @AfterClass
    public static void stopServer() {
        // Runs once after the whole class, not after each test.
        AppDriver.stopServer();
    }

    @Before
    public void freshProcess() throws Exception {
        // A throwaway ParkingWpsTest instance runs that class's reset, so both classes clear the
        // same static singletons before each test.
        new ParkingWpsTest().freshProcess();
    }

    /**
     * True only for a dialog that is showing and is not a ProgressDialog, so a wait on it does not
     * pass while only a spinner is up.
     */
    static boolean dialogShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && !(d instanceof ProgressDialog);
    }

    @Test
    public void aReceiptsQrCodeValidatesThePromotionAndTheFeeDrops() throws Exception {
        Activity a = ParkingWpsTest.payScreen(ParkingWpsTest.ticketScreen(), "100200300400");
        // The undiscounted fee; text wraps each shown string in bars, so the match is on a whole
        // label and not on part of a longer one.
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("|R$ 16,00|"));
        AppDriver.tap(a, a.getString(R.string.mb_actionbar_descontos));
        // The condition waits for both the list screen and the promotion entry, so the tap below
        // finds the entry.
        a = AppDriver.runUntil(a, x -> x instanceof ListarPromocoesEstacionamentoWPSActivity && AppDriver.visibleText(x).contains("Compras a partir de R$ 100,00"), 10000);
        AppDriver.tap(a, "Compras a partir de R$ 100,00");
        a = AppDriver.runUntil(a, x -> x instanceof PromocaoEstacionamentoWPSActivity, 10000);
        AppDriver.click(a, "Enviar cupons");
        a = AppDriver.runUntil(a, x -> x instanceof BarcodeActivity, 10000);
        // the scanner hands back the receipt's QR code
        a.setResult(0, new Intent().putExtra("Barcode", new ParcelableItem(0, RECEIPT_QR, RECEIPT_QR, 0)));
        // Finishing the scanner delivers the result set just above to the promotion screen that
        // started it.
        a.finish();
        // Waits for the promotion screen's dialog before clicking its confirm button; a bare
        // activity check could click too early.
        a = AppDriver.runUntil(a, x -> x instanceof PromocaoEstacionamentoWPSActivity && dialogShown(), 10000);
        AppDriver.click(a, a.getString(R.string.mb_concluir_ativar_desconto));
        a = AppDriver.runUntil(a, x -> x instanceof PagarTicketWPSActivity, 10000);
        // The fee is halved: 16,00 minus the 8,00 discount that the server's record confirms
        // below.
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("|R$ 8,00|"));
        ParkingWpsTest.typeCard(a, "4111111111111111");
        AppDriver.click(a, "Pagar");
        a = AppDriver.runUntil(a, x -> x instanceof ComprovantePagamentoEstacionamentoActivity, 10000);
        JSONArray paid = AppDriver.server().data().getJSONArray("wps_pagamentos");
        // The last entry of the payment list is this test's payment; its paid amount and its
        // discount are each 8,00.
        assertEquals(8.0, paid.getJSONObject(paid.length() - 1).getDouble("valorPago"), 0.001);
        assertEquals(8.0, paid.getJSONObject(paid.length() - 1).getDouble("valorDesconto"), 0.001);
    }
}
