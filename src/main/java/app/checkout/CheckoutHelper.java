package app.checkout;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;

/**
 * Opens the checkout of "easy promo" promotions (buying the promotion inside the app). The checkout
 * screen is an optional module: it is looked up by name like the other screens of the app, and
 * when the build does not have it the promotions open their regular screen.
 */
public final class CheckoutHelper {

    /** Simple name of the checkout screen. */
    public static final String CHECKOUT_ACTIVITY = "CheckoutActivity";

    private CheckoutHelper() {
    }

    private static Class<?> checkoutClass() {
        return RalratroPlazaApplication.screenFactory != null
                ? RalratroPlazaApplication.screenFactory.findClass(CHECKOUT_ACTIVITY) : null;
    }

    /** True when this build has the checkout screen. */
    public static boolean isAvailable() {
        return checkoutClass() != null;
    }

    /**
     * The intent of the checkout of one promotion, with the promotion as sent by the server, the
     * session cookie and the customer's CPF; null when there is no checkout screen.
     */
    public static Intent buildIntent(Context context, JSONObject promotion, String cookie, String cpf) {
        Class<?> checkout = checkoutClass();
        if (checkout == null) {
            return null;
        }
        Intent intent = new Intent(context, checkout);
        intent.putExtra("promocao", promotion != null ? promotion.toString() : null);
        intent.putExtra("cookie", cookie);
        intent.putExtra("cpf", cpf);
        return intent;
    }

    /**
     * The intent of the checkout of the promotion with this id; null when the promotion is not an
     * easy promo or there is no checkout screen.
     */
    public static Intent buildIntent(Context context, int promotionId, boolean easyPromo, String cookie, String cpf) {
        Class<?> checkout = checkoutClass();
        if (!easyPromo || checkout == null) {
            return null;
        }
        Intent intent = new Intent(context, checkout);
        intent.putExtra("promocao_id", promotionId);
        intent.putExtra("cookie", cookie);
        intent.putExtra("cpf", cpf);
        return intent;
    }
}
