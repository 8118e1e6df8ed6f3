/*
 * Runs one of several unrelated jobs, chosen by the type code fixed at construction, and casts
 * payload to the class that code expects. A wrong pairing fails with ClassCastException only when
 * the task runs. CameraDeviceTracker posts type 0 to report closed sessions. The other codes
 * release an image surface holder, show or hide corner markers on two barcode activities, run a
 * scheduled job, or drain a channel handler's pending calls; any other code hands payload to
 * InstanceManager.a.
 */
package app.tasks2;

import android.view.View;
import android.widget.ImageView;

import br.com.ralratro.mbleitornf.MBLBarcodeActivity;
import br.com.ralratro.mobitsplaza.BarcodeActivity;

import io.flutter.plugins.webviewflutter.InstanceManager;

import java.util.LinkedHashSet;

public final class CameraTask implements Runnable {

    public final int type;
    public final Object payload;

    public CameraTask(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                CameraDeviceTracker.StateCallbackImpl callback = (CameraDeviceTracker.StateCallbackImpl) payload;
                // LinkedHashSet keeps insertion order and drops duplicates, so active sessions
                // come first and a session held in both sets is notified once; e.g. active {A} and
                // sessions {A, B} give A, then B.
                LinkedHashSet set = new LinkedHashSet();
                synchronized (callback.tracker.lock) {
                    set.addAll(new LinkedHashSet(callback.tracker.activeSessions));
                    set.addAll(new LinkedHashSet(callback.tracker.sessions));
                }

                // onClosed runs after the lock is released and walks the copy, so the list stays
                // fixed even if the tracker's sets change during the loop.
                for (CameraSession session : (LinkedHashSet<CameraSession>) set) {
                    session.getProcessor().onClosed(session);
                }
                return;

            case 1:
                support.ImageSurfaceHolder holder = (support.ImageSurfaceHolder) payload;
                synchronized (holder.lock) {
                    // The released flag makes the release idempotent: a second run finds it true
                    // and does nothing. It is set last, so if closing or releasing throws, a later
                    // run tries again.
                    if (!holder.released) {
                        holder.imageReader.close();
                        holder.surface.release();
                        holder.listener.onReleased();
                        holder.released = true;
                    }
                    return;
                }

            case 2:
                MBLBarcodeActivity activity2 = (MBLBarcodeActivity) payload;
                View cornerDot1 = activity2.cornerDot1;
                if (cornerDot1 != null) {
                    // Dots 1 and 3 share X from rectLeft, and dots 1 and 2 share Y from rectTop.
                    // Each dot is skipped while it is null.
                    cornerDot1.setX(activity2.rectLeft);
                    activity2.cornerDot1.setY(activity2.rectTop);
                    activity2.cornerDot1.setVisibility(View.VISIBLE);
                    // bringToFront lifts each shown dot above its siblings in the parent.
                    activity2.cornerDot1.bringToFront();
                }
                View cornerDot2 = activity2.cornerDot2;
                if (cornerDot2 != null) {
                    cornerDot2.setX(activity2.rectRight);
                    activity2.cornerDot2.setY(activity2.rectTop);
                    activity2.cornerDot2.setVisibility(View.VISIBLE);
                    activity2.cornerDot2.bringToFront();
                }
                View cornerDot3 = activity2.cornerDot3;
                if (cornerDot3 != null) {
                    cornerDot3.setX(activity2.rectLeft);
                    activity2.cornerDot3.setY(activity2.rectBottom);
                    activity2.cornerDot3.setVisibility(View.VISIBLE);
                    activity2.cornerDot3.bringToFront();
                }
                View cornerDot4 = activity2.cornerDot4;
                if (cornerDot4 != null) {
                    cornerDot4.setX(activity2.rectRight);
                    activity2.cornerDot4.setY(activity2.rectBottom);
                    activity2.cornerDot4.setVisibility(View.VISIBLE);
                    activity2.cornerDot4.bringToFront();
                    return;
                }
                return;

            case 3:
                BarcodeActivity activity = (BarcodeActivity) payload;
                ImageView cornerView1 = activity.cornerView1;
                if (cornerView1 != null) {
                    // GONE hides each corner view and also frees its layout space; null views are
                    // skipped.
                    cornerView1.setVisibility(View.GONE);
                }
                ImageView cornerView2 = activity.cornerView2;
                if (cornerView2 != null) {
                    cornerView2.setVisibility(View.GONE);
                }
                ImageView cornerView3 = activity.cornerView3;
                if (cornerView3 != null) {
                    cornerView3.setVisibility(View.GONE);
                }
                ImageView cornerView4 = activity.cornerView4;
                if (cornerView4 != null) {
                    cornerView4.setVisibility(View.GONE);
                    return;
                }
                return;

            case 4:
                internal.ScheduledJob.execute((internal.ScheduledJob) payload);
                return;

            case 5:
                channel.ChannelHandler handler = (channel.ChannelHandler) payload;
                // The head call runs before it is removed, and currentCall is checked again before
                // each call, so a call that sets currentCall stops the drain. E.g. with three
                // pending calls where the second sets it, two run and are removed and the third
                // waits. If a task throws, it stays at the head.
                while (!handler.pendingCalls.isEmpty() && handler.currentCall == null) {
                    ((requests.PendingCall) handler.pendingCalls.get(0)).task.run();
                    handler.pendingCalls.remove(0);
                }
                return;

            default:
                InstanceManager.a((InstanceManager) payload);
                return;
        }
    }
}
