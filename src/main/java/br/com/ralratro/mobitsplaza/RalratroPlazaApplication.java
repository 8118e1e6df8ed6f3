/*
 * Application subclass that holds process-wide static state: the app context, screen factory,
 * package name, lazily cached base URL and API key, feature flags and the beacon region. onCreate
 * assigns appContext before anything else that relies on it, so the static helpers here only work
 * once onCreate has run. onCreate also stores a device id in preferences and starts beacon setup
 * when the feature is available. It then installs an HTTP response cache through reflection.
 * startBeaconMonitoring wires a BeaconManager to three handlers: a connect listener that asks the
 * service to monitor beaconRegion, a ranging listener that starts and stops ranging for it, and
 * BeaconRangeListener, which handles ranged beacons.
 */
package br.com.ralratro.mobitsplaza;

import app.api.request.DevicesListRequest;
import app.beacon4.BeaconListListener;
import app.beacon4.BeaconPrefs;
import app.navigation.ScreenFactory;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import com.facebook.appevents.AppEventsLogger;
import android.util.Log;

public class RalratroPlazaApplication extends Application {

    /**
     * Null until onCreate runs. Every static helper below that reads resources or preferences
     * through it depends on that.
     */
    public static Context appContext;

    public static ScreenFactory screenFactory;

    public static Context getAppContext() {
        return appContext;
    }
    public static String packageName;
    public static String baseUrl;

    public static String serverApiKey;

    public BeaconManager beaconManager;

    public static Region beaconRegion;

    public static HashMap<String, Boolean> featureFlags;


    /**
     * Reads the resource on first use and returns the cached string afterwards. It needs
     * appContext to be set; getBaseUrl works the same way.
     */
    public static String getServerApiKey() {
        if (serverApiKey == null)
            serverApiKey = appContext.getResources().getString(R.string.server_api_key);
        return serverApiKey;
    }

    public static String getBaseUrl() {
        if (baseUrl == null)
            baseUrl = appContext.getResources().getString(R.string.base_url);
        return baseUrl;
    }

    /**
     * Returns null when no token was saved or when an empty token was saved, because saveGcmToken
     * stores empty as null.
     */
    public static String getGcmToken(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).getString("gcmToken", null);
    }

    public static boolean isCouponEnabled() {
        return appContext.getResources().getBoolean(R.bool.cupom_habilitado);
    }

    public static boolean isLoyaltyCouponEnabled() {
        // Loyalty coupons count as enabled when either of the two boolean resources is true.
        return appContext.getResources().getBoolean(R.bool.cupons_fidelidade_habilitado)|| appContext.getResources().getBoolean(R.bool.cupons_modalidade_fidelidade_habilitado);
    }

    /**
     * Reads the POSSUI_FIDELIDADE manifest meta-data. It returns false when the key is absent or
     * the package lookup throws.
     */
    public static boolean hasLoyaltyProgram() {
        boolean is_possui_fidelidade = false;
        try {
            ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            is_possui_fidelidade = bundle.getBoolean("POSSUI_FIDELIDADE", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return is_possui_fidelidade;
    }

    public static boolean isLoginCpfOnly() {
        return appContext.getResources().getBoolean(R.bool.login_somente_cpf);
    }

    /**
     * featureFlags is filled in onCreate. A key that is absent reads as false.
     */
    public static boolean isFavoritesEnabled() {
        if(featureFlags.containsKey("favoritos"))
            return featureFlags.get("favoritos");
        else
            return false;
    }

    public static void saveGcmToken(String token) {
        // Empty tokens are turned into null. commit() writes synchronously, unlike the apply()
        // calls elsewhere.
        if (token != null && token.isEmpty()) {
            token = null;
        }

        SharedPreferences.Editor editor
                = getAppContext().getSharedPreferences(getAppContext().getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit();
        editor.putString("gcmToken", token);
        editor.commit();
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) RalratroPlazaApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which yields false
        // here.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * synchronized together with the null check, so at most one manager is created. If offers are
     * not accepted, it returns without creating one, so a later call after acceptance can still
     * create it. The listeners read beaconRegion when they fire, so it must already be set.
     */
    public final synchronized void startBeaconMonitoring() {
        if (beaconManager == null) {
            if(!BeaconPrefs.hasAcceptedOffers(this))
                return;

            beaconManager = new BeaconManager(this);

            beaconManager.setServiceConnectedListener(new BeaconManager.ServiceConnectedListener() {
                @Override
                public final void onServiceConnected() {
                    BeaconManager manager = RalratroPlazaApplication.this.beaconManager;
                    Region region = RalratroPlazaApplication.beaconRegion;
                    // A null serviceMessenger means the manager is not yet bound to the service,
                    // so the call only logs.
                    if (manager.serviceMessenger == null) {
                        Log.w("EstimoteSDK", "Not starting monitoring, not connected to service");
                    } else {
                        Preconditions.checkNotNull(region, "region cannot be null");
                        // The identifier is stored in a set, so a repeat add only logs a warning
                        // and changes nothing.
                        if (manager.monitoredRegionIds.contains(region.identifier)) {
                            Log.w("EstimoteSDK", "Region already monitored but that's OK: " + region);
                        }
                        manager.monitoredRegionIds.add(region.identifier);
                        // Message code 4 is sent to start monitoring, carrying the region under
                        // "region". replyTo lets the service answer back to the manager's reply
                        // messenger.
                        Message message = Message.obtain(null, 4);
                        message.getData().putParcelable("region", region);
                        message.replyTo = manager.replyMessenger;
                        try {
                            manager.serviceMessenger.send(message);
                        } catch (RemoteException e) {
                            Log.e("EstimoteSDK", "Error while starting monitoring", e);
                        }
                    }
                }
            });

            beaconManager.rangingListener = new BeaconManager.RangingListener() {
                @Override
                public final void startRanging() {
                    BeaconManager manager = RalratroPlazaApplication.this.beaconManager;
                    Region region = RalratroPlazaApplication.beaconRegion;
                    if (manager.serviceMessenger == null) {
                        Log.w("EstimoteSDK", "Not starting ranging, not connected to service");
                    } else {
                        Preconditions.checkNotNull(region, "region cannot be null");
                        if (manager.rangedRegionIds.contains(region.identifier)) {
                            Log.w("EstimoteSDK", "Region already ranged but that's OK: " + region);
                        }
                        manager.rangedRegionIds.add(region.identifier);
                        // The ranging counterpart of the monitoring message, sent with code 1.
                        Message message = Message.obtain(null, 1);
                        message.getData().putParcelable("region", region);
                        message.replyTo = manager.replyMessenger;
                        try {
                            manager.serviceMessenger.send(message);
                        } catch (RemoteException e) {
                            Log.e("EstimoteSDK", "Error while starting ranging", e);
                        }
                    }
                }

                @Override
                public final void stopRanging() {
                    BeaconManager manager = RalratroPlazaApplication.this.beaconManager;
                    Region region = RalratroPlazaApplication.beaconRegion;
                    if (manager.serviceMessenger == null) {
                        Log.w("EstimoteSDK", "Not stopping ranging, not connected to service");
                    } else {
                        Preconditions.checkNotNull(region, "region cannot be null");
                        String regionId = region.identifier;
                        // The id is removed from the local set before sending, so the set reflects
                        // the stop even if send throws. The stop message carries only the id and
                        // no replyTo.
                        manager.rangedRegionIds.remove(regionId);
                        Message message = Message.obtain(null, 2);
                        message.getData().putString("regionId", regionId);
                        try {
                            manager.serviceMessenger.send(message);
                        } catch (RemoteException e) {
                            Log.e("EstimoteSDK", "Error while stopping ranging", e);
                        }
                    }
                }
            };

            beaconManager.rangeListener = new BeaconRangeListener();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        AppEventsLogger.activateApp(this);

        // Set first, because ScreenFactory, the beacon setup and the static helpers all read it.
        RalratroPlazaApplication.appContext = getApplicationContext();

        SharedPreferences.Editor editor
                = getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit();

        // The left operand is a String, so each length % 10 is appended as a digit rather than
        // summed. For example, lengths 7, 6, 6, 6, 7 and 6 give "android-766676".
        String deviceId = "android-" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10;

        try {
            // SERIAL is read by reflection. Any exception falls back to a fixed value for the low
            // half of the UUID. The high half is always deviceId's hash. The resulting "android-"
            // + UUID is rewritten under "idUnicoDevice" on every start.
            Field field = Build.class.getField("SERIAL");
            String serial = field.get(null).toString();

            UUID deviceUUID = new UUID(deviceId.hashCode(), serial.hashCode());

            editor.putString("idUnicoDevice", "android-" + deviceUUID.toString());
        } catch (Exception e) {
            UUID deviceUUID = new UUID(deviceId.hashCode(), -905839116);

            editor.putString("idUnicoDevice", "android-" + deviceUUID.toString());
        }

        editor.apply();

        try {
            // Forces the AsyncTask class to load and initialize here, on the thread running
            // onCreate.
            Class.forName("android.os.AsyncTask");
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Package.toString() starts with "package " and then the name. For example, "package
        // br.com.ralratro.mobitsplaza" becomes "br.com.ralratro.mobitsplaza".
        RalratroPlazaApplication.packageName = RalratroPlazaApplication.class.getPackage().toString().replace("package", "").trim();

        // Needs appContext and packageName, so both are assigned before this line.
        RalratroPlazaApplication.screenFactory = new ScreenFactory(appContext, RalratroPlazaApplication.packageName);

        // Rebuilt on every start, with only "favoritos" set to true.
        featureFlags = new HashMap<String, Boolean>();
        featureFlags.put("favoritos", true);

        if(BeaconPrefs.isBeaconFeatureAvailable(this)) {
            DevicesListRequest request = new DevicesListRequest(this, new BeaconListListener(this));
            request.start();

            // beaconRegion must be assigned before startBeaconMonitoring, because the connect and
            // ranging callbacks read it. Null major and minor leave the region bound only to the
            // UUID from resources.
            beaconRegion = new Region(appContext.getString(R.string.region_beacon_fulllab),
                    UUID.fromString(appContext.getString(R.string.uuid_beacon_fulllab)),
                    null, null);

            startBeaconMonitoring();
        }

        try {
            File httpCacheDir = new File(getCacheDir(), "http");
            // 15 × 1024 × 1024 = 15,728,640 bytes. Because the cache is installed by reflection,
            // any failure, such as the class being absent, is swallowed and leaves no cache
            // installed.
            long httpCacheSize = 15 * 1024 * 1024; // 15 MiB
            Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("install", File.class, long.class)
                    .invoke(null, httpCacheDir, httpCacheSize);
        } catch (Exception httpResponseCacheNotAvailable) {}
    }
}
