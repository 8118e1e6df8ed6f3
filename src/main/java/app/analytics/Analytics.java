package app.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.StringRes;

import com.google.firebase.analytics.FirebaseAnalytics;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

/**
 * Screen views and events, logged with Firebase Analytics.
 *
 * <p>Screens are logged as {@link FirebaseAnalytics.Event#SCREEN_VIEW}. Events take the legacy
 * Google Analytics fields (category, action, label, ticket, plate, discount, coupon) that the screens
 * still pass; the event sent to Firebase is the {@link ParkingEvent} given with them, and with no
 * such event nothing is sent.</p>
 */
public final class Analytics {

    /** Longest value Firebase keeps for a parameter. */
    public static final int MAX_VALUE_LENGTH = 100;

    private Analytics() {
    }

    /** The value cut to 100 characters; null stays null. */
    public static String normalize(String value) {
        return value == null || value.length() <= MAX_VALUE_LENGTH ? value : value.substring(0, MAX_VALUE_LENGTH);
    }

    /** Logs an event with the application context. */
    public static void logEvent(Bundle params, String name) {
        logEvent(RalratroPlazaApplication.appContext, name, params);
    }

    private static void logEvent(Context context, String name, Bundle params) {
        if (context == null || name == null) {
            return;
        }
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }

    public static void trackScreen(Context context, String screenName) {
        trackScreen(context, null, screenName, null, null);
    }

    public static void trackScreen(Context context, @StringRes int legacyName, @StringRes int screenName) {
        trackScreen(context, context.getString(legacyName), context.getString(screenName), null, null);
    }

    /**
     * @param legacyName the Google Analytics name of the screen, logged as its class
     * @param screenName the Firebase name of the screen
     * @param item       the ticket or item shown, if any
     * @param plate      the car plate, if any
     */
    public static void trackScreen(Context context, String legacyName, String screenName, String item, String plate) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, normalize(screenName));
        if (legacyName != null) {
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, normalize(legacyName));
        }
        if (item != null) {
            params.putString("item", normalize(item));
        }
        if (plate != null) {
            params.putString("placa", normalize(plate));
        }
        logEvent(context, FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    public static void trackEvent(Context context, String category, String action, ParkingEvent event) {
        trackEvent(context, category, action, null, null, null, null, null, event);
    }

    public static void trackEvent(Context context, String category, String action, String label, String ticket,
                                  ParkingEvent event) {
        trackEvent(context, category, action, label, ticket, null, null, null, event);
    }

    public static void trackEvent(Context context, String category, String action, String label, String ticket,
                                  String plate, String discount, ParkingEvent event) {
        trackEvent(context, category, action, label, ticket, plate, discount, null, event);
    }

    /**
     * Logs the Firebase event. The legacy fields have no destination of their own in this build
     * (the Google Analytics tracker is not part of it).
     */
    public static void trackEvent(Context context, String category, String action, String label, String ticket,
                                  String plate, String discount, String coupon, ParkingEvent event) {
        if (event != null) {
            logEvent(context, event.name, event.bundle);
        }
    }
}
