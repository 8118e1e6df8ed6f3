/*
 * Queues runnables and drains them in insertion order on a delegate executor through a single
 * drainer runnable. The queue lock guards all shared state. execute submits the drainer only when
 * none is scheduled or running. The drainer polls until the queue is empty, then returns the state
 * to idle.
 */
package app.executor;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import androidx.camera.core.Logger;

/**
 * Runs tasks in the order they are added, using a delegate {@link Executor}.
 *
 */
public final class SerialExecutor implements Executor {
    public final Executor executor;
    public final ArrayDeque<Runnable> queue = new ArrayDeque<Runnable>();
    public final QueueDrainer drainer = new QueueDrainer();
    /**
     * The state moves IDLE to QUEUING when execute submits the drainer, then QUEUED once
     * confirmed, RUNNING inside the drain loop, and back to IDLE when the queue empties.
     */
    public int state = IDLE;

    /**
     * Incremented once per drain run, so execute can tell whether a drainer has started since it
     * submitted one.
     */
    public long runCount = 0;
    private static final int IDLE = 1;
    private static final int QUEUING = 2;
    private static final int QUEUED = 3;
    private static final int RUNNING = 4;

    public SerialExecutor(Executor executor) {
        // getClass() throws NullPointerException on a null delegate, rejecting it at construction.
        executor.getClass();
        this.executor = executor;
    }

    @Override
    public final void execute(Runnable runnable) {
        runnable.getClass();
        long oldRunCount;
        RunnableWrapper task;
        synchronized (queue) {
            // A drainer that is running or already scheduled will poll this runnable, so
            // enqueueing is enough.
            if (state == RUNNING || state == QUEUED) {
                queue.add(runnable);
                return;
            }
            oldRunCount = runCount;
            // The wrapper gives this entry its own identity, so removeLastOccurrence removes
            // exactly this entry even if the same runnable was queued twice.
            task = new RunnableWrapper(runnable);
            queue.add(task);
            state = QUEUING;
        }

        try {
            executor.execute(drainer);
        } catch (RuntimeException | Error t) {
            synchronized (queue) {
                // Removal succeeds only if no drainer has claimed the queue. A
                // RejectedExecutionException is swallowed only when the task stays queued for a
                // running drainer. Any other throwable, or a successful removal, is rethrown.
                boolean removed = (state == IDLE || state == QUEUING) && queue.removeLastOccurrence(task);
                // Try to remove the task from the queue if there's an exception.
                if (!(t instanceof RejectedExecutionException) || removed) {
                    throw t;
                }
            }
            return;
        }

        // The drainer has already moved the state on from QUEUING.
        boolean alreadyMarkedQueued = true;
        if (state == QUEUING) {
            alreadyMarkedQueued = false;
        }

        if (alreadyMarkedQueued) {
            return;
        }

        synchronized (queue) {
            // Marks QUEUED only if no drain has begun since submission: with oldRunCount 5, a
            // drainer that already started has made runCount 6, so the state it set is kept.
            if (runCount == oldRunCount && state == QUEUING) {
                state = QUEUED;
            }
        }
    }

    public static final class RunnableWrapper implements Runnable {

        public final Runnable runnable;

        public RunnableWrapper(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public final void run() {
            runnable.run();
        }
    }

    public final class QueueDrainer implements Runnable {
        @Override
        public final void run() {
            try {
                drainQueue();
            } catch (Error e) {
                // Reset to idle so that a later execute() schedules the drainer again.
                synchronized (queue) {
                    state = IDLE;
                }
                throw e;
            }
        }

        public final void drainQueue() {
            boolean interruptedDuringTask = false;

            boolean hasSetRunning = false;
            try {
                while (true) {
                    Runnable next;
                    synchronized (queue) {
                        if (!hasSetRunning) {
                            // RUNNING on entry means another drainer owns the queue.
                            if (state == RUNNING) {
                                // Another drainer is already running.
                                return;
                            }
                            // Starts a new run.
                            runCount++;
                            state = RUNNING;
                            hasSetRunning = true;
                        }

                        next = queue.poll();
                        if (next == null) {
                            // Returning to IDLE under the lock lets the next execute schedule a
                            // fresh drainer.
                            state = IDLE;
                            return;
                        }
                    }
                    // Remember whether this thread has been interrupted or not.
                    interruptedDuringTask |= Thread.interrupted();
                    try {
                        next.run();
                    } catch (RuntimeException e) {
                        // RuntimeExceptions are logged and draining continues, while Errors reach
                        // run(), which resets the state to IDLE.
                        Logger.e("SequentialExecutor", "Exception while executing runnable " + next, e);
                    }
                }
            } finally {
                if (interruptedDuringTask) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
