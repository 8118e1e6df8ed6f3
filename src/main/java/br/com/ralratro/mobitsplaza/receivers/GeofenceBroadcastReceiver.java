/*
 * Turns a geofencing event into a one-time WorkManager job. The event's error code, transition and
 * an error flag are copied into the job's input Data under fixed keys, and GeofenceWorker reads
 * those same keys back, so renaming a key here needs the same change there. An intent that yields
 * no event is logged and dropped. The receiver does no other handling itself.
 */
package br.com.ralratro.mobitsplaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.WorkManager;

import br.com.ralratro.mobitsplaza.services.GeofenceWorker;

import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;


public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context paramContext, Intent paramIntent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(paramIntent);
        if (geofencingEvent == null) {
            Log.e("geofence", "geofencingEvent esta null");
            return;
        }
        int errorCode = geofencingEvent.getErrorCode();
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        // A code of -1 is treated as no error; any other value sets the flag the worker checks
        // first.
        boolean hasError = errorCode != -1;
        HashMap<String, Object> params = new HashMap<>();
        params.put("geofencing_event_error_code", errorCode);
        params.put("geofencing_event_transition", geofenceTransition);
        params.put("geofencing_event_has_error", hasError);
        WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(GeofenceWorker.class);
        Data inputData = new Data(params);
        Data.toByteArrayInternal(inputData);
        builder.setInputData(inputData);
        WorkRequest request = builder.build();
        WorkManager.getInstance(paramContext).enqueue(Collections.singletonList(request));
    }
}
