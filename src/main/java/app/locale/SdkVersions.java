package app.locale;

import android.annotation.SuppressLint;
import android.os.Build;

import java.util.Locale;

/**
 * Checks for SDK versions, including preview builds identified by their code name.
 */
public final class SdkVersions {

    /**
     * Checks whether the S SDK or a preview of it is present.
     *
     * <p>Below {@link Build.VERSION_CODES#S}, a build at {@link Build.VERSION_CODES#R} counts when
     * its code name {@link Build.VERSION#CODENAME} is not "REL" and sorts at or after "S".
     */
    @Deprecated
    @SuppressLint("RestrictedApi")
    public static boolean isAtLeastS() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }

        // "REL" marks a final release, which never counts as a preview. Code names compare
        // case-insensitively, so "Sv2" becomes "SV2", which sorts at or after "S".
        return Build.VERSION.CODENAME.equals("REL")
                ? false
                : Build.VERSION.CODENAME.toUpperCase(Locale.ROOT)
                        .compareTo("S".toUpperCase(Locale.ROOT))
                        >= 0;
    }

    /**
     * Checks whether the T SDK or a preview of it is present.
     *
     * <p>Below {@link Build.VERSION_CODES#TIRAMISU}, a build at {@link Build.VERSION_CODES#S_V2}
     * or above counts when its code name {@link Build.VERSION#CODENAME} is not "REL" and sorts at
     * or after "Tiramisu".
     */
    public static boolean isAtLeastT() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2) {
            return false;
        }

        // The same rule applies here: a code name of "Tiramisu" uppercases to "TIRAMISU" and
        // compares equal, so it returns true.
        return Build.VERSION.CODENAME.equals("REL")
                ? false
                : Build.VERSION.CODENAME.toUpperCase(Locale.ROOT)
                        .compareTo("Tiramisu".toUpperCase(Locale.ROOT))
                        >= 0;
    }
}
