/*
 * Checks EstacionamentoPreferences, the static store that saves and reads the WPS garage, the
 * Nepos garage and the list of payment means through a Context. Each set call is followed by a get
 * on the same context. The tests show what a read returns after a write, including writes that
 * change nothing and saved values that read back as null.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The garages and payment means the parking framework is opened with, as it keeps them. */
@RunWith(RobolectricTestRunner.class)
public class EstacionamentoPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void wpsGarageNeedsAPositiveIdAndItsGateway() {
        // Before anything is saved, there is no garage.
        assertNull(EstacionamentoPreferences.getGaragemWps(context));
        EstacionamentoPreferences.setGaragemWps(context, new MBGaragemWPS(0, "http://gw", "s", 3, "trk", "G"));
        // After a garage with id 0 is saved, the read still gives null.
        assertNull(EstacionamentoPreferences.getGaragemWps(context));
        // A null last constructor argument does not stop the garage from being kept.
        EstacionamentoPreferences.setGaragemWps(context, new MBGaragemWPS(12, "http://gw", "s", 3, "trk", null));
        MBGaragemWPS wps = EstacionamentoPreferences.getGaragemWps(context);
        assertEquals(12, wps.getGaragemId());
        assertEquals("http://gw", wps.getUrlGateway());
        // Id, gateway and api key id come back as they were saved.
        assertEquals(3, wps.getApiKeyId());
        // A null garage leaves the saved one.
        EstacionamentoPreferences.setGaragemWps(context, null);
        assertNotNull(EstacionamentoPreferences.getGaragemWps(context));
    }

    @Test
    public void neposGarageWithANegativeReceiptLimitIsNone() {
        EstacionamentoPreferences.setGaragemNepos(context, new MBGaragemNepos("http://np", "E1", "trk", "Garagem", 30));
        // A non-negative limit is kept and read back.
        assertEquals(30, EstacionamentoPreferences.getGaragemNepos(context).getLimiteDiasComprovantes());
        EstacionamentoPreferences.setGaragemNepos(context, new MBGaragemNepos("http://np", "E1", "trk", "Garagem", -1));
        // The write is not ignored: the earlier garage with 30 no longer reads back, and the
        // negative limit reads as no garage.
        assertNull(EstacionamentoPreferences.getGaragemNepos(context));
    }

    @Test
    public void paymentMeansKeepOrderAndTypeAndAShorterListReplacesALonger() {
        EstacionamentoPreferences.setMeiosPagamento(context, new ArrayList<>(Arrays.asList(
                new MBMeioPagamento("Pix", MBMeioPagamento.PaymentType.MBTipoPagamentoPix),
                new MBMeioPagamento("Cartao", MBMeioPagamento.PaymentType.MBTipoPagamentoCartao),
                new MBMeioPagamento("Pix 2", MBMeioPagamento.PaymentType.MBTipoPagamentoPix))));
        EstacionamentoPreferences.setMeiosPagamento(context, new ArrayList<>(Arrays.asList(
                new MBMeioPagamento("Cartao", MBMeioPagamento.PaymentType.MBTipoPagamentoCartao),
                new MBMeioPagamento("Pix", MBMeioPagamento.PaymentType.MBTipoPagamentoPix))));
        ArrayList<MBMeioPagamento> meios = EstacionamentoPreferences.getMeiosPagamento(context);
        // Only two entries remain, so the third from the longer list is not left behind.
        assertEquals(2, meios.size());
        assertEquals("Cartao", meios.get(0).getNome());
        assertEquals(MBMeioPagamento.PaymentType.MBTipoPagamentoCartao, meios.get(0).getTipo());
        // Each entry keeps its own type as well as its position.
        assertEquals(MBMeioPagamento.PaymentType.MBTipoPagamentoPix, meios.get(1).getTipo());
        // An empty list cannot clear them.
        EstacionamentoPreferences.setMeiosPagamento(context, new ArrayList<>());
        // The two saved entries are still there after the empty list is set.
        assertEquals(2, EstacionamentoPreferences.getMeiosPagamento(context).size());
    }
}
