package app.navigation;

import app.model2.Store2;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Compara duas lojas pela categoria e, em caso de empate, pelo nome.
 */
public final class ItemComparator implements Comparator {

    public final int compare(Object o1, Object o2) {
        Store2 item1 = (Store2) o1;
        Store2 item2 = (Store2) o2;
        Collator collator = Collator.getInstance(new Locale("pt", "BR"));
        return collator.compare(item1.area, item2.area) == 0 ? collator.compare(item1.name, item2.name) : collator.compare(item1.area, item2.area);
    }
}
