package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import br.com.ralratro.mobitsplaza.InstrucoesContaActivity;
import br.com.ralratro.mobitsplaza.MinhaContaActivity;
import br.com.ralratro.mobitsplaza.ParceirosActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Partners and data sharing (issue 12): each job from the start, with the mall API and partner stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PartnersTest {

    /** A fresh stand-in for each test: the jobs change the account's consents. */
    @After
    public void stopServer() {
        AppDriver.stopServer();
    }

    private static Activity home() throws Exception {
        AppDriver.server();
        Activity a = AppDriver.runUntil(AppDriver.launch(), x -> x instanceof InstrucoesContaActivity, 20000);
        AppDriver.click(a, "Mais tarde");
        return AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 10000);
    }

    private static Activity homeLoggedIn() throws Exception {
        Activity a = AppDriver.logIn(home(), "maria@exemplo.com.br", "segredo1");
        return AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 10000);
    }

    private static JSONObject maria() throws Exception {
        return AppDriver.server().data().getJSONArray("contas").getJSONObject(0);
    }

    private static Activity partners() throws Exception {
        Activity a = homeLoggedIn();
        AppDriver.openDrawer(a);
        AppDriver.click(a, "Minha conta");
        a = AppDriver.runUntil(a, x -> x instanceof MinhaContaActivity, 10000);
        AppDriver.click(a, "Listar parceiros");
        return AppDriver.waitForText(a, "TagMe", 10000);
    }

    @Test
    public void revokingAPartnerRecordsItAndMarksTheRowRevoked() throws Exception {
        Activity a = partners();
        assertEquals(ParceirosActivity.class, a.getClass());
        List<String> shown = AppDriver.visibleText(a);
        assertTrue(shown.toString(), shown.containsAll(List.of("Nepos", "Foodstop", "TagMe", "Revogado em 15/09/2026", "Autorizado em 02/11/2026")));
        assertEquals(2, shown.stream().filter("Revogar"::equals).count());

        AppDriver.click(a, "Revogar");
        a = AppDriver.waitForText(a, "Deseja revogar o compartilhamento dos seus dados com Foodstop?", 5000);
        AppDriver.click(a, "OK");
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        a = AppDriver.waitForText(a, "Revogado em " + today, 10000);

        shown = AppDriver.visibleText(a);
        assertTrue(shown.toString(), shown.contains("Revogado em " + today));
        assertEquals(1, shown.stream().filter("Revogar"::equals).count());
        assertFalse(maria().getJSONObject("identidade_onyo_web").isNull("termo_revogado_em"));
        assertTrue(maria().getJSONObject("identidade_tagme").isNull("termo_revogado_em"));
    }

    @Test
    public void revokingWhatTheServerAlreadyRevokedShowsTheWarning() throws Exception {
        Activity a = partners();
        maria().getJSONObject("identidade_onyo_web").put("termo_revogado_em", "2026-12-01T10:00:00.000-0300");
        AppDriver.click(a, "Revogar");
        AppDriver.click(a, "OK");
        a = AppDriver.waitForText(a, "O compartilhamento com este parceiro já foi revogado.", 10000);
        assertTrue(AppDriver.visibleText(a).contains("O compartilhamento com este parceiro já foi revogado."));
        AppDriver.click(a, "OK");
        a = AppDriver.waitForText(a, "Revogado em 01/12/2026", 5000);
        assertTrue(AppDriver.visibleText(a).contains("Revogado em 01/12/2026"));
    }
}
