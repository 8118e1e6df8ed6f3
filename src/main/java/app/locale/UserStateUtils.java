package app.locale;

import android.content.Context;
import android.os.UserManager;

/** Utilities for the state of the current user. */
public final class UserStateUtils {

    /**
     * Return true if the current user is in an unlocked state.
     *
     * @return true if the current user is in an unlocked state
     */
    public static boolean isUserUnlocked2(final Context context) {
        // UserManager.isUserUnlocked needs API 24 or later.
        return context.getSystemService(UserManager.class).isUserUnlocked();
    }
}
