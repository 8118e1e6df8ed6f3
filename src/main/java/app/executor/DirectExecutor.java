package app.executor;

import java.util.concurrent.Executor;

/**
 * An {@link java.util.concurrent.Executor} that runs each task in the thread
 * that invokes {@link java.util.concurrent.Executor#execute execute}.
 */
public final class DirectExecutor implements Executor {
    public static volatile DirectExecutor INSTANCE;

    @Override
    public final void execute(Runnable command) {
        // The task runs synchronously, so its exceptions reach the caller of execute.
        command.run();
    }
}
