package app.util;

import java.util.Locale;

/**
 * Small text helpers for labels and titles.
 */
public final class TextFormatter {

    private static final Locale LOCALE = new Locale("pt", "BR");

    private TextFormatter() {
    }

    /** The text with its first letter in upper case, e.g. a field key turned into a label. */
    public static String format(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(LOCALE) + text.substring(1);
    }
}
