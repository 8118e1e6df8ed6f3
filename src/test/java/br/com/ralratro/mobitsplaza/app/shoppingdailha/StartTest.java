package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import br.com.ralratro.mobitsplaza.InstrucoesContaActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import java.io.File;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as a user meets it, with the mall API stand-in running: the launcher, the first-access
 * introduction (skipped with "Mais tarde"), then home with the stand-in's highlights. Each screen's text is printed
 * and home is saved as target/home.png; `mvn -B -Pstart test` runs just this (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @AfterClass
    public static void stopServer() {
        AppDriver.stopServer();
    }


    private static Activity show(Activity a) {
        System.out.println("== " + a.getClass().getName() + "\n   " + String.join(" | ", AppDriver.visibleText(a)));
        return a;
    }

    @Test
    public void startReachesHomeWithTheHighlights() throws Exception {
        AppDriver.server();
        Activity a = show(AppDriver.launch());
        a = show(AppDriver.runUntil(a, x -> x instanceof InstrucoesContaActivity, 20000));
        AppDriver.click(a, "Mais tarde");
        a = AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 10000);
        a = show(AppDriver.runUntil(a, x -> AppDriver.visibleText(x).contains("Natal Premiado"), 10000));
        AppDriver.screenshot(a, new File("target/home.png"));
        assertEquals(DestaquesActivity.class, a.getClass());
        List<String> home = AppDriver.visibleText(a);
        assertTrue(home.toString(), home.containsAll(List.of("Natal Premiado", "Feira de Artesanato", "A Ilha Perdida", "10% de desconto")));
    }
}
