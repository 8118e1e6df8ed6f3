/*
 * Holds a zero constant and a no-argument completion callback.
 */
package app.links;

import android.net.Uri;

public final class UriConstants {
    public static final int NONE = 0;

    static {
        Uri.parse("*");
        Uri.parse("");
    }

    public interface DoneCallback {
        void onDone();
    }
}
