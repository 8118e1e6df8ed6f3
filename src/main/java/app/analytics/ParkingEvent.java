package app.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.StringRes;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

/**
 * A Firebase event of the parking screens: its name and its parameters, filled step by step and
 * sent by {@link Analytics#trackEvent}. Values are cut to 100 characters.
 */
public final class ParkingEvent {

    public final Context context;
    public final String name;
    /** The event parameters. Callers may add their own keys. */
    public final Bundle bundle = new Bundle();

    public ParkingEvent(Context context, String name, @StringRes int category) {
        this.context = context;
        this.name = name;
        put("categoria", context.getString(category));
    }

    private ParkingEvent put(String key, String value) {
        if (value != null) {
            bundle.putString(key, Analytics.normalize(value));
        }
        return this;
    }

    /** What the event is about, e.g. the credit card or a kind of discount. */
    public ParkingEvent itemType(@StringRes int itemType) {
        return put("item_tipo", context.getString(itemType));
    }

    public ParkingEvent promotion(String promotionId) {
        return put("promocao_id", promotionId);
    }

    public ParkingEvent success(boolean success) {
        return put("sucesso", context.getString(success ? R.string.ga_sucesso_sim : R.string.ga_sucesso_nao));
    }

    public ParkingEvent ticket(String ticket) {
        return put("ticket", ticket);
    }

    public ParkingEvent coupon(String couponId) {
        return put("cupom_id", couponId);
    }

    public ParkingEvent plate(String plate) {
        return put("placa", plate);
    }
}
