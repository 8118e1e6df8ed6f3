/*
 * Wraps an AppBottomNavigation delegate, built here from a LocaleListWrapper, and forwards
 * equality, hashing and text to it. Api24Impl forwards directly to the LocaleList factories.
 */
package app.locale;

import android.os.LocaleList;

import java.util.Locale;

/**
 * Wraps a locale list delegate.
 */
public final class LocaleListCompat{

    static {
        // Creates an empty list once when the class is loaded.
        Api24Impl.create();
    }

    public final AppBottomNavigation delegate;

    public LocaleListCompat(final LocaleListWrapper delegate) {
        this.delegate = delegate;
    }

    /**
     * Static access to {@link LocaleList} factories.
     */
    public static final class Api24Impl {

        public static LocaleList getAdjustedDefault() {
            return LocaleList.getAdjustedDefault();
        }

        public static LocaleList getDefault() {
            return LocaleList.getDefault();
        }

        public static LocaleList create(Locale... list) {
            return new LocaleList(list);
        }
    }

    @Override
    public final boolean equals(Object other) {
        // A null or non-LocaleListCompat argument fails instanceof and yields false. Otherwise the
        // result is whether the two delegates are equal.
        return !(other instanceof LocaleListCompat)
                ? false
                : this.delegate.equals(((LocaleListCompat) other).delegate);
    }

    @Override
    public final int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public final String toString() {
        return this.delegate.toString();
    }
}
