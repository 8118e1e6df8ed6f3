/*
 * Runs posted actions one at a time, in order, on a background-priority thread that the
 * constructor starts.
 */
package app.beacon2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public final class BackgroundExecutor {
    public final HandlerThread thread = new HandlerThread("BeaconServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
    public final Handler handler;
    public boolean running;

    public BackgroundExecutor() {
        // The thread must be started before getLooper is called, because its looper only exists
        // once the thread runs.
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
        this.running = false;
    }

    public final void post(Runnable action) {
        // While running is true, actions are dropped rather than queued.
        if (!this.running) {
            this.handler.post(action);
        }
    }
}
