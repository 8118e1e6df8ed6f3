package br.com.ralratro.mobitsplaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.beacon4.BeaconPrefs;

import app.navigation.GeofenceManager;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

/**
 * Receiver que inicia o serviço que faz o monitoramento do beacon
 * quando o dispositivo é reiniciado e a flag de monitoramento de
 * beacon ainda está ligada.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Geofencing is restarted on every boot, whatever the offers flag says. Beacon monitoring
        // starts only when offers were accepted.
        if (BeaconPrefs.hasAcceptedOffers(context)) {
            // Start beacon monitoring service
            ((RalratroPlazaApplication) context.getApplicationContext()).startBeaconMonitoring();
        }
        // restart geofencing after boot
        new GeofenceManager().startGeofencing(context);
    }
}
