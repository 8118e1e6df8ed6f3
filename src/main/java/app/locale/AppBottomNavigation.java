package app.locale;

import java.util.Locale;

/**
 * The locale list behind a {@link LocaleListCompat}: {@link LocaleListWrapper} wraps an
 * {@link android.os.LocaleList} and answers through it.
 */
public interface AppBottomNavigation {

    /** The wrapped platform list. */
    Object unwrap();

    Locale get(int index);

    int size();
}
