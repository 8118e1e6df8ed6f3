package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import br.com.ralratro.frameworkestacionamento.ComprovantePagamentoEstacionamentoActivity;
import br.com.ralratro.frameworkestacionamento.ListarCuponsEstacionamentoWPSActivity;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.mobitsplaza.FrameworkEstacionamentoFragmentActivity;
import br.com.ralratro.mobitsplaza.ListarMeusCuponsActivity;

import java.util.List;

import mallapi.MallApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A parking voucher from "my vouchers": the framework's WPS payment opens with it applied, the mall API reserves it
 * for the ticket before the card is charged and redeems it after, and the WPS gateway takes its discount off the fee.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingVoucherTest {

    static final String EMAIL = "maria@exemplo.com.br";

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    /** A new process, and the customer holding only the parking voucher ("2 horas de estacionamento", WPS discount 12). */
    @Before
    public void voucherIssued() throws Exception {
        new ParkingWpsTest().freshProcess();
        AppDriver.server().issued.clear();
        AppDriver.server().voucherActions.clear();
        CouponsTest.issue(EMAIL, 114);
    }

    /** Home → log in → my vouchers → the parking voucher → "Abrir estacionamento" → the ticket's payment screen. */
    static Activity payScreenWithVoucher(String ticket) throws Exception {
        Activity a = AppDriver.logIn(AppDriver.home(), EMAIL, "segredo1");
        AppDriver.openDrawer(a);
        ((com.google.android.material.navigation.NavigationView) a.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.menu_meus_cupons, 0);
        a = AppDriver.waitForText(a, "2 horas de estacionamento", 10000);
        ContentTest.tapRow(a, "2 horas de estacionamento");
        a = AppDriver.waitForText(a, "Abrir estacionamento", 10000);
        AppDriver.click(a, "Abrir estacionamento");
        a = AppDriver.runUntil(a, x -> x instanceof FrameworkEstacionamentoFragmentActivity && x.findViewById(R.id.estacionamento_numero_ticket) != null, 10000);
        return ParkingWpsTest.payScreen(a, ticket);
    }

    private static JSONObject voucher() throws Exception {
        return AppDriver.server().issued.get(EMAIL).getJSONObject(0);
    }

    /** What the payment asked of the mall API, in order: "action voucher-id reservation-code". */
    private static List<String> actions() {
        List<String> out = new java.util.ArrayList<>();
        try {
            for (JSONObject x : new java.util.ArrayList<>(AppDriver.server().voucherActions)) out.add(x.getString("acao") + " " + x.getInt("cupom") + " " + x.getString("codigo_reserva"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Test
    public void theVoucherLowersTheFeeAndIsRedeemedAfterThePayment() throws Exception {
        Activity a = payScreenWithVoucher("400300200100");
        // 2h15 parked: R$ 16,00; the voucher's two hours (8,00 + 4,00) off
        a = AppDriver.runUntil(a, x -> ParkingWpsTest.text(x).contains("|R$ 4,00|"), 10000);
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("2 horas de estacionamento"));
        ParkingWpsTest.typeCard(a, "4111111111111111");
        AppDriver.click(a, "Pagar");
        a = AppDriver.runUntil(a, x -> x instanceof ComprovantePagamentoEstacionamentoActivity, 10000);
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("|R$ 4,00|"));
        JSONArray paid = AppDriver.server().data().getJSONArray("wps_pagamentos");
        assertEquals(4.0, paid.getJSONObject(paid.length() - 1).getDouble("valorPago"), 0.001);
        assertEquals(12.0, paid.getJSONObject(paid.length() - 1).getDouble("valorDesconto"), 0.001);
        // reserved for the ticket before the charge, redeemed after it
        a = AppDriver.runUntil(a, x -> actions().size() == 2, 5000);
        int id = voucher().getInt("id");
        assertEquals(List.of("reservar " + id + " 400300200100", "resgatar " + id + " 400300200100"), actions());
        assertEquals("consumido", voucher().getString("status"));
        // back from the receipt and the lookup: the voucher's screen closed itself (result 2), so the list reloads it as used
        a.onBackPressed();
        a = AppDriver.runUntil(a, x -> x instanceof FrameworkEstacionamentoFragmentActivity, 5000);
        a.onBackPressed();
        a = AppDriver.runUntil(a, x -> x instanceof ListarMeusCuponsActivity && AppDriver.visibleText(x).stream().anyMatch(t -> t.startsWith("Utilizado em ")), 5000);
        assertTrue(a + " " + AppDriver.visibleText(a), a instanceof ListarMeusCuponsActivity && AppDriver.visibleText(a).stream().anyMatch(t -> t.startsWith("Utilizado em ")));
    }

    @Test
    public void theFrameworkOffersTheVoucherItsDiscountAppliesAndIsRemoved() throws Exception {
        // home "Estacionamento": the payment screen offers the customer's parking vouchers (cuponsDisponiveis)
        Activity a = ParkingWpsTest.payScreen(ParkingWpsTest.ticketScreen(), "100200300400");
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("|R$ 16,00|"));
        AppDriver.click(a, "Adicionar cupom");
        a = AppDriver.runUntil(a, x -> x instanceof ListarCuponsEstacionamentoWPSActivity && AppDriver.visibleText(x).contains("2 horas de estacionamento"), 10000);
        ContentTest.tapRow(a, "2 horas de estacionamento");
        a = AppDriver.runUntil(a, x -> x instanceof br.com.ralratro.frameworkestacionamento.VerCupomActivity, 10000);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("Duas horas grátis no estacionamento."));
        AppDriver.click(a, "Adicionar cupom");
        a = AppDriver.runUntil(a, x -> x instanceof PagarTicketWPSActivity && ParkingWpsTest.text(x).contains("|R$ 4,00|"), 10000);
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("2 horas de estacionamento"));
        // removed again: the ticket is looked up without it and the full fee shows
        AppDriver.click(a, "Remover cupom");
        a = AppDriver.runUntil(a, x -> !ParkingWpsTest.text(x).contains("2 horas de estacionamento"), 10000);
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("|R$ 16,00|") && !ParkingWpsTest.text(a).contains("R$ 4,00") && !ParkingWpsTest.text(a).contains("Remover cupom"));
    }

    @Test
    public void aRefusedCardCancelsTheVouchersReservation() throws Exception {
        Activity a = payScreenWithVoucher("100200300400");
        ParkingWpsTest.typeCard(a, "5555666677778884");
        AppDriver.click(a, "Pagar");
        a = AppDriver.waitForText(a, "Pagamento não autorizado pela operadora do cartão", 10000);
        a = AppDriver.runUntil(a, x -> actions().size() == 2, 5000);
        int id = voucher().getInt("id");
        assertEquals(List.of("reservar " + id + " 100200300400", "cancelar_reserva " + id + " 100200300400"), actions());
        assertEquals("emitido", voucher().getString("status"));
        assertTrue(voucher().toString(), !voucher().has("codigo_reserva"));
    }

    @Test
    public void aVoucherReservedForAnotherTicketIsRefused() throws Exception {
        // the customer's other phone is paying ticket 500600700800 with it
        voucher().put("codigo_reserva", "500600700800");
        int payments = AppDriver.server().data().getJSONArray("wps_pagamentos").length();
        Activity a = payScreenWithVoucher("100200300400");
        ParkingWpsTest.typeCard(a, "4111111111111111");
        AppDriver.click(a, "Pagar");
        a = AppDriver.waitForText(a, "Este cupom está reservado para o ticket 500600700800.", 10000);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("Este cupom está reservado para o ticket 500600700800."));
        assertEquals(payments, AppDriver.server().data().getJSONArray("wps_pagamentos").length());
        assertEquals("500600700800", voucher().getString("codigo_reserva"));
        assertEquals(List.of(), actions());
    }
}
