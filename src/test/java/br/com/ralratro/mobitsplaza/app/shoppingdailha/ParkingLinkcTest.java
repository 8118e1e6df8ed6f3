/*
 * Drives the app's own Linkc parking screens under Robolectric, with the manifest's
 * PAGAMENTO_DISPONIVEL meta-data switched at the start of each test. paymentChoice rewrites that
 * meta-data and then resets the process, and parkingScreen logs in and opens parking from home.
 * typeBrandedCard and termsShownThenBack fill the card form and visit the terms the way a user
 * does. Each test checks what the screens show, through ParkingWpsTest.text and
 * AppDriver.visibleText, and what the server's data recorded for payments and metrics.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Spinner;

import app.payment.PaymentHandler;

import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.ExtratoLinkcActivity;
import br.com.ralratro.mobitsplaza.PagarTicketLinkcActivity;
import br.com.ralratro.mobitsplaza.ReciboLinkcActivity;
import br.com.ralratro.mobitsplaza.TermoDeUsoActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's own Linkc screens, as a flavour without in-app payment (PAGAMENTO_DISPONIVEL = sem_pagamento) hosts
 * them: the parking screen's Linkc fragment, the ticket's stay and fee, the card payment with its terms, the receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingLinkcTest {

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    /** The manifest's payment choice of another flavour. */
    static void paymentChoice(int value) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Robolectric's package manager holds the package info the app reads. Writing into its
        // meta-data bundle changes what the next GET_META_DATA lookup returns, as the assertion
        // confirms.
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putInt("PAGAMENTO_DISPONIVEL", value);
        assertEquals(value, app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("PAGAMENTO_DISPONIVEL"));
        // The reset comes after the write, so the app starts again with the new choice in place.
        new ParkingWpsTest().freshProcess();
    }

    /** Logged in from home, then home's "Estacionamento". */
    static Activity parkingScreen() throws Exception {
        Activity a = ParkingWpsTest.home();
        // The wait for DestaquesActivity after logIn makes the Estacionamento click land on home
        // once sign-in is done.
        a = AppDriver.logIn(a, "maria@exemplo.com.br", "segredo1");
        a = AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 10000);
        AppDriver.click(a, "Estacionamento");
        return AppDriver.runUntil(a, x -> x instanceof EstacionamentoActivity, 10000);
    }

    /** The app's card form as a user fills it: number, expiry, the brand chosen in its list, then the security code. */
    static Activity typeBrandedCard(Activity a, String number, String code) throws Exception {
        AppDriver.type(a, R.id.pagamento_numero_cartao, number);
        AppDriver.type(a, R.id.pagamento_validade_cartao, "12/2030");
        ((Spinner) a.findViewById(R.id.pagamento_bandeira_cartao)).setSelection(1);
        // One loop pass lets the brand spinner's selection reach its listener before the code is
        // typed.
        a = AppDriver.runUntil(a, x -> true, 1000);
        AppDriver.type(a, R.id.pagamento_codigo_cartao, code);
        return a;
    }

    /** "Ver termo de uso" opens the parking terms asset; back returns to the payment screen of the given class. */
    static Activity termsShownThenBack(Activity a, Class<? extends Activity> payScreen) throws Exception {
        AppDriver.click(a, "Ver termo de uso");
        a = AppDriver.runUntil(a, x -> x instanceof TermoDeUsoActivity, 5000);
        // The terms screen gets the asset address in its URL extra, and finishing it acts as the
        // back press.
        assertEquals("file:///android_asset/estacionamento_termo_uso.html", a.getIntent().getStringExtra("URL"));
        a.finish();
        // payScreen::isInstance lets each caller name the payment screen class it expects back.
        return AppDriver.runUntil(a, payScreen::isInstance, 5000);
    }

    @Test
    public void ticketStayCardPaymentTermsReceiptAndStatement() throws Exception {
        // sem_pagamento is read from resources, so the meta-data holds the same value a flavour's
        // manifest would.
        paymentChoice(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.sem_pagamento));
        Activity a = parkingScreen();
        // Three tickets in turn. The short number draws the incorrect-number message formatted
        // with 8. 99999999 gets past that but comes back not found from the lookup, and 20240001
        // opens payment.
        AppDriver.type(a, R.id.estacionamento_numero_ticket, "2024");
        AppDriver.click(a, "Consultar ticket");
        a = AppDriver.waitForText(a, a.getString(R.string.numero_ticket_incorreto_linkc, 8), 3000);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains(a.getString(R.string.numero_ticket_incorreto_linkc, 8)));
        AppDriver.type(a, R.id.estacionamento_numero_ticket, "99999999");
        AppDriver.click(a, "Consultar ticket");
        a = AppDriver.waitForText(a, a.getString(R.string.erro_conexao_ticket_nao_encontrado), 10000);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains(a.getString(R.string.erro_conexao_ticket_nao_encontrado)));
        AppDriver.type(a, R.id.estacionamento_numero_ticket, "20240001");
        AppDriver.click(a, "Consultar ticket");
        a = AppDriver.runUntil(a, x -> x instanceof PagarTicketLinkcActivity, 10000);
        String shown = ParkingWpsTest.text(a);
        // 1h35 parked: first hour 10,00 + one more hour at 5,00
        assertTrue(shown, shown.contains("|20240001|") && shown.contains("R$ 15,00"));
        // The terms are visited before the form is filled, and the return must land on the same
        // payment screen class.
        a = termsShownThenBack(a, PagarTicketLinkcActivity.class);
        AppDriver.type(a, R.id.pagamento_nome_cartao, "Maria Silva");
        // Code 999 is refused with the declined-card text. Retyping only the code as 123 then
        // pays, with the other fields kept from the first try.
        a = typeBrandedCard(a, "4111111111111111", "999");
        AppDriver.click(a, "Pagar");
        a = AppDriver.waitForText(a, "Cartão recusado pela operadora", 10000);
        assertTrue(AppDriver.visibleText(a).toString(), ParkingWpsTest.text(a).contains("Cartão recusado pela operadora"));
        AppDriver.type(a, R.id.pagamento_codigo_cartao, "123");
        AppDriver.click(a, "Pagar");
        a = AppDriver.runUntil(a, x -> x instanceof ReciboLinkcActivity, 10000);
        shown = ParkingWpsTest.text(a);
        assertTrue(shown, shown.contains("|20240001|") && shown.contains("R$ 15"));
        JSONArray paid = AppDriver.server().data().getJSONArray("linkc_pagamentos");
        // The recorded payment carries the same tag string that the framework tests pass to
        // iniciarLinkcComGaragem, and parkmonit_metricas must mention consulta_ticket.
        assertEquals("5b1f0c2e-8a44-4a5e-9d0b-3c7a2f1e6d90", paid.getJSONObject(paid.length() - 1).getString("tag"));
        assertTrue(AppDriver.server().data().getJSONArray("parkmonit_metricas").toString().contains("consulta_ticket"));
        // the app's Linkc statement, which nothing opens (EstacionamentoActivity's menu ids return true): started by its intent
        a = AppDriver.open(new android.content.Intent(a, ExtratoLinkcActivity.class));
        a = AppDriver.runUntil(a, x -> x.findViewById(android.R.id.list) != null, 10000);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).stream().anyMatch(t -> t.startsWith("R$ 15")));
        // The statement row is clicked by its R$ 15 prefix and must open the receipt for the same
        // ticket.
        StoresTest.clickRow(a, "R$ 15");
        a = AppDriver.runUntil(a, x -> x instanceof ReciboLinkcActivity, 10000);
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("|20240001|"));
    }

    /**
     * Fills the expiry through its dialog and keeps the card after accepting the terms. The next
     * ticket must then show the kept card masked and ask for its code before paying.
     */
    @Test
    public void theExpiryDialogFillsTheFormAndAKeptCardAsksItsCodeInTheDialog() throws Exception {
        paymentChoice(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.sem_pagamento));
        Activity a = parkingScreen();
        AppDriver.type(a, R.id.estacionamento_numero_ticket, "20240003");
        AppDriver.click(a, "Consultar ticket");
        a = AppDriver.runUntil(a, x -> x instanceof PagarTicketLinkcActivity, 10000);
        AppDriver.type(a, R.id.pagamento_nome_cartao, "Maria Silva");
        AppDriver.type(a, R.id.pagamento_numero_cartao, "4111111111111111");
        a.findViewById(R.id.pagamento_validade_cartao).performClick();
        a = AppDriver.waitForText(a, a.getString(R.string.validade), 5000);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.validade_cartao_mes)).setSelection(12);
        ((Spinner) d.findViewById(R.id.validade_cartao_ano)).setSelection(2030 - java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1);
        // The month index 12 and a year index computed from the running year pick the same expiry
        // whenever the test runs. The field's text is checked right after.
        AppDriver.click(a, "OK");
        assertEquals("12/2030", ((android.widget.TextView) a.findViewById(R.id.pagamento_validade_cartao)).getText().toString());
        ((Spinner) a.findViewById(R.id.pagamento_bandeira_cartao)).setSelection(1);
        a = AppDriver.runUntil(a, x -> true, 1000);
        AppDriver.type(a, R.id.pagamento_codigo_cartao, "123");
        // keeping the card asks to accept the terms first
        AppDriver.click(a, "Guardar cartão");
        a = AppDriver.runUntil(a, x -> x instanceof TermoDeUsoActivity, 5000);
        AppDriver.click(a, "Li e aceito os termos de uso");
        a = AppDriver.runUntil(a, x -> x instanceof PagarTicketLinkcActivity, 5000);
        AppDriver.click(a, "Pagar");
        a = AppDriver.runUntil(a, x -> x instanceof ReciboLinkcActivity, 10000);
        a.finish();
        a = AppDriver.runUntil(a, x -> x instanceof EstacionamentoActivity, 10000);
        AppDriver.type(a, R.id.estacionamento_numero_ticket, "20240004");
        AppDriver.click(a, "Consultar ticket");
        a = AppDriver.runUntil(a, x -> x instanceof PagarTicketLinkcActivity, 10000);
        // The kept card is shown masked except for the last four digits of the number typed
        // before.
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("|XXXX-XXXX-XXXX-1111|"));
        // The payment count is taken before paying, so the empty-code refusal below can be shown
        // to send nothing.
        int payments = AppDriver.server().data().getJSONArray("linkc_pagamentos").length();
        AppDriver.click(a, "Pagar");
        a = AppDriver.waitForText(a, a.getString(R.string.codigo_seguranca), 5000);
        AppDriver.click(a, "OK");
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains(a.getString(R.string.cod_seguranca_vazio).trim()));
        assertEquals(payments, AppDriver.server().data().getJSONArray("linkc_pagamentos").length());
        // The code goes into the field of the latest dialog, the one still open after the empty
        // OK.
        d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.TextView) d.findViewById(R.id.numero_codigo_seguranca)).setText("123");
        AppDriver.click(a, "OK");
        a = AppDriver.runUntil(a, x -> x instanceof ReciboLinkcActivity, 10000);
        JSONArray paid = AppDriver.server().data().getJSONArray("linkc_pagamentos");
        // The last payment must be the second ticket, settled with the kept card and the typed
        // code.
        assertEquals("20240004", paid.getJSONObject(paid.length() - 1).getString("ticket"));
    }
}
