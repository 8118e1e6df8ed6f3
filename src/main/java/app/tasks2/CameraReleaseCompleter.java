/*
 * Resolves a release future for a camera in one of two ways chosen by kind: kind 0 queues
 * CaptureRunnable kind 3 with the completer on the camera's executor and labels it with the next
 * request number, while any other kind stores the completer as the camera's single release
 * completer after checking that none is set.
 */
package app.tasks2;

import app.concurrent.FutureCallbacks;

import app.tasks.AnalyticsTracker;

public final class CameraReleaseCompleter implements FutureCallbacks.CompleterResolver {
    public final int kind;
    public final CameraImpl camera;

    public CameraReleaseCompleter(CameraImpl camera, int kind) {
        this.kind = kind;
        this.camera = camera;
    }

    @Override
    public final String attachCompleter(FutureCallbacks.FutureCompleter completer) {
        switch(kind) {
            case 0:
                camera.executor.execute(new CaptureRunnable(camera, 3, completer));
                return "Release[request=" + camera.requestCounter.getAndIncrement() + "]";
            default:
                CameraImpl cameraImpl = camera;
                AnalyticsTracker.checkState("Camera can only be released once, so release completer should be null on creation.", cameraImpl.releaseCompleter == null);
                cameraImpl.releaseCompleter = completer;
                String msg = "Release[camera=" + cameraImpl + "]";
                return msg;
        }
    }
}
