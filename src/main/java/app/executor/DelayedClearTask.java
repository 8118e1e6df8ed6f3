/*
 * Clears the owning task's pending reference and, only when that reference still held a value,
 * removes the owning task's callback from the target's handler.
 */
package app.executor;

import app.handler.HandlerTasks;

/**
 * Removes the posted callback if the pending reference was still set.
 */
public final class DelayedClearTask implements Runnable {
    public final HandlerScheduler.ScheduledTask.CancelAction target;

    public DelayedClearTask(HandlerScheduler.ScheduledTask.CancelAction aTarget) {
        this.target = aTarget;
    }

    @Override
    public final void run() {
        // Swapping in null before removing means a later run finds null and skips removal unless
        // pending is set again.
        if(this.target.this$0.pending.getAndSet(null) != null) {
            HandlerTasks.PostedTask task = this.target;
            task.handler.removeCallbacks(task.this$0);
        }
    }
}
