/*
 * Registers one circular entry geofence around coordinates and a radius read from string
 * resources, and delivers its transitions to GeofenceBroadcastReceiver. startGeofencing checks
 * permissions, builds the geofence list and connects a GoogleApiClient. onConnected then builds
 * the request, registers it through the GeofencingClient and disconnects. The client field is
 * shared by these two methods under the instance lock.
 */
package app.navigation;

import com.google.android.gms.common.internal.Preconditions;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.mobitsplaza.receivers.GeofenceBroadcastReceiver;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import androidx.core.content.ContextCompat;

public final class GeofenceManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.common.api.ResultCallback<Status> {

    /**
     * Set by startGeofencing and read later in onConnected, so onConnected depends on an earlier
     * start call.
     */
    public Context context;
    public ArrayList<Geofence> geofences;
    /**
     * Reset to null on every start and created lazily in onConnected, so each start builds a fresh
     * broadcast PendingIntent.
     */
    public PendingIntent geofencePendingIntent;
    /**
     * Guarded by synchronized(this). It is non-null only between connect() in startGeofencing and
     * the disconnect in onConnected.
     */
    private GoogleApiClient googleApiClient;

    @Override
    public void onResult(Status result) {
        Status status = (Status) result;
    }


    /**
     * Null entries are skipped, and every other entry must come from Geofence.Builder. An empty result is rejected
     * with the "No geofence" message.
     */
    public GeofencingRequest buildGeofencingRequest() {
        ArrayList arrayList = new ArrayList();
        if (this.geofences != null && !this.geofences.isEmpty()) {
            Iterator it = this.geofences.iterator();
            while (it.hasNext()) {
                Geofence geofence = (Geofence) it.next();
                if (geofence != null) {
                    arrayList.add(geofence);
                }
            }
        }
        Preconditions.checkArgument(!arrayList.isEmpty(), "No geofence has been added to this request.");
        return new GeofencingRequest.Builder().setInitialTrigger(1).addGeofences(arrayList).build();
    }

    public void startGeofencing(Context context) {
        // Without fine location, or without background location on API 29 and later, the method
        // returns silently and nothing is registered.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == 0 && (Build.VERSION.SDK_INT < 29 || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0)) {
            this.context = context;
            this.geofences = new ArrayList();
            this.geofencePendingIntent = null;
            double latitudeShopping = Double.valueOf(this.context.getString(R.string.latitude_shopping));
            double longitudeShopping = Double.valueOf(this.context.getString(R.string.longitude_shopping));
            float raioGeofence = Float.valueOf(this.context.getString(R.string.raio_geofence));
            // Validate the region before adding it
            Preconditions.checkArgument(!(latitudeShopping < -90.0) && latitudeShopping <= 90.0, "Invalid latitude: " + latitudeShopping);
            Preconditions.checkArgument(!(longitudeShopping < -180.0) && longitudeShopping <= 180.0, "Invalid longitude: " + longitudeShopping);
            Preconditions.checkArgument(raioGeofence > 0.0f, "Invalid radius: " + raioGeofence);
            // Expiration -1 is Geofence.NEVER_EXPIRE, so the region stays registered until it is
            // removed. Every start uses the same fixed request id "1".
            this.geofences.add(new Geofence.Builder().setRequestId("1").setTransitionTypes(1).setCircularRegion(latitudeShopping, longitudeShopping, raioGeofence).setExpirationDuration(-1L).setNotificationResponsiveness(0).build());
            // Connect to the location services; registration continues in onConnected
            synchronized (this) {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this.context);
                builder.addConnectionCallbacks(this);
                builder.addOnConnectionFailedListener(this);
                Api api = LocationServices.API;
                Preconditions.checkNotNull(api, "Api must not be null");
                builder.addApi(api);
                // A client left from an earlier start that never reached onConnected is
                // disconnected, so only one connection is pending.
                if (this.googleApiClient != null) {
                    this.googleApiClient.disconnect();
                }
                this.googleApiClient = builder.build();
                this.googleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            Context context = this.context;
            Api locationApi = LocationServices.API;
            GeofencingClient client = LocationServices.getGeofencingClient(context);
            // Throws IllegalArgumentException on an empty list, and the catch below does not
            // handle it. After startGeofencing the list holds exactly one geofence.
            GeofencingRequest geofencingRequest = buildGeofencingRequest();
            PendingIntent pendingIntent = this.geofencePendingIntent;
            if (pendingIntent == null) {
                Intent intent = new Intent(this.context, GeofenceBroadcastReceiver.class);
                if (Build.VERSION.SDK_INT >= 31) {
                    this.geofencePendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, 167772160);
                } else {
                    this.geofencePendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, 134217728);
                }
                pendingIntent = this.geofencePendingIntent;
            }
            client.addGeofences(geofencingRequest, pendingIntent).addOnSuccessListener(new GeofenceCallback());
        } catch (SecurityException e) {
            Log.e("geofence", "Invalid location permission. You need to use ACCESS_FINE_LOCATION with geofences", e);
        }
        // Runs whether or not registration succeeded, so the client serves only to reach
        // onConnected and is released right after.
        synchronized (this) {
            if (this.googleApiClient != null) {
                this.googleApiClient.disconnect();
                this.googleApiClient = null;
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("geofence", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("geofence", "Connection suspended");
    }
}
