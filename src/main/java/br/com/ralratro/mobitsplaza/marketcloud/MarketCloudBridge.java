package br.com.ralratro.mobitsplaza.marketcloud;

import android.content.Context;
import android.util.Log;

import app.model2.Customer;

/**
 * Reaches the Marketing Cloud module (MarketCloudHelper) by name, so builds without it still work:
 * every call then finds no helper and does nothing. The push service uses the instance for
 * isMarketingCloudPush, handleMessage and atualizarToken; the customer is handed to the helper
 * before each use and whenever it is saved.
 */
public final class MarketCloudBridge {
    public static final String HELPER_CLASS = "br.com.ralratro.mobitsplaza.marketcloud.MarketCloudHelper";

    /**
     * The helper's instance from its static getInstance(Context), or null when the module is not
     * in this build (callers then get a NullPointerException from invoking on it, which they
     * treat as "no Marketing Cloud").
     */
    public static Object getInstance(Context context) {
        try {
            Class<?> helper = Class.forName(HELPER_CLASS);
            return helper.getMethod("getInstance", Context.class).invoke(null, context);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Hands the customer to the helper through its configure(Customer). Nothing happens without
     * the module.
     */
    public static void configure(Customer customer, Context context) {
        Object instance = getInstance(context);
        if (instance == null) {
            return;
        }
        try {
            instance.getClass().getMethod("configure", Customer.class).invoke(instance, customer);
        } catch (ReflectiveOperationException e) {
            Log.e("MARKETCLOUD", "configure", e);
        }
    }

    /**
     * Called after the stored customer changed (login, profile update), so the helper follows the
     * new data.
     */
    public static void notifyCustomerChanged(Customer customer, Context context) {
        configure(customer, context);
    }
}
