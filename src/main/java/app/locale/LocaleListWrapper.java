/*
 * Adapts an Android LocaleList to AppBottomNavigation, forwarding lookup, size, hashing and text
 * to it.
 */
package app.locale;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListWrapper implements AppBottomNavigation {
    public final LocaleList list;

    public LocaleListWrapper(final Object value) {
        // Any value that is not a LocaleList makes this cast throw ClassCastException.
        this.list = (LocaleList) value;
    }

    @Override public Object unwrap() {
        return this.list;
    }

    @Override public boolean equals(Object other) {
        return this.list.equals(((AppBottomNavigation) other).unwrap());
    }

    @Override public Locale get(int index) {
        return this.list.get(index);
    }

    @Override public int hashCode() {
        return this.list.hashCode();
    }

    @Override public int size() {
        return this.list.size();
    }

    @Override public String toString() {
        return this.list.toString();
    }
}
