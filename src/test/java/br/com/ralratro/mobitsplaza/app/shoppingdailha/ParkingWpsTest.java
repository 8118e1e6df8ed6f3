/*
 * End-to-end tests of parking payment through the framework's screens as the app opens them, along
 * with the static helpers the other parking test classes reuse: the per-test reset, the path from
 * home to the ticket screen, the ticket lookup, card entry and a bar-joined copy of the screen's
 * text. Each test walks the UI through AppDriver and then checks both what is shown and what the
 * test server recorded, such as the last payment, the garage check and the screen metrics. The
 * reset has to run before each test because the payment handler and the framework instance are
 * static singletons that would otherwise carry over from one test to the next.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.payment.PaymentHandler;

import br.com.ralratro.frameworkestacionamento.ComprovantePagamentoEstacionamentoActivity;
import br.com.ralratro.frameworkestacionamento.PagarTicketWPSActivity;
import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.FrameworkEstacionamentoFragmentActivity;
import br.com.ralratro.mobitsplaza.InstrucoesContaActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Parking through the framework's WPS screens as the app reaches them: home "Estacionamento", the login gate, the
 * bridge (PaymentHandler → Integrador.abrirWps), the ticket lookup, the card payment and the receipt, against the
 * WPS gateway and Parkmonit stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingWpsTest {

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    /** What a new app process starts without: the payment provider and the framework's instance chosen before. */
    @Before
    public void freshProcess() throws Exception {
        // Clearing the static handler makes the next start choose a payment provider again, which
        // the NEPOS test relies on.
        PaymentHandler.instance = null;
        // The framework keeps its singleton in a private static field named instance; reflection
        // sets it to null so that the previous test's instance is dropped.
        java.lang.reflect.Field framework = br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento.class.getDeclaredField("instance");
        framework.setAccessible(true);
        framework.set(null, null);
    }

    /** The start to home: the launcher, then the first-access introduction passed with "Mais tarde". */
    static Activity home() throws Exception {
        return AppDriver.home();
    }

    /** Home → "Estacionamento" → the login gate → login → the framework's ticket screen. */
    static Activity ticketScreen() throws Exception {
        Activity a = home();
        AppDriver.click(a, "Estacionamento");
        // Parking sits behind the login gate, so the tap first lands on the account screen.
        a = AppDriver.runUntil(a, x -> x instanceof CadastrarContaActivity, 10000);
        a = AppDriver.logIn(a, "maria@exemplo.com.br", "segredo1");
        // Also requires the ticket field, because the activity can open without it, as the
        // blocked-garage test shows.
        return AppDriver.runUntil(a, x -> x instanceof FrameworkEstacionamentoFragmentActivity && x.findViewById(R.id.estacionamento_numero_ticket) != null, 10000);
    }

    /** The shown texts, each between bars, with the currency's no-break space as a plain one. */
    static String text(Activity a) {
        // For shown texts 100200300400 and R$ 16,00 this gives |100200300400|R$ 16,00|, so a
        // search for |R$ 16,00| matches a whole label only.
        return "|" + String.join("|", AppDriver.visibleText(a)).replace('\u00a0', ' ') + "|";
    }

    static Activity payScreen(Activity a, String ticket) throws Exception {
        // The tests use 12-digit numbers; the shorter 12345 gets the incorrect-number message
        // instead.
        AppDriver.type(a, R.id.estacionamento_numero_ticket, ticket);
        AppDriver.click(a, "Consultar ticket");
        // Returns once the payment screen opens.
        return AppDriver.runUntil(a, x -> x instanceof PagarTicketWPSActivity, 10000);
    }

    static void typeCard(Activity a, String number) {
        AppDriver.type(a, R.id.pagamento_numero_cartao, number);
        // The expiry, code and name are fixed, so only the card number differs between calls.
        AppDriver.type(a, R.id.pagamento_validade_cartao, "12/2030");
        AppDriver.type(a, R.id.pagamento_codigo_cartao, "123");
        AppDriver.type(a, R.id.pagamento_nome_cartao, "MARIA SILVA");
    }

    @Test
    public void ticketPaidByCardEndsInTheReceipt() throws Exception {
        Activity a = payScreen(ticketScreen(), "100200300400");
        // 2h15 parked: first hour 8,00 + two more hours at 4,00
        assertTrue(text(a), text(a).contains("|100200300400|") && text(a).contains("|R$ 16,00|") && text(a).contains("|Placa associada: ABC1D23|"));
        typeCard(a, "4111111111111111");
        AppDriver.click(a, "Pagar");
        a = AppDriver.runUntil(a, x -> x instanceof ComprovantePagamentoEstacionamentoActivity, 10000);
        assertEquals(ComprovantePagamentoEstacionamentoActivity.class, a.getClass());
        assertTrue(text(a), text(a).contains("|100200300400|") && text(a).contains("|R$ 16,00|"));
        JSONArray paid = AppDriver.server().data().getJSONArray("wps_pagamentos");
        // The newest record is this test's payment.
        assertEquals("100200300400", paid.getJSONObject(paid.length() - 1).getString("numeroTicket"));
        assertEquals(16.0, paid.getJSONObject(paid.length() - 1).getDouble("valorPago"), 0.001);
        // the framework's listener reached the app
        assertTrue(PaymentHandler.instance.isPaymentDone());
        // the garage was checked and the screens sent their metrics
        assertEquals("101", AppDriver.server().data().getJSONArray("parkmonit_frameworks").getJSONObject(0).getString("garagem"));
        // Both metric names must appear somewhere in the recorded list; their order and count are
        // not checked.
        String metrics = AppDriver.server().data().getJSONArray("parkmonit_metricas").toString();
        assertTrue(metrics, metrics.contains("consulta_ticket") && metrics.contains("pagamento_ticket"));
    }

    @Test
    public void wrongTicketsAndARefusedCardShowTheMessages() throws Exception {
        Activity a = ticketScreen();
        AppDriver.type(a, R.id.estacionamento_numero_ticket, "12345");
        AppDriver.click(a, "Consultar ticket");
        // Checked without any wait, so the incorrect-number message appears as a direct result of
        // the tap.
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains(a.getString(R.string.mb_numero_ticket_incorreto_wps)));
        AppDriver.type(a, R.id.estacionamento_numero_ticket, "999999999999");
        AppDriver.click(a, "Consultar ticket");
        // A well-formed but unknown number waits for the not-found reply.
        a = AppDriver.waitForText(a, "não encontrado", 10000);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("Ticket 999999999999 não encontrado nesta garagem"));
        // Counts the payments before the refused card, to show below that none was added.
        int payments = AppDriver.server().data().getJSONArray("wps_pagamentos").length();
        a = payScreen(a, "500600700800");
        typeCard(a, "5555666677778884");
        AppDriver.click(a, "Pagar");
        a = AppDriver.waitForText(a, "não autorizado", 10000);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("Pagamento não autorizado pela operadora do cartão"));
        assertEquals(payments, AppDriver.server().data().getJSONArray("wps_pagamentos").length());
    }

    @Test
    public void aGarageParkmonitBlocksStaysBlockedAndOpensNoScreen() throws Exception {
        // Changes the shared server data for this test only; the finally block empties the list
        // again so that later tests are not blocked.
        AppDriver.server().data().getJSONObject("parkmonit").getJSONArray("garagens_bloqueadas").put("101");
        try {
            // the first start opens the screen; Parkmonit's 403 blocks the garage from the next start on
            Activity a = ticketScreen();
            a.finish();
            // Finishing the parking screen returns to home.
            a = AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 10000);
            a = AppDriver.runUntil(a, x -> true, 1000);
            AppDriver.click(a, "Estacionamento");
            a = AppDriver.waitForText(a, a.getString(R.string.erro_abrir_framework_descricao), 10000);
            // The app's activity still opens, but it shows the error text and no ticket field, so
            // no framework screen was placed.
            assertEquals(FrameworkEstacionamentoFragmentActivity.class, a.getClass());
            assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains(a.getString(R.string.erro_abrir_framework_descricao)));
            assertEquals(null, a.findViewById(R.id.estacionamento_numero_ticket));
        } finally {
            AppDriver.server().data().getJSONObject("parkmonit").put("garagens_bloqueadas", new JSONArray());
        }
    }

    @Test
    public void theNeposPagParkChoiceReachesTheFrameworksNeposTicketScreen() throws Exception {
        // Selects the pagamento_nepos_pagpark option through ParkingLinkcTest's helper before the
        // start, using the resource's integer for it.
        ParkingLinkcTest.paymentChoice(org.robolectric.RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.pagamento_nepos_pagpark));
        Activity a = ticketScreen();
        // Checks the fragment in the container, because ticketScreen waits for the same activity
        // whichever option is chosen.
        androidx.fragment.app.Fragment shown = ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.framework_estacionamento_fragment_container);
        assertEquals(app.parking.ui.NeposTicketFragment.class, shown.getClass());
        assertTrue(PaymentHandler.instance instanceof app.payment.NeposPaymentHandler);
    }

    /** Picks the entry of the dialog's drop-down field as a finger does: the list opened, the entry tapped. */
    static void choose(android.widget.AutoCompleteTextView field, String entry) {
        // The popup has to be showing for performItemClick to fill the field the way a tap does.
        field.showDropDown();
        // AutoCompleteTextView keeps its ListPopupWindow in the private field mPopup, which is
        // read here by reflection.
        android.widget.ListPopupWindow list = org.robolectric.util.ReflectionHelpers.getField(field, "mPopup");
        // Matches on the adapter's items, so the entry must equal a listed string, such as 12 or
        // 30; if nothing matches, no item is clicked.
        for (int i = 0; i < field.getAdapter().getCount(); i++)
            if (entry.equals(field.getAdapter().getItem(i))) list.performItemClick(i);
    }

    @Test
    public void theExpiryChosenInItsDialogFillsTheFieldAndPays() throws Exception {
        Activity a = payScreen(ticketScreen(), "610620630640");
        AppDriver.type(a, R.id.pagamento_numero_cartao, "4111111111111111");
        AppDriver.type(a, R.id.pagamento_codigo_cartao, "123");
        AppDriver.type(a, R.id.pagamento_nome_cartao, "MARIA SILVA");
        // The expiry field opens a picker dialog rather than taking typed text, so typeCard is not
        // used here.
        a.findViewById(R.id.pagamento_validade_cartao).performClick();
        a = AppDriver.waitForText(a, a.getString(R.string.mb_validade), 5000);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        choose(d.findViewById(R.id.validade_cartao_mes), "12");
        // Picking 12 and 30 fills the field with 12/2030, as checked below.
        choose(d.findViewById(R.id.validade_cartao_ano), "30");
        AppDriver.click(a, "OK");
        assertEquals("12/2030", ((android.widget.TextView) a.findViewById(R.id.pagamento_validade_cartao)).getText().toString());
        AppDriver.click(a, "Pagar");
        a = AppDriver.runUntil(a, x -> x instanceof ComprovantePagamentoEstacionamentoActivity, 10000);
        JSONArray paid = AppDriver.server().data().getJSONArray("wps_pagamentos");
        assertEquals("610620630640", paid.getJSONObject(paid.length() - 1).getString("numeroTicket"));
    }

    @Test
    public void aKeptCardAsksForItsSecurityCodeInTheDialog() throws Exception {
        Activity a = payScreen(ticketScreen(), "710720730740");
        typeCard(a, "4111111111111111");
        AppDriver.click(a, "Guardar cartão");
        AppDriver.click(a, "Pagar");
        a = AppDriver.runUntil(a, x -> x instanceof ComprovantePagamentoEstacionamentoActivity, 10000);
        a.finish();
        a = payScreen(AppDriver.runUntil(a, x -> x.findViewById(R.id.estacionamento_numero_ticket) != null, 10000), "810820830840");
        // On the second payment the kept card is shown masked, with only its last four digits.
        assertTrue(text(a), text(a).contains("|XXXX-XXXX-XXXX-1111|"));
        int payments = AppDriver.server().data().getJSONArray("wps_pagamentos").length();
        // With a kept card, Pagar asks for the security code in a dialog.
        AppDriver.click(a, "Pagar");
        a = AppDriver.waitForText(a, a.getString(R.string.mb_codigo_seguranca_titulo), 5000);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.TextView) d.findViewById(R.id.numero_codigo_seguranca)).setText("12");
        // A two-digit code is refused: the message shows and no payment is added.
        AppDriver.click(a, "OK");
        assertTrue(text(a), text(a).contains(a.getString(R.string.mb_cod_seguranca_invalido).trim()));
        assertEquals(payments, AppDriver.server().data().getJSONArray("wps_pagamentos").length());
        ((android.widget.TextView) d.findViewById(R.id.numero_codigo_seguranca)).setText("123");
        // The three-digit code is accepted and the payment completes.
        AppDriver.click(a, "OK");
        a = AppDriver.runUntil(a, x -> x instanceof ComprovantePagamentoEstacionamentoActivity, 10000);
        JSONArray paid = AppDriver.server().data().getJSONArray("wps_pagamentos");
        assertEquals("810820830840", paid.getJSONObject(paid.length() - 1).getString("numeroTicket"));
        // The recorded payment method ends with the kept card's last four digits.
        assertTrue(paid.getJSONObject(paid.length() - 1).getString("formaPagamento").endsWith("final 1111"));
    }
}
