/*
 * For each ranged beacon, checks that its major and minor pair is in the registered set stored in
 * preferences under "listaBeacons". It skips the beacon if it was notified too recently, judged by
 * a per-beacon timestamp. Otherwise it saves a new timestamp and starts a CampaignRequest with the
 * beacon's UUID, major, minor and computed distance. Both the registered set and the timestamps
 * live in the shared preferences file named by shared_pref_prefix, and each beacon is keyed as
 * "major#minor".
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.CampaignRequest;
import app.beacon4.CampaignNotifier;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import app.callara.BeaconParser;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class BeaconRangeListener implements BeaconManager.RangeListener {

    /**
     * A null or empty list does nothing. The raw list is cast to Beacon elements. A new
     * CampaignNotifier is built on every callback, and its context is used for all preference
     * reads and writes.
     */
    @Override
    public final void onBeaconsRanged(List beaconList) {
        CampaignNotifier notifier = new CampaignNotifier(RalratroPlazaApplication.getAppContext());

        if (beaconList != null && !beaconList.isEmpty()) {
            for (Beacon beacon : (List<Beacon>) beaconList) {
                Context context = notifier.context;

                // Filtrar se o beacon encontrado está no banco de beacons
                Set<String> beaconsCadastrados = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix),
                        Context.MODE_PRIVATE).getStringSet("listaBeacons", new HashSet<>());
                // A missing or empty registered set leaves this false, so no beacon is notified
                // until the set has entries.
                boolean registeredBeacon = false;
                if (beaconsCadastrados != null && !beaconsCadastrados.isEmpty()) {
                    // Linear scan that stops at the first match. For example, the entry "12#34"
                    // splits into {12, 34} and matches a beacon with major 12 and minor 34.
                    Iterator<String> iterator = beaconsCadastrados.iterator();
                    while (iterator.hasNext()) {
                        // Cada entrada guarda major e minor separados por '#'
                        String[] parts = iterator.next().split("#");
                        int[] values = new int[parts.length];
                        for (int i = 0; i < parts.length; i++) {
                            values[i] = Integer.valueOf(parts[i]);
                        }
                        if (values[0] == beacon.major && values[1] == beacon.minor) {
                            registeredBeacon = true;
                            break;
                        }
                    }
                }

                if (registeredBeacon) {
                    // Filtra se pode notificar o beacon.
                    long lastNotification = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix),
                            Context.MODE_PRIVATE).getLong(String.valueOf(beacon.major + "#" + beacon.minor), 0L);
                    boolean canNotify = true;
                    // The gap is in milliseconds. If the last notification was at 1,000,000 and
                    // now is 1,030,000, the gap is 30,000, so with a resource value of 60,000 the
                    // beacon is suppressed.
                    if (lastNotification != 0L && System.currentTimeMillis() - lastNotification
                            < context.getResources().getInteger(R.integer.tempo_contingencia_beacon)) {
                        canNotify = false;
                    }

                    if (canNotify) {
                        // Guarda o momento da notificação deste beacon
                        SharedPreferences.Editor editor = context.getSharedPreferences(
                                context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit();
                        // The timestamp is stored before the request starts, so the wait window
                        // applies even if the request later fails. apply() writes asynchronously.
                        long currentTimeMillis = System.currentTimeMillis();
                        editor.putLong(String.valueOf(beacon.major + "#" + beacon.minor), currentTimeMillis);
                        editor.apply();

                        // Pega a distância entre o usuário e o beacon
                        Double distanceFromBeacon = BeaconParser.computeDistance(beacon);

                        new CampaignRequest(notifier, context, beacon.proximityUuid.toString(),
                                String.valueOf(beacon.major), String.valueOf(beacon.minor),
                                String.valueOf(distanceFromBeacon)).start();
                    }
                }
            }
        }
    }
}
