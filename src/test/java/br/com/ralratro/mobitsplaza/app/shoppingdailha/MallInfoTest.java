/*
 * Starts at home through StoresTest's helpers and covers the mall's details, its services list,
 * the social networks, the about and contact screens, and the saved parking spot. Links that leave
 * the app are checked through the intents that StoresTest.outside and AppDriver.OUTSIDE collect,
 * by their action and data. Some tests change the server's data or read what it received, to show
 * that the app reloads its lists or sends what was typed.
 */
package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import br.com.ralratro.mobitsplaza.ContatoActivity;
import br.com.ralratro.mobitsplaza.ListarMidiasSociaisActivity;
import br.com.ralratro.mobitsplaza.ListarServicosDoShoppingActivity;
import br.com.ralratro.mobitsplaza.ShoppingActivity;
import br.com.ralratro.mobitsplaza.SobreActivity;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Mall info (A05): the mall, its services, about and contact, and the saved parking spot, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MallInfoTest {

    /**
     * Runs once after the class's last test and stops the driver's server there.
     */
    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }

    @Test
    public void mallShowsItsDataAndItsButtonsAct() throws Exception {
        Activity a = StoresTest.home();
        AppDriver.click(a, "Shopping");
        // Waits for the phone number, because the mall's data appears only after loading.
        a = AppDriver.waitForText(a, "(98) 3003-1010", 10000);
        List<String> shown = AppDriver.visibleText(a);
        System.out.println(a + " " + shown);
        assertEquals(ShoppingActivity.class, a.getClass());
        assertTrue(shown.toString(), shown.containsAll(List.of("Shopping da Ilha", "Av. Daniel de La Touche, 987 - Cohama",
                "sac@shoppingdailha.example.com", "https://www.example.com/shopping")));
        assertTrue(shown.toString(), shown.contains("Lojas: segunda a sábado, 10h às 22h\n\nDomingos e feriados: 14h às 20h"));
        // The dial intent holds the digits without the area code: "(98) 3003-1010" becomes
        // "tel:30031010".
        assertEquals("tel:30031010", StoresTest.outside(a, "(98) 3003-1010", Intent.ACTION_DIAL).getDataString());
        // The email goes out through a chooser, so the real intent is read from EXTRA_INTENT and
        // its first EXTRA_EMAIL address is checked.
        Intent mail = StoresTest.outside(a, "sac@shoppingdailha.example.com", Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sac@shoppingdailha.example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String map = StoresTest.outside(a, "Av. Daniel de La Touche, 987 - Cohama", Intent.ACTION_VIEW).getDataString();
        // The address opens as a geo: URI, and only that scheme is checked.
        assertTrue(map, map.startsWith("geo:"));
        assertEquals("https://www.example.com/shopping", StoresTest.outside(a, "https://www.example.com/shopping", Intent.ACTION_VIEW).getDataString());
        AppDriver.click(a, "Detalhe serviços");
        a = AppDriver.waitForText(a, "Fraldário", 10000);
        assertEquals(ListarServicosDoShoppingActivity.class, a.getClass());
    }

    @Test
    public void servicesListExpandsAndReloads() throws Exception {
        Activity a = StoresTest.home();
        AppDriver.click(a, "Serviços");
        a = AppDriver.waitForText(a, "Fraldário", 10000);
        List<String> shown = AppDriver.visibleText(a);
        System.out.println(a + " " + shown);
        assertTrue(shown.toString(), shown.containsAll(List.of("Achados e perdidos", "Fraldário")));
        // Renames the server's second service directly, so the name can appear only if the refresh
        // menu item fetches the list again.
        AppDriver.server().data().getJSONArray("servicos").getJSONObject(1).put("nome", "Fraldário e amamentação");
        shadowOf(a).clickMenuItem(R.id.menu_bt_atualizar);
        a = AppDriver.waitForText(a, "Fraldário e amamentação", 10000);
        System.out.println(a + " " + AppDriver.visibleText(a));
        assertTrue(AppDriver.visibleText(a).contains("Fraldário e amamentação"));
    }

    @Test
    public void socialNetworksOpenTheirPages() throws Exception {
        Activity a = StoresTest.home();
        // The social networks screen is opened by its intent rather than through any screen.
        a = AppDriver.open(new Intent(a, ListarMidiasSociaisActivity.class));
        a = AppDriver.waitForText(a, "Pinterest", 5000);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).containsAll(List.of("Facebook", "Twitter", "Instagram", "Pinterest")));
        for (String network : List.of("Facebook", "Twitter", "Instagram", "Pinterest")) {
            // OUTSIDE keeps growing across the loop, so each tap is checked against the size it
            // had just before that tap.
            int before = AppDriver.OUTSIDE.size();
            StoresTest.clickRow(a, network);
            a = AppDriver.runUntil(a, x -> AppDriver.OUTSIDE.size() > before, 3000);
            System.out.println(network + " " + AppDriver.OUTSIDE);
            assertTrue(network, AppDriver.OUTSIDE.size() > before);
        }
        List<String> opened = new java.util.ArrayList<>();
        for (Intent it : AppDriver.OUTSIDE) opened.add(it.getDataString());
        // At least one of the collected intents must point at the mall's Pinterest page.
        assertTrue(opened.toString(), opened.stream().anyMatch(u -> u.contains("pinterest.com/shoppingdailha")));
    }

    @Test
    public void aboutRatesAndTheContactFormSends() throws Exception {
        Activity a = StoresTest.menu(StoresTest.home(), "Sobre");
        a = AppDriver.runUntil(a, x -> x instanceof SobreActivity, 5000);
        String rate = StoresTest.outside(a, "Página de avaliação", Intent.ACTION_VIEW).getDataString();
        assertEquals("market://details?id=" + a.getPackageName(), rate);
        AppDriver.click(a, "Fale conosco");
        a = AppDriver.runUntil(a, x -> x instanceof ContatoActivity, 5000);
        AppDriver.click(a, "Enviar contato");
        a = AppDriver.runUntil(a, x -> AppDriver.visibleText(x).contains("Preencha todos os campos."), 3000);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("Preencha todos os campos."));
        AppDriver.type(a, R.id.contato_nome, "Ana Reis");
        AppDriver.type(a, R.id.contato_ddd, "48");
        AppDriver.type(a, R.id.contato_telefone, "99876-5432");
        AppDriver.type(a, R.id.contato_assunto, "Estacionamento");
        AppDriver.type(a, R.id.contato_mensagem, "Qual o horário do estacionamento no domingo?");
        // The list is taken before sending and read after it, so its single entry must be the
        // contact that this send appended.
        List<Map<String, String>> contacts = AppDriver.server().contacts;
        AppDriver.click(a, "Enviar contato");
        a = AppDriver.waitForText(a, "Mensagem enviada com sucesso!", 10000);
        assertEquals(1, contacts.size());
        assertEquals("Ana Reis", contacts.get(0).get("nome"));
        // No email was typed, so the server receives an empty email, and the DDD and the number
        // arrive as separate fields.
        assertEquals("", contacts.get(0).get("email"));
        assertEquals("48 99876-5432", contacts.get(0).get("ddd") + " " + contacts.get(0).get("celular"));
        assertEquals("Qual o horário do estacionamento no domingo?", contacts.get(0).get("mensagem"));
    }

    @Test
    public void parkingSpotIsSavedShownAgainAndCleared() throws Exception {
        Activity home = StoresTest.home();
        AppDriver.click(home, "Guardar vaga");
        Activity a = AppDriver.runUntil(home, x -> x instanceof GuardarVagaActivity, 5000);
        Spinner floor = a.findViewById(R.id.estacionamento_spinner_piso);
        // Floor position 1 is chosen first, because the sector spinner's items depend on the
        // floor.
        floor.setSelection(1);
        // Waits until the sector list holds "A" at position 1, so the sector is selected from the
        // list for the chosen floor.
        a = AppDriver.runUntil(a, x -> "A".equals(String.valueOf(((Spinner) x.findViewById(R.id.estacionamento_spinner_setor)).getItemAtPosition(1))), 3000);
        ((Spinner) a.findViewById(R.id.estacionamento_spinner_setor)).setSelection(2);
        AppDriver.click(a, "Salvar");
        // After saving, the screen shows the spot as "L1 COBERTO - B" and no longer offers
        // "Salvar".
        a = AppDriver.waitForText(a, "L1 COBERTO - B", 3000);
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("L1 COBERTO - B") && !AppDriver.visibleText(a).contains("Salvar"));
        // Leaving and reopening must show the saved spot again, so it is kept beyond the screen.
        a = StoresTest.back(a);
        AppDriver.click(a, "Guardar vaga");
        a = AppDriver.runUntil(a, x -> x instanceof GuardarVagaActivity, 5000);
        System.out.println(a + " " + AppDriver.visibleText(a));
        assertTrue(AppDriver.visibleText(a).toString(), AppDriver.visibleText(a).contains("L1 COBERTO - B"));
        // "Limpar" brings the form back and removes the saved spot's text.
        AppDriver.click(a, "Limpar");
        a = AppDriver.runUntil(a, x -> AppDriver.visibleText(x).contains("Salvar"), 3000);
        assertTrue(AppDriver.visibleText(a).toString(), !AppDriver.visibleText(a).contains("L1 COBERTO - B"));
    }
}
