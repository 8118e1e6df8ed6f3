/*
 * Success listener attached to the geofence registration task in GeofenceManager; it takes no
 * action on the result.
 */
package app.navigation;

public final class GeofenceCallback implements com.google.android.gms.tasks.OnSuccessListener<Void> {
    @Override
    public final void onSuccess(Void result) {
        Void unused = (Void) result;
    }
}
