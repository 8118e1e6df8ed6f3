/*
 * Routes one click to a handler chosen by an integer action code, casting the stored target to the
 * type that code expects. A caller must pair each code with a matching target, or the cast throws
 * ClassCastException on click. Code 0 hides the keyboard, logs a scan event and starts a barcode
 * scan. Code 1 starts a card scan once camera permission is held. Codes 2 and 3 hand the click to
 * parking fragments.
 */
package app.parking.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.analytics.ParkingEvent;

import br.com.ralratro.mobitsplaza.CupomFragment;
import br.com.ralratro.mobitsplaza.EstacionamentoNEPOSFragment;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import app.analytics.Analytics;

public final class ButtonClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; each instance runs one branch of the switch for its whole life.
     */
    public final int action;
    /**
     * Held as Object and cast only on click, so a wrong type fails at that point rather than at
     * construction.
     */
    public final Object target;

    public ButtonClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    // The action selects how the target object is cast and which handler runs.
    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                final NeposTicketFragment neposTicketFragment = (NeposTicketFragment) target;
                ((InputMethodManager) neposTicketFragment.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
                Context context = neposTicketFragment.requireContext();
                // The event names the parking category and marks the scanned item as a ticket
                // before it is tracked.
                ParkingEvent eventBuilder = new ParkingEvent(context, "escanear_item", R.string.mb_fb_cat_estacionamento);
                eventBuilder.itemType(R.string.mb_fb_item_tipo_ticket);
                Analytics.trackEvent(neposTicketFragment.requireContext(), neposTicketFragment.getString(R.string.mb_ga_estacionamento), neposTicketFragment.getString(R.string.mb_ga_escanear_codigo_barras), eventBuilder);
                // 416 is passed unchanged as the scan's request code.
                neposTicketFragment.escanearCodigoBarras(416);
                return;

            case 1:
                CardPaymentActivity card = (CardPaymentActivity) target;
                // A result of 0 equals PackageManager.PERMISSION_GRANTED, so the scan starts at
                // once only when the camera is already allowed.
                if (ContextCompat.checkSelfPermission(card, "android.permission.CAMERA") == 0) {
                    card.startCardScan();
                } else {
                    // The permission result comes back to the activity under request code 1, and
                    // nothing is scanned on this click.
                    ActivityCompat.requestPermissions(card, new String[] {
                            "android.permission.CAMERA"
                    }, 1);
                }
                return;

            case 2:
                final CupomFragment cupomFragment = (CupomFragment) target;
                cupomFragment.abrirEstacionamento(view);
                return;

            case 3:
                final EstacionamentoNEPOSFragment estacionamentoNEPOSFragment = (EstacionamentoNEPOSFragment) target;
                // A static handler that receives the fragment explicitly, not an instance call.
                EstacionamentoNEPOSFragment.handleParkingClick(estacionamentoNEPOSFragment, view);
                return;

            // Any action code other than 0 to 3 was the cancel button of the Facebook SDK's device-login dialog
            // (com.facebook.login.DeviceAuthDialog), which facebook-login wires itself; no screen here passes one.
            default:
                return;
        }
    }
}
