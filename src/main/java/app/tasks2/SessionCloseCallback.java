/*
 * Runs when a capture session finishes releasing: it drops the session from the queue's
 * releasingSessions and may close the camera device.
 */
package app.tasks2;

public final class SessionCloseCallback implements futures.ResultCallback {

    public final TaskQueue owner;
    public final CaptureSession session;

    public SessionCloseCallback(TaskQueue owner, CaptureSession session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public final void onSuccess(Object result) {
        this.owner.releasingSessions.remove(this.session);
        // States 5, 6 and 7 map to 4, 5 and 6. Values 4 and 6 close the device, and 5 closes it
        // only when deviceError is nonzero; e.g. state 6 with deviceError 0 keeps the device open.
        int state = this.owner.state - 1;
        boolean shouldCloseDevice;
        if (state == 4) {
            shouldCloseDevice = true;
        } else if (state != 5) {
            shouldCloseDevice = state == 6;
        } else if (this.owner.deviceError != 0) {
            shouldCloseDevice = true;
        } else {
            shouldCloseDevice = false;
        }
        if (shouldCloseDevice && this.owner.canCloseDevice() && this.owner.cameraDevice != null) {
            this.owner.cameraDevice.close();
            // Nulling the field means a later callback finds no device and skips the close.
            this.owner.cameraDevice = null;
        }
    }

    @Override
    public final void onFailure(Throwable throwable) {
    }
}
