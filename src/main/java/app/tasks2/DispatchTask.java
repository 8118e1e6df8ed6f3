/*
 * Runs one of several small deferred jobs, chosen by an integer type code, with the target and
 * payload cast to the types that branch expects. Some branches only forward: they drain a task
 * queue, deliver a result, message or surface event, or pass values to helpers. Others change
 * shared static state: they queue app events and then flush now or schedule a flush, persist a
 * session's queued events, write a preference string, re-queue failed events for retry, or restart
 * an indexing timer. Each caller must pair a type code with matching target and payload types, or
 * run throws ClassCastException.
 */
package app.tasks2;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.Surface;

import androidx.window.layout.SidecarWindowBackend;
import androidx.window.layout.WindowLayoutInfo;

import app.collections.CollectionUtils;
import app.events.AccessTokenKey;
import app.events.AppEvent;
import app.events.AppEventStore;
import app.events.AppEventsQueue;
import app.events.EventStoreLock;
import app.events.FlushReason;
import app.events.FlushScheduler;
import app.events.PersistedEvents;
import app.events.PersistedEventsStore;
import app.events.SharedPrefsStore;
import app.indexing.IndexingScheduler;
import app.messaging.EventSource;
import app.messaging.Message2;
import app.messaging.MessageBus.MessageSink;
import app.messaging.SurfaceEvent;
import app.model.Event;
import app.processed.ProcessedEventsCache;
import app.results.ResultDispatcher;
import app.scanner.CameraScanner;
import app.session.SessionMap;
import app.util.SurfaceConsumer;

import io.flutter.plugins.webviewflutter.JavaScriptChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The three fields are final, so a task always runs the same branch, and running it again repeats
 * that branch's side effects.
 */
public final class DispatchTask implements Runnable {
    public final Object target;
    /**
     * Values 0 through 10 select their own branches; any other value, including negatives, falls
     * to the default branch.
     */
    public final int taskType;
    public final Object payload;

    public DispatchTask(Object target, int taskType, Object payload) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0: {
                TaskQueue queue = (TaskQueue) target;
                Collection tasks = (Collection) payload;
                try {
                    queue.executeAll(tasks);
                } finally {
                    // Releasing in finally frees pendingWork even when executeAll throws, so the
                    // queue is not left holding it.
                    queue.pendingWork.release();
                }
                return;
            }
            case 1: {
                EventSource source = (EventSource) target;
                ResultDispatcher.ResultCallback callback = (ResultDispatcher.ResultCallback) payload;
                callback.onResult(source);
                return;
            }
            case 2: {
                MessageSink sink = (MessageSink) target;
                Message2 message = (Message2) payload;
                sink.deliver(message);
                return;
            }
            case 3: {
                SurfaceConsumer consumer = (SurfaceConsumer) target;
                Surface surface = (Surface) payload;
                consumer.accept(new SurfaceEvent(4, surface));
                return;
            }
            case 4:
                SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a((SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) target, (WindowLayoutInfo) payload);
                return;
            case 5: {
                CameraScanner scanner = (CameraScanner) target;
                Event event = (Event) payload;
                // While the scanner is inactive the event is dropped, not buffered.
                if (scanner.active) {
                    scanner.listener.onEvent(event);
                }
                return;
            }
            case 6: {
                AccessTokenKey key = (AccessTokenKey) target;
                AppEvent event = (AppEvent) payload;
                SessionMap sessions = AppEventStore.sessions;
                // If no queue exists for this key, the event is silently discarded.
                synchronized (sessions) {
                    AppEventsQueue queue = sessions.get(key);
                    if (queue != null) {
                        queue.add(event);
                    }
                }
                // Scheduling is ensured even when the event was discarded above.
                FlushScheduler.Controller.ensureScheduled();
                // Count the events still pending across all sessions
                int pendingCount = 0;
                SessionMap allSessions = AppEventStore.sessions;
                synchronized (allSessions) {
                    // Each queue's lock is taken while the sessions lock is held, so the order is
                    // always sessions first, then queue.
                    for (AppEventsQueue queue : (Collection<AppEventsQueue>) ((HashMap) allSessions.map).values()) {
                        synchronized (queue) {
                            pendingCount += queue.events.size();
                        }
                    }
                }
                // The test is strict: with a threshold of 100, 101 pending events flush at once,
                // while exactly 100 only schedule a delayed flush.
                if (pendingCount > AppEventStore.flushThreshold) {
                    AppEventStore.flush(FlushReason.EVENT_THRESHOLD);
                } else if (AppEventStore.scheduledFlush == null) {
                    // Storing the handle means later events do not schedule another flush while
                    // this one is recorded.
                    AppEventStore.scheduledFlush = AppEventStore.executor.schedule(AppEventStore.flushRunnable, 15L, TimeUnit.SECONDS);
                }
                return;
            }
            case 7: {
                AccessTokenKey key = (AccessTokenKey) target;
                AppEventsQueue queue = (AppEventsQueue) payload;
                // Holding the class lock makes load, add and save one step, so two runs cannot
                // each load the same snapshot and overwrite the other's additions.
                synchronized (EventStoreLock.class) {
                    PersistedEvents stored = PersistedEventsStore.load();
                    ArrayList events;
                    // Take the queued events and leave an empty list behind
                    synchronized (queue) {
                        events = queue.events;
                        // Swapping lists under the queue lock sends events added afterwards to the
                        // new list, so each event is persisted once.
                        queue.events = new ArrayList<>();
                    }
                    stored.addEvents(key, events);
                    PersistedEventsStore.save(stored);
                }
                return;
            }
            case 8: {
                String key = (String) target;
                String value = (String) payload;
                // Initialization is lazy and happens on the first write.
                if (!SharedPrefsStore.initialized.get()) {
                    SharedPrefsStore.INSTANCE.initialize();
                }
                SharedPreferences prefs = SharedPrefsStore.sharedPreferences;
                if (prefs == null) {
                    throw new IllegalStateException("sharedPreferences has not been initialized");
                }
                // apply commits in memory and writes to disk asynchronously, so this returns
                // before the write finishes.
                prefs.edit().putString(key, value).apply();
                return;
            }
            case 9: {
                Integer code = (Integer) target;
                List events = (List) payload;
                // Retryable codes re-queue the events until the retry limit is reached
                if (!CollectionUtils.contains(ProcessedEventsCache.ignoredCodes, code)
                        && CollectionUtils.contains(ProcessedEventsCache.retryCodes, code)) {
                    // Trace: retryCount 0 through 4 each re-queue and count up to 5; the next
                    // retryable failure clears the whole pending list, not only these events, and
                    // resets to 0.
                    if (ProcessedEventsCache.retryCount >= 5) {
                        ProcessedEventsCache.getPendingEvents().clear();
                        ProcessedEventsCache.retryCount = 0;
                    } else {
                        // Inserting at index 0 puts retried events ahead of newer ones and keeps
                        // their order.
                        ProcessedEventsCache.getPendingEvents().addAll(0, events);
                        ProcessedEventsCache.retryCount++;
                    }
                }
                return;
            }
            case 10: {
                IndexingScheduler scheduler = (IndexingScheduler) target;
                TimerTask indexingTask = (TimerTask) payload;
                try {
                    Timer oldTimer = scheduler.timer;
                    // Cancelling the old timer leaves one timer running the indexing task.
                    if (oldTimer != null) {
                        oldTimer.cancel();
                    }
                    scheduler.pendingRequest = null;
                    Timer timer = new Timer();
                    // The task runs at once and then every 1000 ms; a TimerTask that was scheduled
                    // before throws IllegalStateException here, which the catch logs.
                    timer.scheduleAtFixedRate(indexingTask, 0L, 1000L);
                    scheduler.timer = timer;
                } catch (Exception e) {
                    Log.e(IndexingScheduler.TAG, "Error scheduling indexing job", e);
                }
                return;
            }
            default:
                // Type 11 and any unknown code reach this branch.
                JavaScriptChannel.b((JavaScriptChannel) target, (String) payload);
                return;
        }
    }
}
