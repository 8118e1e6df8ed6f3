/*
 * Covers three more ways the framework's ticket flow can end: a ticket found by a car plate (and a
 * plate with no ticket), a Pix charge that completes once the server's record is marked paid, and
 * a tiny remainder after a discount, paid as exempt. Navigation, text matching and the per-test
 * reset all come from ParkingWpsTest. The assertions read the server's payment and ticket records
 * through the two lookup helpers, payment and ticket. The server is stopped once after the class.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.frameworkestacionamento.Callback;
import br.com.ralratro.frameworkestacionamento.ComprovantePagamentoEstacionamentoActivity;
import br.com.ralratro.frameworkestacionamento.ListarPromocoesEstacionamentoWPSActivity;
import br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento;
import br.com.ralratro.frameworkestacionamento.PagarTicketPixWPSActivity;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.frameworkestacionamento.PromocaoEstacionamentoWPSActivity;
import br.com.ralratro.frameworkestacionamento.ReciboWPSActivity;
import br.com.ralratro.frameworkestacionamento.modelo.EstacionamentoPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The WPS lookup by plate, the Pix payment and the exempt payment, reached as ParkingWpsTest reaches the ticket
 * screen (home "Estacionamento" → login → the framework's WPS ticket screen), against the WPS gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingWpsPaymentsTest {

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    @Before
    public void freshProcess() throws Exception {
        new ParkingWpsTest().freshProcess();
    }

    /** The stand-in's record of the payment with the field's value, or null. */
    static JSONObject payment(String key, String value) throws Exception {
        // Assumes the server data always has this list; getJSONArray throws if it is missing.
        JSONArray all = AppDriver.server().data().getJSONArray("wps_pagamentos");
        // Walks from the newest record backwards, so when several payments share the value the
        // latest one is returned; optString gives an empty string for a missing key, so such
        // records match only an empty value.
        for (int i = all.length() - 1; i >= 0; i--) if (all.getJSONObject(i).optString(key).equals(value)) return all.getJSONObject(i);
        return null;
    }

    /**
     * Returns the first ticket with this number, or null; getString throws on a record that lacks
     * numeroTicket.
     */
    static JSONObject ticket(String number) throws Exception {
        JSONArray all = AppDriver.server().data().getJSONArray("wps_tickets");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("numeroTicket").equals(number)) return all.getJSONObject(i);
        return null;
    }

    /**
     * The app hands the framework no plate; a host app that knows the driver's plate starts the same WPS screen with it,
     * in the app's container and with the garage, client and payment methods the app's start stored.
     */
    static void startWithPlate(Activity a, String plate, List<Exception> errors) {
        // Reads the garage and client code from the framework instance that the app's own start
        // set up, so this must run after ticketScreen.
        MBFrameworkEstacionamento framework = MBFrameworkEstacionamento.getInstance(a);
        // Errors reported to the callback are gathered in the caller's list rather than thrown
        // here, so the test can assert afterwards that there were none.
        framework.iniciarFragmentWps(framework.getMBGaragemWPS(), framework.getCodigoCliente(), false, plate, new Callback() {
            public void onSuccess() {
            }

            public void onError(Exception e) {
                errors.add(e);
            }
        }, ((FragmentActivity) a).getSupportFragmentManager(), R.id.framework_estacionamento_fragment_container, EstacionamentoPreferences.getMeiosPagamento(a));
    }

    @Test
    public void aPlateIsLookedUpAndAnUnknownPlateShowsTheMessage() throws Exception {
        Activity start = ParkingWpsTest.ticketScreen();
        List<Exception> errors = new ArrayList<>();
        startWithPlate(start, "QWE2R34", errors);
        // A known plate leads straight to the payment screen.
        Activity a = AppDriver.runUntil(start, x -> x instanceof PagarTicketWPSActivity, 10000);
        // Comparing with an empty list prints any framework error in the failure message.
        assertEquals(List.of(), errors);
        String shown = ParkingWpsTest.text(a);
        // 1h20 parked: first hour 8,00 + one more hour at 4,00
        assertTrue(shown, shown.contains("|110220330440|") && shown.contains("|R$ 12,00|") && shown.contains("|Consulta pela placa QWE2R34|"));
        // The entry time shown must equal the server's stored dataDeEntrada once it is formatted
        // the way the app formats dates.
        long entry = ticket("110220330440").getLong("dataDeEntrada");
        assertTrue(shown, shown.contains("|" + app.util.DateFormatter.format(new java.util.Date(entry)) + "|"));
        // Returns to the starting screen so that the second plate start uses the same activity and
        // container.
        a.finish();
        a = AppDriver.runUntil(a, x -> x == start, 10000);
        startWithPlate(a, "ZZZ9Z99", errors);
        // An unknown plate shows the not-found message instead of opening the payment screen.
        a = AppDriver.waitForText(a, "Placa não encontrada", 10000);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("Não encontramos um ticket para a placa ZZZ9Z99."));
    }

    @Test
    public void pixShowsTheCodeAndTheReceiptOnceThePayersBankPaysIt() throws Exception {
        Activity a = ParkingWpsTest.payScreen(ParkingWpsTest.ticketScreen(), "220330440550");
        // 2h30 parked: first hour 8,00 + two more hours at 4,00
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("|R$ 16,00|"));
        AppDriver.click(a, "Pagar com Pix");
        // Waits until the Pix screen shows the ticket number, not just until it opens.
        a = AppDriver.runUntil(a, x -> x instanceof PagarTicketPixWPSActivity && AppDriver.visibleText(x).contains("220330440550"), 10000);
        String code = ((android.widget.TextView) a.findViewById(R.id.pagamento_codigo_pix)).getText().toString();
        // Only the code's fixed start and the presence of 16.00, the fee above, are checked.
        assertTrue(code, code.startsWith("000201") && code.contains("540516.00"));
        AppDriver.click(a, "Copiar código Pix");
        // Copying the code also puts the screen into its waiting state.
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("Processando pagamento"));
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds exactly the code on screen; the step that marks the payment as paid
        // finds it by that copied text.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // polls go on while the charge waits for the payer
        a = AppDriver.runUntil(a, x -> false, 6000);
        // Still on the Pix screen after the 6-second run, so polling alone does not end the wait
        // while the charge is unpaid.
        assertEquals(PagarTicketPixWPSActivity.class, a.getClass());
        // the payer's bank pays the copied code
        payment("qrcodePix", clipboard.getPrimaryClip().getItemAt(0).getText().toString()).put("status", "PAID");
        // The next poll sees PAID and opens the receipt.
        a = AppDriver.runUntil(a, x -> x instanceof ReciboWPSActivity, 10000);
        String shown = ParkingWpsTest.text(a);
        // The receipt writes the amount with a dot, 16.00, whereas the payment screen writes
        // 16,00.
        assertTrue(shown, shown.contains("|220330440550|") && shown.contains("|R$ 16.00|") && shown.contains("|Saída permitida até "));
        // Once the receipt is shown, the record has moved on from PAID, and the ticket's paid fee
        // is stored in cents: 16,00 becomes 1600.
        assertEquals("PAID_AND_SYNC", payment("qrcodePix", code).getString("status"));
        assertEquals(1600, ticket("220330440550").getInt("tarifaPaga"));
    }

    @Test
    public void aSmallRemainderAfterAPromotionIsPaidExempt() throws Exception {
        Activity a = ParkingWpsTest.ticketScreen();
        // the host app's rule: a remainder under R$ 1,00 after a promotion is not charged
        MBFrameworkEstacionamento.getInstance(a).setValorMinimoPagamentoComPromoWPS(100);
        // a card paid and kept first: the payment screen checks the card form unless a card is kept
        a = ParkingWpsTest.payScreen(a, "440550660770");
        // A full card payment first, so that the second ticket below is paid with a kept card.
        ParkingWpsTest.typeCard(a, "4111111111111111");
        AppDriver.click(a, "Guardar cartão");
        AppDriver.click(a, "Pagar");
        a = AppDriver.runUntil(a, x -> x instanceof ComprovantePagamentoEstacionamentoActivity, 10000);
        a.finish();
        // Waits for the ticket field to return before the second ticket, whose fee is 8,00.
        a = ParkingWpsTest.payScreen(AppDriver.runUntil(a, x -> x.findViewById(R.id.estacionamento_numero_ticket) != null, 10000), "330440550660");
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("|R$ 8,00|"));
        AppDriver.tap(a, a.getString(R.string.mb_actionbar_descontos));
        a = AppDriver.runUntil(a, x -> x instanceof ListarPromocoesEstacionamentoWPSActivity && AppDriver.visibleText(x).contains("Sessão de cinema: R$ 7,50 de desconto"), 10000);
        AppDriver.tap(a, "Sessão de cinema: R$ 7,50 de desconto");
        a = AppDriver.runUntil(a, x -> x instanceof PromocaoEstacionamentoWPSActivity, 10000);
        AppDriver.click(a, "Utilizar desconto");
        // 8,00 minus the 7,50 discount leaves 0,50, which is under the minimum of 100 set above.
        a = AppDriver.runUntil(a, x -> x instanceof PagarTicketWPSActivity && ParkingWpsTest.text(x).contains("|R$ 0,50|"), 10000);
        // No security-code dialog is answered here, unlike a kept-card payment in ParkingWpsTest.
        AppDriver.click(a, "Pagar");
        a = AppDriver.runUntil(a, x -> x instanceof ComprovantePagamentoEstacionamentoActivity, 10000);
        String shown = ParkingWpsTest.text(a);
        // The receipt shows a billed line and an exit deadline in place of the usual card receipt.
        assertTrue(shown, shown.contains("|330440550660|") && shown.contains("|Pagamento faturado em ") && shown.contains("|Saída permitida até "));
        JSONObject paid = payment("numeroTicket", "330440550660");
        // The server records the exempt payment method and the full 7,50 discount.
        assertEquals("isento valor pequeno", paid.getString("formaPagamento"));
        assertEquals(7.5, paid.getDouble("valorDesconto"), 0.001);
    }
}
