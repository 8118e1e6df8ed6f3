/*
 * Reports the result of a coupon cancellation request to analytics. Both listener methods send the
 * event cancelar_reserva_cupom with a success flag, plus the coupon code and user id captured at
 * construction.
 */
package app.payment;

import app.api.request.ApiTask;
import app.api.request.RequestListener;

public final class CancelCouponCallback implements RequestListener {
    public final ParkingFramework service;
    public final String couponCode;
    public final String userId;

    public CancelCouponCallback(ParkingFramework service, String couponCode, String userId) {
        this.service = service;
        this.couponCode = couponCode;
        this.userId = userId;
    }

    @Override
    public void conexaoRetornouComErro(ApiTask task) {
        // On failure the flag is false, and no error detail from the task is passed on.
        ParkingFramework.sendAnalyticsEvent(service, "cancelar_reserva_cupom", false, couponCode, userId);
    }

    @Override
    public void conexaoRetornouComSucesso(ApiTask task) {
        ParkingFramework.sendAnalyticsEvent(service, "cancelar_reserva_cupom", true, couponCode, userId);
    }
}
