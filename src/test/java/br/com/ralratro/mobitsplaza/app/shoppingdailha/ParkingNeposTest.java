package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import br.com.ralratro.mobitsplaza.EstacionamentoActivity;
import br.com.ralratro.mobitsplaza.EstacionamentoNEPOSFragment;
import br.com.ralratro.mobitsplaza.ExtratoEstacionamentoActivity;
import br.com.ralratro.mobitsplaza.PagarTicketEstacionamentoNeposActivity;
import br.com.ralratro.mobitsplaza.ReciboNeposActivity2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The NEPOS parking screens. The app-native one runs as a flavour whose parking layout names the NEPOS fragment
 * hosts it: the test puts EstacionamentoNEPOSFragment in EstacionamentoActivity's container (estacionamento_frag).
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingNeposTest {

    @AfterClass
    public static void stopServer() {
        // Stops the shared server once the class's tests are done.
        AppDriver.stopServer();
    }

    /** Maria's account linked to NEPOS: the code, token and card key the NEPOS link hands the account. */
    static void linkNepos() throws Exception {
        // Only accounts whose email matches get the NEPOS identity; if none matches, the data
        // stays as it was and the test goes on without a link.
        JSONArray accounts = AppDriver.server().data().getJSONArray("contas");
        for (int i = 0; i < accounts.length(); i++)
            if (accounts.getJSONObject(i).getString("email").equals("maria@exemplo.com.br"))
                accounts.getJSONObject(i).put("identidade_nepos", new JSONObject().put("codigo", "NP-1001").put("token", "tok-nepos-maria")
                        .put("chave", "0123456789abcdef").put("termo_aceito_em", "2026-09-01T09:00:00.000-0300").put("termo_revogado_em", JSONObject.NULL));
    }

    @Test
    public void appNativeTicketCardPaymentTermsReceiptAndStatement() throws Exception {
        // With no payment provider chosen, the app's native parking screens run instead of the
        // framework's.
        ParkingLinkcTest.paymentChoice(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.sem_pagamento));
        AppDriver.server();
        linkNepos();
        Activity a = ParkingLinkcTest.parkingScreen();
        // the app's NEPOS statement, which nothing opens: started by its intent, before any payment
        Activity s = AppDriver.open(new Intent(a, ExtratoEstacionamentoActivity.class));
        s = AppDriver.waitForText(s, s.getString(R.string.nao_ha_pagamento_extrato), 10000);
        assertTrue(ParkingWpsTest.text(s), ParkingWpsTest.text(s).contains(s.getString(R.string.nao_ha_pagamento_extrato)));
        s.finish();
        // Finishing the statement has to bring back the parking activity before its fragment can
        // be replaced.
        a = AppDriver.runUntil(s, x -> x instanceof EstacionamentoActivity, 5000);
        ((FragmentActivity) a).getSupportFragmentManager().beginTransaction().replace(R.id.estacionamento_frag, new EstacionamentoNEPOSFragment()).commitNow();
        AppDriver.type(a, R.id.estacionamento_nepos_numero_ticket, "999999");
        AppDriver.click(a, "Consultar ticket");
        // The longer wait allows for the slower not-found answer; the same screen stays open for
        // the second lookup.
        a = AppDriver.waitForText(a, "Ticket não encontrado", 30000);
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("Ticket não encontrado"));
        AppDriver.type(a, R.id.estacionamento_nepos_numero_ticket, "880011");
        AppDriver.click(a, "Consultar ticket");
        a = AppDriver.runUntil(a, x -> x instanceof PagarTicketEstacionamentoNeposActivity, 10000);
        String shown = ParkingWpsTest.text(a);
        // 1h35 parked: first hour 10,00 + one more hour at 5,00
        assertTrue(shown, shown.contains("|880011|") && shown.contains("R$ 15,00"));
        a = ParkingLinkcTest.termsShownThenBack(a, PagarTicketEstacionamentoNeposActivity.class);
        a = ParkingLinkcTest.typeBrandedCard(a, "4111111111111111", "999");
        AppDriver.click(a, "Pagar");
        a = AppDriver.waitForText(a, "Cartão recusado pela operadora", 10000);
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("Cartão recusado pela operadora"));
        // Only the security code is retyped; the card number typed before stays in place for the
        // second attempt.
        AppDriver.type(a, R.id.pagamento_codigo_cartao, "123");
        ((android.widget.CheckBox) a.findViewById(R.id.pagamento_guardar_cartao_check)).setChecked(false);
        AppDriver.click(a, "Pagar");
        a = AppDriver.runUntil(a, x -> x instanceof ReciboNeposActivity2, 10000);
        shown = ParkingWpsTest.text(a);
        assertTrue(shown, shown.contains("|XXXX-XXXX-XXXX-1111|") && shown.contains("15,00"));
        JSONArray paid = AppDriver.server().data().getJSONArray("nepos_transacoes");
        assertEquals("880011", paid.getJSONObject(paid.length() - 1).getString("codBarras"));
        // the statement lists the payment and opens its receipt
        a = AppDriver.open(new Intent(a, ExtratoEstacionamentoActivity.class));
        // Waits for the list view, whose presence shows the statement has loaded its payments.
        a = AppDriver.runUntil(a, x -> x.findViewById(android.R.id.list) != null, 10000);
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("|R$ 15,00|"));
        StoresTest.clickRow(a, "R$ 15,00");
        a = AppDriver.runUntil(a, x -> x instanceof ReciboNeposActivity2, 10000);
        assertTrue(ParkingWpsTest.text(a), ParkingWpsTest.text(a).contains("|XXXX-XXXX-XXXX-1111|") && ParkingWpsTest.text(a).contains("880011"));
    }
}
