package scan;

import android.content.Context;
import android.os.SystemClock;

import com.estimote.sdk.service.BeaconService.ScanAlarmBroadcastReceiver;

import app.beacon.ScanCallbackProxy;
import app.beacon2.BackgroundExecutor;

/**
 * A {@link Scanner} that schedules its scan cycle with {@link ScanAlarmBroadcastReceiver}
 * alarms when not in foreground, and with the {@link BackgroundExecutor}'s handler when in foreground.
 */
public final class HybridScanner implements Scanner {

    /** Runs the alarm handling and, in foreground, the delayed cycle tasks. */
    public final BackgroundExecutor handler;
    public final Context context;
    public final Scanner.Listener listener;
    public final ScanStrategy strategy;
    public final boolean backgroundAware;

    /** Current scan periods durations.
     * @see ScanPeriods
     */
    public ScanPeriods scanPeriods;

    // scan state constants
    private static final int STATE_STOPPED = 1;
    private static final int STATE_SCANNING = 2;
    private static final int STATE_PAUSED = 3;

    // internal state
    public int scanState;
    public long startTime;
    public PendingTask pendingTask;
    public long lastScheduleTime = -1L;
    public long scheduledDelay = 0L;
    public AppState appState;

    public HybridScanner(Context context,
                  BackgroundExecutor handler,
                  ScanPeriods scanPeriods,
                  FilteredBleScanner strategy,
                  boolean backgroundAware,
                  ScanCallbackProxy listener) {

        if (handler == null) throw new NullPointerException("handler == null");
        this.handler = handler;
        if (context == null) throw new NullPointerException("context == null");
        this.context = context;
        if (scanPeriods == null) throw new NullPointerException("scanPeriods == null");
        this.scanPeriods = scanPeriods;
        this.listener = listener;
        this.strategy = strategy;
        this.backgroundAware = backgroundAware;
        this.scanState = STATE_STOPPED;
    }

    /** Advances the scan cycle.
     *
     * @param alarmType type of the alarm that executed a trigger,
     *                  ignored when {@code state == STATE_STOPPED}
     */
    @Override
    public final void onAlarm(final AlarmType alarmType) {

        if (this.scanState == STATE_STOPPED) {
            return;
        }
        // in foreground the handler drives the cycle, so system alarms are ignored
        if (alarmType == AlarmType.SYSTEM_ALARM && appState == AppState.FOREGROUND) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // in background the scan keeps running and is restarted once it has
                // run longer than a full cycle plus 7 seconds
                if (backgroundAware && appState == AppState.BACKGROUND) {
                    // Only this branch reads startTime; it is set by start, by the resume and by
                    // the restart below.
                    synchronized (HybridScanner.this) {
                        if (scanState == STATE_PAUSED) {
                            strategy.start();
                            startTime = SystemClock.elapsedRealtime();
                            scanState = STATE_SCANNING;
                        }
                    }
                    if (scanState == STATE_SCANNING && startTime != -1) {
                        final long currentTime = SystemClock.elapsedRealtime();
                        // Example: scanMillis 10000 and pauseMillis 5000 give a restart once more
                        // than 22000 ms have passed.
                        if (currentTime - startTime > scanPeriods.scanMillis + scanPeriods.pauseMillis + 7000L) {
                            strategy.stop();
                            strategy.start();
                            startTime = SystemClock.elapsedRealtime();
                            listener.onBatchEnd();
                        }
                    }
                    // In this mode the scan never pauses, and the next check comes after
                    // scanMillis.
                    scheduleAlarm(context, scanPeriods.scanMillis);
                } else {
                    if (HybridScanner.this.scanState == STATE_SCANNING) {
                        HybridScanner.this.listener.onBatchEnd();
                        // A zero pause keeps the scan running and only ends a batch every
                        // scanMillis.
                        if (HybridScanner.this.scanPeriods.pauseMillis != 0L) {
                            strategy.stop();
                            scanState = STATE_PAUSED;
                            scheduleAlarm(context, scanPeriods.pauseMillis);
                        } else {
                            scheduleAlarm(context, scanPeriods.scanMillis);
                        }
                    } else if (HybridScanner.this.scanState == STATE_PAUSED) {
                        synchronized (HybridScanner.this) {
                            if (scanState == STATE_PAUSED) {
                                strategy.start();
                                scanState = STATE_SCANNING;
                                scheduleAlarm(context, scanPeriods.scanMillis);
                            }
                        }
                    }
                }
            }
        });
    }

    /** Sets the scan periods and the app state. While scanning or paused, cancels the
     * pending alarm and schedules a new one.
     *
     * @param scanPeriods to be classified as current one
     * @param appState used to queue a proper future task, determining foreground or background operations
     */
    @Override
    public final void updatePeriods(final ScanPeriods scanPeriods, final AppState appState) {
        // Equal periods and an unchanged app state change nothing.
        if (scanPeriods.equals(this.scanPeriods) && appState == this.appState) {
            return;
        }
        if (scanState == STATE_SCANNING || scanState == STATE_PAUSED) { //update if in correct state
            // Called before appState is updated, so the cancellation matches the old app state. It
            // also runs before scanPeriods is replaced, so cancelAlarm can compare old and new
            // scan durations.
            cancelAlarm(context, scanPeriods);
            // Set before scheduling, so the new alarm follows the new app state.
            this.appState = appState;
            scheduleAlarm(this.context, scanPeriods.scanMillis);
        } else {
            this.appState = appState;
        }
        this.scanPeriods = scanPeriods;
    }

    public final void cancelAlarm(Context context, ScanPeriods scanPeriods) {
        if (this.appState == AppState.FOREGROUND) {
            // Removes only the task currently held in pendingTask.
            handler.handler.removeCallbacks(pendingTask);
        } else {
            // Read as (scan duration changed while scanning) or stopped, since && binds tighter
            // than ||.
            if (this.scanPeriods.scanMillis != scanPeriods.scanMillis && scanState == STATE_SCANNING || scanState == STATE_STOPPED) {
                ScanAlarmBroadcastReceiver.a(context);
            }
        }
    }

    public final void scheduleAlarm(Context context, long delay) {
        if (this.appState == AppState.FOREGROUND) {
            // Each call replaces the reference, so only this task can later be removed by
            // cancelAlarm.
            pendingTask = new PendingTask();
            if (!handler.running) {
                handler.handler.postDelayed(pendingTask, delay);
            }

            // The ScanAlarmBroadcastReceiver call is repeated only once scheduledDelay has passed
            // since the last one. The starting value of -1 lets the first call through.
            if ((lastScheduleTime == 0L) ||
                    (SystemClock.elapsedRealtime() - scheduledDelay) > lastScheduleTime) {
                lastScheduleTime = SystemClock.elapsedRealtime();
                // wake up every (scanMillis + pauseMillis) * 4, but use 10 sec at most
                scheduledDelay = Math.min((scanPeriods.scanMillis + scanPeriods.pauseMillis) * 4, 10000);
                // Example: scanMillis 1000 and pauseMillis 500 give 6000 ms; 3000 and 0 would give
                // 12000, capped at 10000.
                ScanAlarmBroadcastReceiver.b(context, scheduledDelay);
            }
        } else {
            ScanAlarmBroadcastReceiver.b(context, delay);
        }
    }

    /** Cancels the pending alarm or handler task and destroys the scan strategy.
     */
    @Override
    public final synchronized void destroy() {
        // Set to STATE_STOPPED before cancelAlarm, so that in background its condition holds and
        // ScanAlarmBroadcastReceiver.a is called.
        this.scanState = STATE_STOPPED;
        cancelAlarm(context, scanPeriods);
        strategy.destroy();
    }

    @Override
    public final synchronized boolean start() {
        // Paused also counts as started, so start does not end a pause early.
        if (scanState == STATE_SCANNING || scanState == STATE_PAUSED) {
            return true;
        }
        // If the strategy fails, nothing is scheduled and the state stays STATE_STOPPED.
        if (!strategy.start()) {
            return false;
        }

        scheduleAlarm(context, scanPeriods.scanMillis);
        startTime = SystemClock.elapsedRealtime();
        this.scanState = STATE_SCANNING;
        return true;
    }

    @Override
    public final synchronized void stop() {

        if (scanState == STATE_STOPPED) {
            return;
        }
        // Same ordering as in destroy. In foreground only the handler task is removed; any later
        // alarm is dropped by the STATE_STOPPED check in onAlarm.
        this.scanState = STATE_STOPPED;
        cancelAlarm(context, scanPeriods);
        strategy.stop();
    }

    /** Posted to the handler in foreground to trigger the next handler alarm. */
    public final class PendingTask implements Runnable {
        @Override
        public final void run() {
            // Goes through onAlarm, so the STATE_STOPPED check and the handler post still apply.
            onAlarm(AlarmType.HANDLER_ALARM);
        }
    }
}
