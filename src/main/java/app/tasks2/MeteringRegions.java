/*
 * Holds the auto-exposure, autofocus and white-balance metering rectangles, each starting as an
 * empty array. It also carries a volatile updated flag, an optional pending completer and its
 * owner.
 */
package app.tasks2;

import android.hardware.camera2.params.MeteringRectangle;

public final class MeteringRegions {

    public volatile boolean updated = false;
    public MeteringRectangle[] aeRegions = new MeteringRectangle[0];
    public MeteringRectangle[] afRegions = new MeteringRectangle[0];
    public MeteringRectangle[] awbRegions = new MeteringRectangle[0];
    public concurrent.FutureAdapter.Completer<Void> pendingFuture = null;
    public final ScheduledCallback owner;

    public MeteringRegions(ScheduledCallback owner) {
        this.owner = owner;
    }
}
