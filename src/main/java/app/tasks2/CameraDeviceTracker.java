/*
 * Keeps camera session sets under one lock and supplies a CameraDevice.StateCallback for them.
 * When the camera device disconnects or reports an error, the callback posts a CameraTask of type
 * 0 onto the serial executor. That task copies activeSessions and sessions under lock and tells
 * each session's processor it closed.
 */
package app.tasks2;

import android.hardware.camera2.CameraDevice;

import app.executor.SerialExecutor;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

public final class CameraDeviceTracker {

    /**
     * CameraTask type 0 holds this lock while it copies activeSessions and sessions.
     */
    public final Object lock = new Object();
    public final Executor executor;
    public final LinkedHashSet sessions = new LinkedHashSet();
    public final LinkedHashSet closingSessions = new LinkedHashSet();
    public final LinkedHashSet activeSessions = new LinkedHashSet();
    public final HashMap callbacks = new HashMap();
    public final StateCallbackImpl stateCallback = new StateCallbackImpl(this);

    public CameraDeviceTracker(SerialExecutor executor) {
        this.executor = executor;
    }

    public static final class StateCallbackImpl extends CameraDevice.StateCallback {

        final CameraDeviceTracker tracker;

        public StateCallbackImpl(CameraDeviceTracker tracker) {
            this.tracker = tracker;
        }

        @Override
        public final void onDisconnected(CameraDevice device) {
            // Disconnect and error take the same path, and the work runs on the executor rather
            // than inside the callback.
            this.tracker.executor.execute(new CameraTask(0, this));
        }

        @Override
        public final void onError(CameraDevice device, int error) {
            this.tracker.executor.execute(new CameraTask(0, this));
        }

        @Override
        public final void onOpened(CameraDevice device) {
        }
    }
}
