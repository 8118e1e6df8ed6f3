/*
 * A single Robolectric walk-through of the prepaid parking card. It enters from the drawer, passes
 * the login the entry requires, and tries a blank and then an unknown card number. It then shows
 * the balance screen, tops the card up by credit card and shows the receipt. The resulting balance
 * is checked against what the server stored.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import br.com.ralratro.mobitsplaza.CadastrarContaActivity;
import br.com.ralratro.mobitsplaza.PrepaidCardConsultActivity;
import br.com.ralratro.mobitsplaza.RecarregarCartaoEstacionamentoActivity;
import br.com.ralratro.mobitsplaza.RechargeReceiptActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The prepaid parking card from the drawer: the login gate, the balance, a top-up by credit card and its receipt. */
@RunWith(RobolectricTestRunner.class)
public class PrepaidParkingCardTest {

    /**
     * The server is shared by the class and stopped only after all its tests; the test leaves the
     * card's balance changed.
     */
    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    @Test
    public void balanceTopUpReceiptAndNewBalance() throws Exception {
        Activity a = ParkingWpsTest.home();
        AppDriver.openDrawer(a);
        // the item lies below the drawer's fold: its menu item, as the user's tap after scrolling selects it
        com.google.android.material.navigation.NavigationView nav = a.findViewById(R.id.navigation_view);
        assertTrue(nav.getMenu().findItem(R.id.menu_cartao_estacionamento).isVisible());
        nav.getMenu().performIdentifierAction(R.id.menu_cartao_estacionamento, 0);
        // A guest picking the entry is sent to the account screen first; after login the app goes
        // on to the card query.
        a = AppDriver.runUntil(a, x -> x instanceof CadastrarContaActivity, 10000);
        a = AppDriver.logIn(a, "maria@exemplo.com.br", "segredo1");
        a = AppDriver.runUntil(a, x -> x instanceof PrepaidCardConsultActivity, 10000);
        // A blank number is rejected with the fill-in message while the query screen stays
        // current.
        AppDriver.type(a, R.id.cartao_pre_pago_wps_edit_text, "");
        AppDriver.click(a, "Consultar cartão pré pago");
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains(a.getString(R.string.preencha_numero_cartao)));
        // A number the server does not know keeps the user on the query screen with a not-found
        // message that repeats the number.
        AppDriver.type(a, R.id.cartao_pre_pago_wps_edit_text, "7009999999");
        AppDriver.click(a, "Consultar cartão pré pago");
        a = AppDriver.waitForText(a, "não encontrado", 10000);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("Cartão 7009999999 não encontrado"));
        AppDriver.type(a, R.id.cartao_pre_pago_wps_edit_text, "7001002003");
        AppDriver.click(a, "Consultar cartão pré pago");
        a = AppDriver.runUntil(a, x -> x instanceof RecarregarCartaoEstacionamentoActivity, 10000);
        String shown = ParkingWpsTest.text(a);
        assertTrue(shown, shown.contains("|7001002003|") && shown.contains("|MARIA SILVA|") && shown.contains("R$ 15,00"));
        // "2000" becomes R$ 20,00, as the receipt confirms: the field takes the digits as cents.
        // The R$ 15,00 balance plus 20,00 gives 35,00.
        AppDriver.type(a, R.id.valor_recarga, "2000");
        a = ParkingLinkcTest.typeBrandedCard(a, "4111111111111111", "123");
        AppDriver.click(a, "Efetuar recarga");
        a = AppDriver.runUntil(a, x -> x instanceof RechargeReceiptActivity, 10000);
        shown = ParkingWpsTest.text(a);
        assertTrue(shown, shown.contains("Recarga de R$ 20,00 no cartão 7001002003. Novo saldo: R$ 35,00."));
        // The server keeps the balance in whole reais, so 15 + 20 is stored as 35.
        assertEquals(35, AppDriver.server().data().getJSONArray("wps_cartoes_pre_pagos").getJSONObject(0).getInt("saldo"));
    }
}
