/*
 * Checks ParkingTicket as it is built from JSON, updated by a payment response, used to compute
 * amounts in cents, and copied through a Parcel. The constructor reads the consult fields.
 * updateFromJson changes only payment and receipt fields. writeToParcel followed by CREATOR must
 * carry both kinds of field across.
 */
package app.parking.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import java.math.BigDecimal;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParkingTicketTest {

    @Test
    public void ticketJsonFillsDefaultsAndKeepsZeroDatesUnset() throws Exception {
        // dataConsulta 0 stands for no date, and placa is a JSON null.
        ParkingTicket t = new ParkingTicket(new JSONObject().put("numeroTicket", "000123").put("dataConsulta", 0)
                .put("tarifa", 1200).put("mensagem", "Linha 1\\nLinha 2").put("placa", JSONObject.NULL));
        assertEquals("000123", t.ticketNumber);
        // Missing text fields default to empty strings.
        assertEquals("", t.garage);
        assertEquals("", t.maskedCard);
        // A JSON null plate stays null rather than becoming empty.
        assertNull(t.plate);
        assertNull(t.queryDate);
        assertNull(t.entryDate);
        assertNull(t.allowedExitDate);
        // The escaped \n in mensagem becomes a real line break.
        assertEquals("Linha 1\nLinha 2", t.message);
        assertEquals(0, t.notes.size());
        // Without idPromocao or promocao there is no promotion object.
        assertNull(t.promotion);
    }

    @Test
    public void fullPromotionReplacesTheIdOnlyOneAndNotesAreRead() throws Exception {
        JSONObject json = new JSONObject().put("idPromocao", 7)
                .put("notas", new JSONArray().put(new JSONObject().put("codigo", "B1").put("valor", 500).put("valido", true)));
        // idPromocao alone gives a promotion that holds just that id.
        assertEquals(7, new ParkingTicket(json).promotion.getIdPromocao());
        json.put("promocao", new JSONObject().put("systemId", 9));
        ParkingTicket t = new ParkingTicket(json);
        // A promocao object takes precedence, and its systemId 9 replaces the id 7.
        assertEquals(9, t.promotion.getIdPromocao());
        assertEquals("B1", t.notes.get(0).barcode);
        assertEquals(500, t.notes.get(0).amount);
    }

    @Test
    public void paymentResponseUpdatesReceiptFieldsAndKeepsAnEarlierExitTime() throws Exception {
        ParkingTicket t = new ParkingTicket(new JSONObject().put("mensagem", "consulta"));
        // mensagem in a payment response goes to paymentMessage, leaving the consult message
        // untouched.
        t.updateFromJson(new JSONObject().put("mensagem", "pago").put("dataHoraSaida", 1700000000000L)
                .put("dataPagamento", 1690000000000L).put("comprovante", "REC").put("codigoAutorizacao", "AUT55"));
        assertEquals("pago", t.paymentMessage);
        assertEquals("consulta", t.message);
        assertEquals(new Date(1700000000000L), t.exitDate);
        assertEquals(new Date(1690000000000L), t.paymentDate);
        assertEquals("AUT55", t.codigoAutorizacao);
        // A zero exit time does not replace the one already set, and an absent dataPagamento does
        // not clear paymentDate.
        t.updateFromJson(new JSONObject().put("dataHoraSaida", 0));
        assertEquals(new Date(1700000000000L), t.exitDate);
        assertEquals(new Date(1690000000000L), t.paymentDate);
        // Text fields absent from the update are reset to empty strings.
        assertEquals("", t.receipt);
        assertEquals("", t.codigoAutorizacao);
        assertEquals("", t.encryptedCard);
    }

    @Test
    public void amountsInCentsAreClampedWhereTheRuleSays() throws Exception {
        ParkingTicket t = new ParkingTicket(new JSONObject().put("tarifa", 1200).put("tarifaPaga", 200).put("tarifaSemDesconto", 1500));
        // The amount to pay is tariff minus paid: 1200 - 200 = 1000 cents, shown as 10.00.
        assertEquals(new BigDecimal("10.00"), t.getAmountToPay());
        assertEquals(new BigDecimal("13.00"), t.getSavings());
        assertEquals(new BigDecimal("3.00"), t.getAmountDue());
        t.paidTariff = 1600;
        assertEquals(new BigDecimal("0.00"), t.getAmountToPay());
        assertEquals(BigDecimal.ZERO, t.getSavings());
        // With 1600 paid the difference is 1200 - 1600 = -400. The amount to pay clamps to 0.00
        // with scale 2, while savings clamp to BigDecimal.ZERO. BigDecimal.equals also compares
        // scale, so each form is asserted as it is.
        assertEquals(-400, t.getTariffDifference());
    }

    @Test
    public void survivesParcelWithAuthorizationCodeAndNullDatesAsEpoch() throws Exception {
        ParkingTicket t = new ParkingTicket(new JSONObject().put("numeroTicket", "77").put("placa", "ABC1D23")
                .put("dataDeEntrada", 1690000000000L).put("tarifa", 900).put("ticketValido", true)
                .put("notas", new JSONArray().put(new JSONObject().put("numero", "N1")))
                .put("promocao", new JSONObject().put("systemId", 3)));
        // Fields set by updateFromJson must also survive the parcel round trip.
        t.updateFromJson(new JSONObject().put("codigoAutorizacao", "AUT1").put("comprovante", "R"));
        Parcel parcel = Parcel.obtain();
        t.writeToParcel(parcel, 0);
        // Rewind to the start before reading back what was written.
        parcel.setDataPosition(0);
        ParkingTicket back = ParkingTicket.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("77", back.ticketNumber);
        assertEquals("ABC1D23", back.plate);
        assertEquals(new Date(1690000000000L), back.entryDate);
        // A null exit date is written in a form that reads back as the epoch, not as null.
        assertEquals(new Date(0), back.exitDate);
        assertEquals(900, back.tariff);
        assertEquals(true, back.validTicket);
        assertEquals("N1", back.notes.get(0).number);
        assertEquals(3, back.promotion.getIdPromocao());
        assertEquals("R", back.receipt);
        assertEquals("AUT1", back.codigoAutorizacao);
    }
}
