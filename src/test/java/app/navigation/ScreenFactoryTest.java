/*
 * Checks how ScreenFactory resolves a screen's simple class name, given the application and a base
 * package. findClass returns the matching class or null, defaultItem exposes the menu's default
 * entry, and createActivity instantiates a given screen class. The tests pin which package wins
 * when the same name exists at several levels.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens are looked up from the flavour package up to the base package, so a flavour class wins. */
@RunWith(RobolectricTestRunner.class)
public class ScreenFactoryTest {

    @Test
    public void flavourClassesOverrideTheBaseOnes() {
        ScreenFactory factory = new ScreenFactory(RuntimeEnvironment.getApplication(), "br.com.ralratro.mobitsplaza");
        // GuardarVagaActivity exists in the flavour package, which is tried first.
        assertEquals(br.com.ralratro.mobitsplaza.app.shoppingdailha.GuardarVagaActivity.class, factory.findClass("GuardarVagaActivity"));
        // DestaquesActivity is found one level up, in the app package.
        assertEquals(br.com.ralratro.mobitsplaza.app.DestaquesActivity.class, factory.findClass("DestaquesActivity"));
        // SobreActivity exists only in the base package itself.
        assertEquals(br.com.ralratro.mobitsplaza.SobreActivity.class, factory.findClass("SobreActivity"));
        // The default menu item, home, is the flavour's screen.
        assertEquals(br.com.ralratro.mobitsplaza.app.DestaquesActivity.class, factory.defaultItem.type);
    }

    @Test
    public void searchStopsAtTheBasePackage() {
        // With a deeper base package, classes above it are out of reach.
        ScreenFactory factory = new ScreenFactory(RuntimeEnvironment.getApplication(), "br.com.ralratro.mobitsplaza.app");
        assertNull(factory.findClass("SobreActivity"));
        assertNull(factory.findClass("NaoExisteActivity"));
    }

    @Test
    public void screensOpenedThroughTheFactoryAreFoundAndCreated() {
        ScreenFactory factory = new ScreenFactory(RuntimeEnvironment.getApplication(), "br.com.ralratro.mobitsplaza");
        Class<?>[] screens = {br.com.ralratro.mobitsplaza.PrepaidCardConsultActivity.class, br.com.ralratro.mobitsplaza.RechargeReceiptActivity.class,
                br.com.ralratro.mobitsplaza.LoginMobilicidadeActivity.class, br.com.ralratro.mobitsplaza.LoginNtkActivity.class,
                br.com.ralratro.mobitsplaza.MigrationInstructionsActivity.class, br.com.ralratro.mobitsplaza.ReciboNeposActivity2.class};
        for (Class<?> screen : screens)
            assertEquals(screen, factory.createActivity(screen).getClass());
    }
}
