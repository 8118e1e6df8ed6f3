/*
 * Checks PaymentHandler.create, which picks the payment class from the integer
 * PAGAMENTO_DISPONIVEL in the application meta-data and keeps the result in the static instance.
 * providerFor resets instance, edits the meta-data of a Robolectric activity's package, and
 * returns the class that was created. forget() clears instance after each test so that no choice
 * leaks into the next one.
 */
package app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import br.com.ralratro.mobitsplaza.SobreActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The parking payment provider is chosen by the manifest's PAGAMENTO_DISPONIVEL. */
@RunWith(RobolectricTestRunner.class)
public class PaymentHandlerTest {

    @After
    public void forget() {
        // Without this, the next test's create call would see the provider left here.
        PaymentHandler.instance = null;
    }

    private static Class<?> providerFor(Integer pagamento) {
        // Cleared first, or create would return the earlier choice and ignore the new meta-data.
        PaymentHandler.instance = null;
        SobreActivity activity = Robolectric.buildActivity(SobreActivity.class).get();
        Bundle metaData = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData;
        if (pagamento == null)
            metaData.remove("PAGAMENTO_DISPONIVEL");
        else
            metaData.putInt("PAGAMENTO_DISPONIVEL", pagamento);
        return PaymentHandler.create(activity).getClass();
    }

    @Test
    public void providerFollowsTheManifestValue() {
        assertEquals(ParkingFramework.class, providerFor(1));
        assertEquals(NeposPaymentHandler.class, providerFor(2));
        // Both 0 and a missing value give the no-op action.
        assertEquals(NoopPaymentAction.class, providerFor(0));
        assertEquals(NoopPaymentAction.class, providerFor(null));
    }

    @Test
    public void firstChoiceIsKept() {
        providerFor(2);
        PaymentHandler first = PaymentHandler.instance;
        SobreActivity other = Robolectric.buildActivity(SobreActivity.class).get();
        // Once instance is set, create returns that same object for another activity.
        assertSame(first, PaymentHandler.create(other));
    }
}
