package app.navigation;

import app.model2.Floor;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Compara dois andares pela ordem e, em caso de empate, pelo nome.
 */
public final class OrderComparator implements Comparator {

    public final int compare(Object o1, Object o2) {
        Floor item1 = (Floor) o1;
        Floor item2 = (Floor) o2;
        int result = item1.order - item2.order;
        if (result == 0) {
            Collator collator = Collator.getInstance(new Locale("pt", "BR"));
            result = collator.compare(item1.name, item2.name);
        }
        return result;
    }

}
