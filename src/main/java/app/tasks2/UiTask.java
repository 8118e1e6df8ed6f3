/*
 * Runs one UI or lifecycle job selected by type and casts payload to the class that case expects.
 * The jobs include reopening a camera device, running a camera job, cancelling a message's future,
 * dispatching pause and stop events, hiding barcode corner dots and attaching click tracking to
 * text views. Others post updater work, push the network status to an event sink, or hand payloads
 * to PlatformViewsController.a or, for other codes, InstanceManager.a.
 */
package app.tasks2;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import analytics.AnalyticsTracker;

import br.com.ralratro.mbleitornf.MBLBarcodeActivity;

import app.network.NetworkStateStreamHandler;

import filters.ViewFilters;

import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.plugins.webviewflutter.InstanceManager;

import java.util.ArrayList;

public final class UiTask implements Runnable {

    public final int type;
    public final Object payload;

    public UiTask(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                TaskQueue.DeviceStateCallback.ReopenTask task = (TaskQueue.DeviceStateCallback.ReopenTask) payload;
                // A cancelled task does nothing. Otherwise checkState receives whether the queue's
                // state is 6, and then openDevice(true) runs.
                if (!task.cancelled) {
                    AnalyticsTracker.checkState(null, task.outer.taskQueue.state == 6);
                    task.outer.taskQueue.openDevice(true);
                    return;
                }
                return;

            case 1:
                CameraJob presenter = (CameraJob) payload;
                CameraJob.execute(presenter);
                return;

            case 2:
                support.Message2 message = (support.Message2) payload;
                message.future.cancel(true);
                return;

            case 3:
                androidx.lifecycle.t_2 registry = (androidx.lifecycle.t_2) payload;
                // ON_PAUSE is passed to p.f only while l is 0, which also sets m. ON_STOP follows
                // only when k is 0 and m is set, whether by this run or an earlier one, and then n
                // is set.
                if (registry.l == 0) {
                    registry.m = true;
                    registry.p.f(androidx.lifecycle.Lifecycle.Event.ON_PAUSE);
                }
                if (registry.k == 0 && registry.m) {
                    registry.p.f(androidx.lifecycle.Lifecycle.Event.ON_STOP);
                    registry.n = true;
                    return;
                }
                return;

            case 4:
                MBLBarcodeActivity activity2 = (MBLBarcodeActivity) payload;
                // Hides the four dots that CameraTask type 2 positions and shows; each null dot is
                // skipped.
                ImageView cornerDot1 = activity2.cornerDot1;
                if (cornerDot1 != null) {
                    cornerDot1.setVisibility(View.GONE);
                }
                ImageView cornerDot2 = activity2.cornerDot2;
                if (cornerDot2 != null) {
                    cornerDot2.setVisibility(View.GONE);
                }
                ImageView cornerDot3 = activity2.cornerDot3;
                if (cornerDot3 != null) {
                    cornerDot3.setVisibility(View.GONE);
                }
                ImageView cornerDot4 = activity2.cornerDot4;
                if (cornerDot4 != null) {
                    cornerDot4.setVisibility(View.GONE);
                    return;
                }
                return;

            case 5:
                viewscan.ViewObserver watcher = (viewscan.ViewObserver) payload;
                try {
                    // rootView and activity both come from activityRef, and if either is null the
                    // scan stops.
                    View rootView = validation.CpfValidator.getRootView(watcher.activityRef.get());
                    Activity activity = watcher.activityRef.get();
                    if (rootView == null || activity == null) {
                        return;
                    }
                    for (View view : (ArrayList<View>) viewscan.ViewHierarchy.collectViews(rootView)) {
                        if (!ViewFilters.isExcluded(view)) {
                            String text = viewscan.ViewHierarchy.getTextOf(view);
                            // Only views whose text is 1 to 300 characters long get a click
                            // tracker, so an empty label or a 301-character paragraph is skipped.
                            // The activity's local class name is passed along with each view.
                            if (text.length() > 0 && text.length() <= 300) {
                                String localClassName = activity.getLocalClassName();
                                viewscan.ViewClickTracker.Companion.attach(view, rootView, localClassName);
                            }
                        }
                    }
                    return;
                } catch (Exception e) {
                    // failures while scanning the views are ignored
                    return;
                }

            case 6:
                updates.Updater updater = (updates.Updater) payload;
                // The updater's work is posted to updater.executor as TaskRunnable kind 5 instead
                // of running on this thread.
                updater.executor.execute(new futures.TaskRunnable(5, updater));
                return;

            case 7:
                NetworkStateStreamHandler streamHandler = (NetworkStateStreamHandler) payload;
                // Each run reads connectivityWrapper.getStatus() at that moment and passes the
                // result to eventSink.success.
                streamHandler.eventSink.success(streamHandler.connectivityWrapper.getStatus());
                return;

            case 8:
                PlatformViewsController controller = (PlatformViewsController) payload;
                PlatformViewsController.a(controller);
                return;

            default:
                InstanceManager.a((InstanceManager) payload);
                return;
        }
    }
}
