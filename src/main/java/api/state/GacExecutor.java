/*
 * Holds one shared executor backed by a two-thread pool with an unbounded queue.
 */
package api.state;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.common.util.concurrent.NumberedThreadFactory;

public final class GacExecutor {
    public static final ExecutorService executor;

    static {
        var f = new NumberedThreadFactory("GAC_Executor");
        var x = new ThreadPoolExecutor(2, 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), f);
        // Lets even the two core threads exit after 60 idle seconds, so the pool holds no threads
        // while no work is queued.
        x.allowCoreThreadTimeOut(true);
        // The wrapper keeps callers from casting back to ThreadPoolExecutor and changing the pool.
        executor = Executors.unconfigurableExecutorService(x);
    }
}
