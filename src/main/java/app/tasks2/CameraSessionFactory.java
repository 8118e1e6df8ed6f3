/*
 * Builds one CameraSessionImpl per camera id and keys each by its id. All sessions share one
 * helper instance and one CameraManagerCompat. The manager is taken from obj when obj is one;
 * otherwise it is created for the running SDK level.
 */
package app.tasks2;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import cameracompat.CameraManagerApi29;
import cameracompat.CameraManagerCompat;
import cameracompat.CameraManagerImpl;
import cameraimpl.CameraSessionSource;
import camerautil.CameraSupport;

public final class CameraSessionFactory implements CameraSessionSource {
    /**
     * The same instance is handed to every session created in the constructor.
     */
    public final CameraHelper cache;
    /**
     * Maps each camera id string from the constructor's set to its CameraSessionImpl; the set
     * rules out duplicate ids.
     */
    public final HashMap cameraSessions = new HashMap();

    public CameraSessionFactory(Context context, Object obj, Set<String> set) {
        android.support.v4.media.b_2 helper = new android.support.v4.media.b_2();
        this.cache = helper;
        CameraManagerCompat cameraManagerCompat;
        // A caller-supplied manager is used as is, so no platform manager is created.
        if (obj instanceof CameraManagerCompat) {
            cameraManagerCompat = (CameraManagerCompat) obj;
        } else {
            // Called for its side effect; the returned instance is not needed here.
            CameraSupport.getInstance();
            // From API 29 the Api29 variant is wrapped; below it the base implementation is
            // wrapped.
            cameraManagerCompat = new CameraManagerCompat(Build.VERSION.SDK_INT >= 29 ? new CameraManagerApi29(context) : new CameraManagerImpl(context));
        }
        // Dereferences context, so a null context fails here with NullPointerException even when
        // obj supplied the manager.
        context.getClass();
        Iterator<String> it = set.iterator();
        while (it.hasNext()) {
            String str = it.next();
            // Every session receives the same manager and helper, so they are shared rather than
            // per camera.
            this.cameraSessions.put(str, new CameraSessionImpl(context, str, cameraManagerCompat, helper));
        }
    }
}
