/*
 * Re-registers the app's geofences through GeofenceManager on every broadcast it gets, with no
 * check of the intent's action.
 */
package br.com.ralratro.mobitsplaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.navigation.GeofenceManager;

public class MyPackageReplacedReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // restart geofencing after app update
        new GeofenceManager().startGeofencing(context);
    }
}
