/*
 * Provides this package's logging through a lazily created shared instance that writes to logcat,
 * and builds log tags with a "WM-" prefix. LogcatLogger forwards warning, error and info to
 * android.util.Log when its level allows. It passes on only the first throwable given and drops
 * debug output.
 */
package app.work;

import android.util.Log;

public abstract class Logger {
    public static Logger instance;

    /**
     * Synchronized so that concurrent first calls create a single instance. The default level 3
     * equals Log.DEBUG, which is below INFO, WARN and ERROR, so all three kinds of message are
     * written.
     */
    public static synchronized Logger getInstance() {
        if (instance == null)
            instance = new LogcatLogger(3);
        return instance;
    }


    public static String createTag(String tag) {
        final int MAX_TAG_LENGTH = 20;
        final String SHORTENED_PREFIX = "WM-";
        int tagLength = tag.length();
        StringBuilder builder = new StringBuilder(SHORTENED_PREFIX.length() + MAX_TAG_LENGTH);
        builder.append(SHORTENED_PREFIX);
        // Tags of 20 characters or more keep only their first 20. A 25-character tag becomes "WM-"
        // plus its first 20 characters, while "InputMerger" becomes "WM-InputMerger".
        if (tagLength >= MAX_TAG_LENGTH) {
            builder.append(tag.substring(0, MAX_TAG_LENGTH));
        } else {
            builder.append(tag);
        }
        return builder.toString();
    }

    public abstract void debug(Throwable... throwable);

    public abstract void warning(String tag, String message, Throwable... throwable);

    public abstract void error(String tag, String message, Throwable... throwable);

    public abstract void info(String tag, String message, Throwable... throwable);

    public static final class LogcatLogger extends Logger {
        public int level;

        public LogcatLogger(int level) {
            super();
            this.level = level;
        }

        @Override
        public final void debug(Throwable... throwable) {
            // Debug output is discarded; only the first throwable is read
            if (this.level <= Log.DEBUG && throwable.length >= 1) {
                Throwable throwable2 = throwable[0];
            }
        }

        @Override
        public final void warning(final String tag, final String message, Throwable... throwable) {
            if (this.level <= Log.WARN) {
                // Any throwables after the first are ignored.
                if (throwable.length >= 1) {
                    Throwable throwable2 = throwable[0];
                    Log.w(tag, message, throwable2);
                }
                else {
                    Log.w(tag, message);
                }
            }
        }

        @Override
        public final void error(final String tag, final String message, Throwable... throwable) {
            if (this.level <= Log.ERROR) {
                if (throwable.length >= 1) {
                    Throwable throwable2 = throwable[0];
                    Log.e(tag, message, throwable2);
                    // The return keeps the message from being logged a second time without the
                    // throwable.
                    return;
                }
                Log.e(tag, message);
            }
        }

        @Override
        public final void info(final String tag, final String message, Throwable... throwable) {
            if (this.level <= Log.INFO) {
                if (throwable.length >= 1) {
                    Throwable throwable2 = throwable[0];
                    Log.i(tag, message, throwable2);
                }
                else {
                    Log.i(tag, message);
                }
            }
        }
    }

}
