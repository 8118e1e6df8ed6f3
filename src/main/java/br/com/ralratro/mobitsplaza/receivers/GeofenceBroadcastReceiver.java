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
import androidx.work.impl.WorkManagerImpl;

import br.com.ralratro.mobitsplaza.services.GeofenceWorker;

import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import n8.z_2;

/**
 * Rebuilds the geofencing event from the raw intent extras and hands it to GeofenceWorker, which
 * does all further work.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context paramContext, Intent paramIntent) {
        // Stays null when the intent is null or carries neither a geofence list nor an error code.
        // In that case nothing is scheduled.
        GeofencingEvent geofencingEvent = null;
        if (paramIntent != null) {
            int gmsErrorCode = paramIntent.getIntExtra("gms_error_code", -1);
            int transition = paramIntent.getIntExtra("com.google.android.location.intent.extra.transition", -1);
            // Apenas entrada (1), saída (2) e permanência (4) são transições válidas
            if (transition != 1 && transition != 2 && transition != 4) {
                transition = -1;
            }
            ArrayList serializedGeofences = (ArrayList) paramIntent.getSerializableExtra("com.google.android.location.intent.extra.geofence_list");
            ArrayList geofences = null;
            if (serializedGeofences != null) {
                geofences = new ArrayList(serializedGeofences.size());
                int size = serializedGeofences.size();
                for (int i = 0; i < size; i++) {
                    // Each list entry is a marshalled parcel. After unmarshall the read position
                    // is at the end, so it must be reset to 0 before reading.
                    byte[] bytes = (byte[]) serializedGeofences.get(i);
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(bytes, 0, bytes.length);
                    parcel.setDataPosition(0);
                    z_2 geofence = z_2.CREATOR.createFromParcel(parcel);
                    parcel.recycle();
                    geofences.add(geofence);
                }
            }
            Location triggeringLocation = (Location) paramIntent.getParcelableExtra("com.google.android.location.intent.extra.triggering_location");
            // An error-only intent with no geofence list still produces an event, so the error
            // reaches the worker.
            if (geofences != null || gmsErrorCode != -1) {
                geofencingEvent = new GeofencingEvent(gmsErrorCode, transition, geofences);
            }
        }
        if (geofencingEvent == null) {
            Log.e("geofence", "geofencingEvent esta null");
            return;
        }
        int errorCode = geofencingEvent.a;
        int geofenceTransition = geofencingEvent.b;
        boolean hasError = errorCode != -1;
        HashMap<String, Object> params = new HashMap<>();
        params.put("geofencing_event_error_code", errorCode);
        params.put("geofencing_event_transition", geofenceTransition);
        params.put("geofencing_event_has_error", hasError);
        // Only the error code, the transition and the error flag are passed on, under the keys the
        // worker reads.
        WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(GeofenceWorker.class);
        Data inputData = new Data(params);
        // The result is discarded. The call only makes the input fail early if it cannot be
        // serialized within WorkManager's size limit.
        Data.toByteArrayInternal(inputData);
        builder.mWorkSpec.input = inputData;
        WorkRequest request = builder.build();
        WorkManagerImpl.getInstance(paramContext).a(Collections.singletonList(request)).a();
    }
}
