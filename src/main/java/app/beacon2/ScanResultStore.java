/*
 * Holds an untyped set and an untyped key map of scan results, plus a comparator that orders
 * Callara objects by descending rssi.
 */
package app.beacon2;

import app.callara.Callara;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

public final class ScanResultStore {
    public final HashSet devices = new HashSet<>();
    public final HashMap devicesByKey = new HashMap<>();
    public static final Comparator QUALITY_ORDER = new Comparator() {
        @Override
        public final int compare(Object o, Object o1) {
            Callara callara = (Callara) o;
            Callara callara1 = (Callara) o1;
            int i = callara1.rssi;
            int i1 = callara.rssi;
            // The operands are swapped, so -50 sorts before -70: i = -70 is less than i1 = -50,
            // which returns -1.
            return i < i1 ? -1 : i == i1 ? 0 : 1;
        }
    };
}
