package br.com.ralratro.mobitsplaza.app.shoppingdailha;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import br.com.ralratro.mobitsplaza.InstrucoesContaActivity;
import br.com.ralratro.mobitsplaza.app.DestaquesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startReachesHome() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver.server();
        Activity a = AppDriver.launch();
        System.out.println("SCREEN " + a.getClass().getName() + " " + AppDriver.visibleText(a));
        a = AppDriver.runUntil(a, x -> x instanceof InstrucoesContaActivity, 20000);
        System.out.println("SCREEN " + a.getClass().getName() + " " + AppDriver.visibleText(a));
        AppDriver.click(a, "Mais tarde");
        a = AppDriver.runUntil(a, x -> x instanceof DestaquesActivity, 10000);
        a = AppDriver.runUntil(a, x -> false, 3000);
        System.out.println("SCREEN " + a.getClass().getName() + " " + AppDriver.visibleText(a));
        AppDriver.screenshot(a, new java.io.File("target/home.png"));
        assertEquals(DestaquesActivity.class, a.getClass());
    }
}
