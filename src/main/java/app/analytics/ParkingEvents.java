package app.analytics;

import android.content.Context;

import androidx.annotation.StringRes;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

/**
 * The events the parking screens send again and again, built in one place.
 */
public final class ParkingEvents {

    private ParkingEvents() {
    }

    /** Something of the given type was removed, e.g. the saved credit card. */
    public static ParkingEvent itemRemoved(Context context, @StringRes int itemType) {
        return new ParkingEvent(context, "apagar_item", R.string.mb_fb_cat_estacionamento).itemType(itemType);
    }

    /** Saving the credit card ended, well or not. */
    public static ParkingEvent cardSaved(Context context, boolean success) {
        return new ParkingEvent(context, "salvar_item", R.string.mb_fb_cat_estacionamento)
                .itemType(R.string.mb_fb_item_tipo_cartao_de_credito)
                .success(success);
    }

    /** A ticket query was started. */
    public static ParkingEvent ticketQuery(Context context, String ticket) {
        return new ParkingEvent(context, "consultar_item_iniciado", R.string.mb_fb_cat_estacionamento)
                .itemType(R.string.mb_fb_item_tipo_ticket)
                .ticket(ticket);
    }

    /** A ticket query was started, with the discount and plate in use. */
    public static ParkingEvent ticketQuery(Context context, String ticket, String promotionId, String couponId, String plate) {
        return ticketQuery(context, ticket).promotion(promotionId).coupon(couponId).plate(plate);
    }

    /** A ticket query ended, well or not. */
    public static ParkingEvent ticketResult(Context context, @StringRes int category, boolean success, String ticket) {
        return new ParkingEvent(context, "consultar_item_concluido", category)
                .itemType(R.string.mb_fb_item_tipo_ticket)
                .success(success)
                .ticket(ticket);
    }

    /** A ticket query ended, well or not, with the discount and plate in use. */
    public static ParkingEvent ticketResult(@StringRes int category, Context context, String ticket, String promotionId,
                                            String couponId, String plate, boolean success) {
        return ticketResult(context, category, success, ticket).promotion(promotionId).coupon(couponId).plate(plate);
    }

    /** A discount (of the given type) was checked for the ticket, well or not. */
    public static ParkingEvent discountResult(@StringRes int itemType, Context context, String ticket, String promotionId,
                                              boolean success) {
        return new ParkingEvent(context, "consultar_item_concluido", R.string.mb_fb_cat_desconto_estacionamento)
                .itemType(itemType)
                .success(success)
                .ticket(ticket)
                .promotion(promotionId);
    }

    /** The payment of the ticket ended, well or not. */
    public static ParkingEvent paymentResult(Context context, boolean success, String ticket) {
        return new ParkingEvent(context, "pagar_estacionamento_concluido", R.string.mb_fb_cat_estacionamento)
                .success(success)
                .ticket(ticket);
    }

    /**
     * The payment of the ticket ended, well or not, with the discount and plate in use and the
     * minimum amount (in cents) the garage asks for a payment with a promotion.
     */
    public static ParkingEvent paymentResult(int minimumWithPromotion, Context context, String ticket, String promotionId,
                                             String couponId, String plate, boolean success) {
        ParkingEvent event = paymentResult(context, success, ticket).promotion(promotionId).coupon(couponId).plate(plate);
        event.bundle.putString("valor_minimo_promocao", String.valueOf(minimumWithPromotion));
        return event;
    }

    /** A Pix payment of the ticket was confirmed. */
    public static ParkingEvent pixPayment(int minimumWithPromotion, Context context, String ticket, String promotionId,
                                          String couponId, String plate) {
        return paymentResult(minimumWithPromotion, context, ticket, promotionId, couponId, plate, true)
                .itemType(R.string.mb_fb_item_tipo_pix);
    }

    /** The user answered yes or no to the question of the given type (e.g. leave the Pix screen). */
    public static ParkingEvent choice(@StringRes int itemType, Context context, String ticket, String promotionId,
                                      String couponId, String plate, boolean yes) {
        return new ParkingEvent(context, "selecionar_item", R.string.mb_fb_cat_estacionamento)
                .itemType(itemType)
                .success(yes)
                .ticket(ticket)
                .promotion(promotionId)
                .coupon(couponId)
                .plate(plate);
    }
}
