package scan;

import android.content.Context;

import com.estimote.sdk.service.BeaconService.ScanAlarmBroadcastReceiver;

import app.beacon.ScanCallbackProxy;
import app.beacon2.BackgroundExecutor;

/**
 * Scanner that alternates scan and pause periods, scheduled through
 * {@link ScanAlarmBroadcastReceiver}, with the alarm handling run on a {@link BackgroundExecutor}.
 */
public final class AlarmScanner implements Scanner {

    /** Runs the alarm handling. */
    public final BackgroundExecutor handler;
    public final Context context;
    public final Scanner.Listener listener;
    public final ScanStrategy strategy;

    /** Current scan periods durations.
     * @see ScanPeriods
     */
    public ScanPeriods scanPeriods;

    // scan state constants
    private static final int STATE_STOPPED = 1;
    private static final int STATE_SCANNING = 2;
    private static final int STATE_PAUSED = 3;

    // internal state
    public int state;

    public AlarmScanner(Context context,
                 BackgroundExecutor handler,
                 ScanPeriods scanPeriods,
                 LegacyBleScanner strategy,
                 ScanCallbackProxy listener) {

        if (handler == null) throw new NullPointerException("handler == null");
        this.handler = handler;
        if (context == null) throw new NullPointerException("context == null");
        this.context = context;
        if (scanPeriods == null) throw new NullPointerException("scanPeriods == null");
        this.scanPeriods = scanPeriods;
        this.listener = listener;
        this.strategy = strategy;
        this.state = STATE_STOPPED;
    }

    /** Switches between the scan and the pause period.
     *
     * @param alarmType type of the alarm that executed a trigger,
     *                  ignored when {@code state == STATE_STOPPED}
     */
    @Override
    public final void onAlarm(final AlarmType alarmType) {
        // This is checked on the calling thread. The posted task reads the state again, since it
        // may have changed by then.
        if (this.state == STATE_STOPPED) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AlarmScanner.this.state == STATE_SCANNING) {
                    AlarmScanner.this.stop();
                    AlarmScanner.this.listener.onBatchEnd();
                    // Must come after stop(), which sets STATE_STOPPED; in the other order the
                    // next alarm would be ignored.
                    state = STATE_PAUSED;
                    if (scanPeriods.pauseMillis == 0L) {
                        // A zero pause posts another task at once, which finds STATE_PAUSED and
                        // restarts scanning.
                        AlarmScanner.this.onAlarm(alarmType);
                    } else {
                        ScanAlarmBroadcastReceiver.b(context, scanPeriods.pauseMillis);
                    }
                } else if (AlarmScanner.this.state == STATE_PAUSED) {
                    // If the strategy fails to start, the state stays STATE_PAUSED.
                    AlarmScanner.this.start();
                }
            }
        });
    }

    /** Sets the scan periods parameters. If both the scan and the pause durations change,
     * the pending {@link ScanAlarmBroadcastReceiver} alarm is rescheduled.
     *
     * @param scanPeriods to be classified as current one
     * @param appState not used by this scanner
     */
    @Override
    public final void updatePeriods(final ScanPeriods scanPeriods, final AppState appState) {
        // The old periods are compared before being replaced below. Only when both durations
        // differ is anything rescheduled; a change to one alone takes effect from the next cycle.
        ScanPeriods curr = this.scanPeriods;
        if (curr.scanMillis != scanPeriods.scanMillis
                && curr.pauseMillis != scanPeriods.pauseMillis) {
            ScanAlarmBroadcastReceiver.a(this.context);

            if (state == STATE_SCANNING) {
                ScanAlarmBroadcastReceiver.b(context, scanPeriods.scanMillis);
            } else if (state == STATE_PAUSED) {
                ScanAlarmBroadcastReceiver.b(context, scanPeriods.pauseMillis);
            }
        }
        this.scanPeriods = scanPeriods;
    }

    /** Cancels the pending alarm and destroys the scan strategy.
     */
    @Override
    public final void destroy() {
        // Unlike stop, this runs whatever the current state.
        ScanAlarmBroadcastReceiver.a(this.context);
        this.state = STATE_STOPPED;
        strategy.destroy();
    }

    @Override
    public final boolean start() {
        // Already scanning counts as success, so a repeated call does not restart the strategy.
        if (this.state == STATE_SCANNING) {
            return true;
        }

        ScanAlarmBroadcastReceiver.b(context, scanPeriods.scanMillis);
        if (!strategy.start()) {
            return false;
        }
        state = STATE_SCANNING;
        return true;
    }

    @Override
    public final void stop() {
        // Stopping from STATE_PAUSED still cancels and stops the strategy.
        if (this.state == STATE_STOPPED) {
            return;
        }
        ScanAlarmBroadcastReceiver.a(this.context);
        this.state = STATE_STOPPED;
        strategy.stop();
    }
}
