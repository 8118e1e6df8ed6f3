/*
 * Checks the argument validation done when MBFrameworkEstacionamento is started through iniciarWPS
 * and iniciarNeposFragmentComGaragem. The shared callback records success as the word success and
 * each error as its message in errors, so a test can assert both how many reports came and their
 * text. wpsError clears that list, starts once, and expects exactly one report. The framework is
 * fetched with getInstance on the Robolectric application, and cartao is a one-element list
 * holding a card payment means.
 */
package br.com.ralratro.frameworkestacionamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import br.com.ralratro.frameworkestacionamento.modelo.EstacionamentoPreferences;
import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemNepos;
import br.com.ralratro.frameworkestacionamento.modelo.MBGaragemWPS;
import br.com.ralratro.frameworkestacionamento.modelo.MBMeioPagamento;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A start with a bad configuration is refused through the callback, before anything is kept or opened. */
@RunWith(RobolectricTestRunner.class)
public class MBFrameworkEstacionamentoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MBFrameworkEstacionamento framework = MBFrameworkEstacionamento.getInstance(app);
    private final ArrayList<String> errors = new ArrayList<>();
    private final Callback callback = new Callback() {
        // Success is recorded as well, so a start that passed every check would show up as an
        // entry of its own.
        @Override public void onSuccess() { errors.add("success"); }
        @Override public void onError(Exception exception) { errors.add(exception.getMessage()); }
    };
    private final ArrayList<MBMeioPagamento> cartao = new ArrayList<>(Collections.singletonList(
            new MBMeioPagamento("Cartao", MBMeioPagamento.PaymentType.MBTipoPagamentoCartao)));

    private String wpsError(MBGaragemWPS garagem, String cliente, ArrayList<MBMeioPagamento> meios) {
        errors.clear();
        framework.iniciarWPS(garagem, cliente, false, "ABC1D23", meios, callback);
        // One call must give exactly one report, whether error or success.
        assertEquals(1, errors.size());
        return errors.get(0);
    }

    @Test
    public void wpsStartNeedsGarageGatewayTrackingClientAndPaymentMeans() {
        // A valid garage, used where another argument is the one under test.
        MBGaragemWPS ok = new MBGaragemWPS(12, "http://gw", "senha", 1, "trk", "G");
        // Each case breaks one field of an otherwise valid start, and the message names that
        // field.
        assertEquals("Não foi possível iniciar o MBFrameworkEstacionamento. Objeto MBGaragemWPS deve ser preenchido.", wpsError(null, "c1", cartao));
        // A garage id of 0 is refused with this message.
        assertEquals("Não foi possível iniciar o MBFrameworkEstacionamento. Id garagem está com valor menor que zero.",
                wpsError(new MBGaragemWPS(0, "http://gw", "senha", 1, "trk", "G"), "c1", cartao));
        assertEquals("Não foi possível iniciar o MBFrameworkEstacionamento. Url do gateway está vazia.",
                wpsError(new MBGaragemWPS(12, "", "senha", 1, "trk", "G"), "c1", cartao));
        // A null gateway password is refused as empty.
        assertEquals("Não foi possível iniciar o MBFrameworkEstacionamento. Senha do gateway está vazia.",
                wpsError(new MBGaragemWPS(12, "http://gw", null, 1, "trk", "G"), "c1", cartao));
        assertEquals("Não foi possível iniciar o MBFrameworkEstacionamento. TrackingId está vazio.",
                wpsError(new MBGaragemWPS(12, "http://gw", "senha", 1, "", "G"), "c1", cartao));
        assertEquals("Não foi possível iniciar o MBFrameworkEstacionamento. Código do usuário deve ser preenchido.", wpsError(ok, "", cartao));
        // An empty payment means list is refused.
        assertEquals("Não foi possível iniciar o MBFrameworkEstacionamento. Informação dos meios de pagamento suportados ausente.",
                wpsError(ok, "c1", new ArrayList<>()));
        // None of the refused starts saved a garage or opened an activity.
        assertNull(EstacionamentoPreferences.getGaragemWps(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wpsCouponNeedsAPositiveDiscountAndACallbackIsRequired() {
        MBCupomEstacionamentoWPS cupom = new MBCupomEstacionamentoWPS();
        // A discount id of 0 is refused by the overload that takes a coupon.
        cupom.setIdDescontoWps(0);
        framework.iniciarWPS(new MBGaragemWPS(12, "http://gw", "senha", 1, "trk", "G"), "c1", cupom, false, "", cartao, callback);
        assertEquals(Collections.singletonList(
                "Não foi possível iniciar o MBFrameworkEstacionamento. id do desconto está com valor menor que zero ou igual a zero."), errors);
        try {
            // With a null callback there is no onError to report through, so the start throws
            // IllegalArgumentException instead.
            framework.iniciarWPS(null, "c1", false, "", cartao, null);
            fail("a start without callback must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void neposFragmentStartChecksTheContainerFirstAndTheReceiptLimitRange() {
        // The null FragmentManager is reported even though 1801 is also out of range, so the
        // container is checked before the receipt limit.
        framework.iniciarNeposFragmentComGaragem(new MBGaragemNepos("http://np", "E1", "trk", "G", 1801), "c1", callback, null, 0);
        // 1801 days is over the 1800 maximum.
        framework.iniciarNeposFragmentComGaragem(new MBGaragemNepos("http://np", "E1", "trk", "G", 1801), "c1", callback,
                new androidx.fragment.app.FragmentActivity().getSupportFragmentManager(), 1);
        // -1 is under the 0 minimum.
        framework.iniciarNeposFragmentComGaragem(new MBGaragemNepos("http://np", "E1", "trk", "G", -1), "c1", callback,
                new androidx.fragment.app.FragmentActivity().getSupportFragmentManager(), 1);
        assertEquals(3, errors.size());
        assertEquals("Não foi possível iniciar o MBFrameworkEstacionamento. FragmentManager não pode ser null", errors.get(0));
        assertEquals("Não foi possível iniciar o MBFrameworkEstacionamento. Valor máximo para listar comprovantes é de 1800 dias ", errors.get(1));
        assertEquals("Não foi possível iniciar o MBFrameworkEstacionamento. Valor mínimo para listar comprovantes é de 0 dias ", errors.get(2));
        // No Nepos garage was saved by any of the refused starts.
        assertNull(EstacionamentoPreferences.getGaragemNepos(app));
    }
}
