/*
 * Checks SectionGroup.groupByName, which sorts a list of Store2 by name into a new order and
 * splits it into named groups. store() builds a Store2 with only its name set.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;

import app.model2.Store2;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The A-Z sections of the store list. */
@RunWith(RobolectricTestRunner.class)
public class SectionGroupTest {

    private static Store2 store(String name) {
        Store2 s = new Store2();
        s.name = name;
        return s;
    }

    @Test
    public void storesAreSortedInPortugueseAndGroupedByUnaccentedInitialWithDigitsUnderHash() {
        ArrayList<Store2> stores = new ArrayList<>();
        // Mixed case, accents, a cedilla and leading digits exercise both the ordering and the
        // grouping key.
        for (String n : new String[]{"Zara", "Ótica Diniz", "oca", "Americanas", "Ágata", "2 Irmãos", "10 Pastéis", "Ouro Fino", "Çaçula"})
            stores.add(store(n));
        ArrayList<SectionGroup> groups = SectionGroup.groupByName(stores);
        StringBuilder shown = new StringBuilder();
        for (SectionGroup g : groups) {
            shown.append(g.name).append(':');
            for (Store2 s : g.items) shown.append(s.name).append(',');
            shown.append(' ');
        }
        // Accents and case are ignored in the order: Ágata comes before Americanas, and oca before
        // Ótica. Ó and Ç fall under O and C. Names that start with a digit come first under #,
        // compared as text, so 10 precedes 2.
        assertEquals("#:10 Pastéis,2 Irmãos, A:Ágata,Americanas, C:Çaçula, O:oca,Ótica Diniz,Ouro Fino, Z:Zara, ", shown.toString());
        // The caller's list keeps its order.
        assertEquals("Zara", stores.get(0).name);
    }
}
