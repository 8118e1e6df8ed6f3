package app.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Money in Brazilian reais, e.g. "R$ 1.234,50".
 */
public final class CurrencyFormatter {

    private static final Locale LOCALE = new Locale("pt", "BR");

    private CurrencyFormatter() {
    }

    public static String format(double value) {
        return NumberFormat.getCurrencyInstance(LOCALE).format(value);
    }

    /** An absent value is shown as zero. */
    public static String format(BigDecimal value) {
        return NumberFormat.getCurrencyInstance(LOCALE).format(value != null ? value : BigDecimal.ZERO);
    }
}
