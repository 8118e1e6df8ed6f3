/*
 * Creates threads named with a prefix and a per-factory counter that starts at 1.
 */
package app.work;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class WorkThreadFactory implements ThreadFactory {

    public final AtomicInteger mThreadCount;
    public final boolean mUseTaskPrefix;

    public WorkThreadFactory(final boolean useTaskPrefix) {
        mUseTaskPrefix = useTaskPrefix;
        mThreadCount = new AtomicInteger(0);
    }

    @Override
    public final Thread newThread(final Runnable runnable) {
        // With the flag set, threads are named "WM.task-1", "WM.task-2" and so on; otherwise
        // "androidx.work-1" and so on. The atomic counter keeps the numbers distinct across
        // concurrent calls.
        String prefix = mUseTaskPrefix ? "WM.task-" : "androidx.work-";
        final String name = new StringBuilder(prefix).append(mThreadCount.incrementAndGet()).toString();
        return new Thread(runnable, name);
    }
}
