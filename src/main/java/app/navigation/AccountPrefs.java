/*
 * Keeps the shopping-account login cookie in the "conta_shopping" preferences and mirrors the
 * login state into the analytics user id. A user counts as logged in while the cookie key exists.
 * saveLogin stores the cookie and logout removes it, and each then updates the analytics id, so
 * the context passed to them must be a BaseActivity.
 */
package app.navigation;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui3.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AccountPrefs {
    /**
     * Only a missing key means logged out, so a saved empty cookie still counts as logged in, even
     * though getCookie returns "" for both cases.
     */
    public static boolean isLoggedIn(Context context) {
        return context.getSharedPreferences("conta_shopping", 0).getString("cookie_conta_shopping", null) != null;
    }

    public static String getCookie(Context context) {
        return context.getSharedPreferences("conta_shopping", 0).getString("cookie_conta_shopping", "");
    }

    public static void logout(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences("conta_shopping", 0).edit();
        edit.remove("cookie_conta_shopping");
        edit.commit();
        // Hand a null id to the analytics client
        FirebaseAnalytics measurement = ((BaseActivity) context).analytics;
        measurement.setUserId(null);
    }

    public static void saveLogin(Context context, String cookie) {
        String uuid;
        SharedPreferences.Editor edit = context.getSharedPreferences("conta_shopping", 0).edit();
        edit.putString("cookie_conta_shopping", cookie);
        edit.commit();
        try {
            // Any JSONException while reading the stored client object or its uuid field leaves
            // the analytics id empty.
            uuid = new JSONObject(context.getSharedPreferences("cliente", 0).getString("cliente_objeto", "")).getString("uuid");
        } catch (JSONException e) {
            uuid = "";
        }
        // Hand the client's uuid to the analytics client
        FirebaseAnalytics measurement = ((BaseActivity) context).analytics;
        measurement.setUserId(uuid);
    }
}
