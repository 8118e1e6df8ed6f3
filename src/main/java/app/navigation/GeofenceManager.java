package app.navigation;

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

import n8.z_2;

/**
 * Registers a single geofence at the latitude_shopping and longitude_shopping resources, with
 * radius raio_geofence.
 */
public final class GeofenceManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, r7.d_2 {

    public Context context;
    public ArrayList<y8.b_2> geofences;
    public PendingIntent geofencePendingIntent;

    @Override
    public void a(r7.c_2 result) {
        Status status = (Status) result;
    }


    /**
     * Null entries are skipped, and every other entry must be a z_2. An empty result is rejected
     * with the "No geofence" message.
     */
    public y8.e_2 buildGeofencingRequest() {
        ArrayList arrayList = new ArrayList();
        if (this.geofences != null && !this.geofences.isEmpty()) {
            Iterator it = this.geofences.iterator();
            while (it.hasNext()) {
                y8.b_2 geofence = (y8.b_2) it.next();
                if (geofence != null) {
                    u7.n_2.b(geofence instanceof z_2, "Geofence must be created using Geofence.Builder.");
                    arrayList.add((z_2) geofence);
                }
            }
        }
        u7.n_2.b(!arrayList.isEmpty(), "No geofence has been added to this request.");
        return new y8.e_2(arrayList, 1, "", null);
    }

    public void startGeofencing(Context context) {
        // Does nothing unless the fine-location check returns 0, and from API 29 the
        // background-location check too.
        if (u0.a_2.a(context, "android.permission.ACCESS_FINE_LOCATION") == 0 && (Build.VERSION.SDK_INT < 29 || u0.a_2.a(context, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0)) {
            this.context = context;
            this.geofences = new ArrayList();
            // Cleared so that onConnected builds a fresh PendingIntent for this start.
            this.geofencePendingIntent = null;
            // Double.valueOf throws NumberFormatException if a resource does not hold a number.
            double latitudeShopping = Double.valueOf(this.context.getString(R.string.latitude_shopping));
            double longitudeShopping = Double.valueOf(this.context.getString(R.string.longitude_shopping));
            float raioGeofence = Float.valueOf(this.context.getString(R.string.raio_geofence));
            // Validate the region before adding it
            u7.n_2.b(!(latitudeShopping < -90.0) && latitudeShopping <= 90.0, "Invalid latitude: " + latitudeShopping);
            u7.n_2.b(!(longitudeShopping < -180.0) && longitudeShopping <= 180.0, "Invalid longitude: " + longitudeShopping);
            u7.n_2.b(raioGeofence > 0.0f, "Invalid radius: " + raioGeofence);
            this.geofences.add(new z_2("1", 1, (short) 1, latitudeShopping, longitudeShopping, raioGeofence, -1L, 0, -1));
            // Connect to the location services; registration continues in onConnected
            synchronized (this) {
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this.context);
                builder.l.add(this);
                builder.m.add(this);
                Api api = y8.h_2.a;
                u7.n_2.k(api, "Api must not be null");
                builder.g.put(api, null);
                u7.n_2.k(api.a, "Base client builder must not be null");
                List emptyList = Collections.emptyList();
                builder.b.addAll(emptyList);
                builder.a.addAll(emptyList);
                builder.build().connect();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        try {
            Context context = this.context;
            Api locationApi = y8.h_2.a;
            GoogleApi client = new y8.c_2(context);
            y8.e_2 geofencingRequest = buildGeofencingRequest();
            PendingIntent pendingIntent = this.geofencePendingIntent;
            // Reuses an existing PendingIntent. Request code 0 with the same receiver intent maps
            // to the same broadcast PendingIntent.
            if (pendingIntent == null) {
                Intent intent = new Intent(this.context, GeofenceBroadcastReceiver.class);
                if (Build.VERSION.SDK_INT >= 31) {
                    this.geofencePendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, 167772160);
                } else {
                    this.geofencePendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, 134217728);
                }
                pendingIntent = this.geofencePendingIntent;
            }
            s7.r_2.a_2 callBuilder = new s7.r_2.a_2<>();
            callBuilder.a = new c7.l_2(new y8.e_2(geofencingRequest.k, geofencingRequest.l, geofencingRequest.m, client.b), pendingIntent);
            callBuilder.d = 2424;
            client.d(1, callBuilder.a()).d(new GeofenceCallback());
        } catch (SecurityException e) {
            Log.e("geofence", "Invalid location permission. You need to use ACCESS_FINE_LOCATION with geofences", e);
        }
    }

    @Override
    public void onConnectionFailed(q7.b_2 connectionResult) {
        // Only logged; nothing here retries the connection.
        Log.i("geofence", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.l);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only logged; no re-registration happens here.
        Log.i("geofence", "Connection suspended");
    }
}
