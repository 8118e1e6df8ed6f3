/*
 * Exercises the parking models under Robolectric, which supplies Parcel and org.json. A helper
 * builds a voucher whose discount id alone decides whether it converts into a promotion. The tests
 * also round-trip the voucher through a Parcel and compare promotions. Last, they parse a ticket
 * from a JSON object holding a "permanencia" stay, which needs its value keys and defaults the
 * transaction to empty.
 */
package br.com.ralratro.frameworkestacionamento.modelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Parcel;

import app.model2.ParkingTicket2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParkingModelsTest {

    /**
     * Fixed values fill every field the tests read; only the discount id varies, since it alone
     * decides whether getPromocaoDoCupomSeHouver returns a promotion.
     */
    private static MBCupomEstacionamentoWPS voucher(int discountId) {
        MBCupomEstacionamentoWPS c = new MBCupomEstacionamentoWPS();
        c.setIdCupom("C-7");
        c.setIdDescontoWps(discountId);
        c.setTitulo("Meia hora gratis");
        c.setDescricao("desc");
        c.setUrlImagem("http://localhost/img.png");
        c.setDataFim("2027-01-31");
        return c;
    }

    @Test
    public void voucherWithDiscountBecomesPromotionOnlyWhenPositive() {
        PromocaoEstacionamentoWPS p = voucher(12).getPromocaoDoCupomSeHouver();
        assertEquals(12, p.getIdPromocao());
        assertEquals("Meia hora gratis", p.getTitulo());
        // The voucher's description "desc" is not carried over: the promotion built from it has an
        // empty description.
        assertEquals("", p.getDescricao());
        // Zero and a negative id both give null, so a promotion needs an id strictly above zero.
        assertNull(voucher(0).getPromocaoDoCupomSeHouver());
        assertNull(voucher(-3).getPromocaoDoCupomSeHouver());
    }

    @Test
    public void voucherSurvivesParcelInFieldOrder() {
        Parcel parcel = Parcel.obtain();
        voucher(5).writeToParcel(parcel, 0);
        // Reading starts at the current position, which writing left at the end; rewinding is what
        // lets CREATOR read the fields back in the order they were written.
        parcel.setDataPosition(0);
        MBCupomEstacionamentoWPS back = MBCupomEstacionamentoWPS.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("C-7", back.getIdCupom());
        assertEquals(5, back.getIdDescontoWps());
        assertEquals("Meia hora gratis", back.getTitulo());
        assertEquals("http://localhost/img.png", back.getUrlImagem());
        assertEquals("2027-01-31", back.getDataFim());
    }

    @Test
    public void promotionsAreEqualByIdOnly() {
        PromocaoEstacionamentoWPS a = voucher(4).getPromocaoDoCupomSeHouver();
        PromocaoEstacionamentoWPS b = new PromocaoEstacionamentoWPS();
        b.setIdPromocao(4);
        // a carries the voucher's title while b has only an id, so equality here rests on the id
        // alone.
        assertEquals(a, b);
        b.setIdPromocao(5);
        assertNotEquals(a, b);
    }

    @Test
    public void linkcStayNeedsItsKeysAndDefaultsTheTransaction() throws Exception {
        JSONObject stay = new JSONObject().put("ticket", 123).put("entrada_datahora", "2026-12-17 10:00")
                .put("validade_datahora", "2026-12-17 10:15").put("valor_total", "12.00")
                .put("valor_pago", "0.00").put("valor_devido", "12.00");
        ParkingTicket2 t = new ParkingTicket2(new JSONObject().put("permanencia", stay));
        // The stay's numeric ticket 123 comes out as the string "123".
        assertEquals("123", t.ticket);
        assertEquals("", t.transaction);
        stay.put("transacao", "TX9");
        assertEquals("TX9", new ParkingTicket2(new JSONObject().put("permanencia", stay)).transaction);
        stay.remove("valor_devido");
        try {
            new ParkingTicket2(new JSONObject().put("permanencia", stay));
            fail("a stay without valor_devido must not parse");
        } catch (Exception expected) {
            // fail throws an AssertionError, which is an Error and not an Exception, so this catch
            // doesn't swallow it; the exact-class check also rejects any other exception type.
            assertEquals(org.json.JSONException.class, expected.getClass());
        }
    }
}
