/*
 * Feeds coupons to the shared home carousel card. The title comes from the coupon's title, and the
 * image is its relative imageUrl placed on the base URL, with the coupons placeholder as fallback.
 */
package app.home.showcase;

import android.content.Context;

import app.model2.Coupon;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.List;

/**
 * Coupons carousel of the dynamic home (section "cupons").
 */
public final class CupomAdapter extends HomeCarouselAdapter<Coupon> {

    public CupomAdapter(Context context, List<Coupon> items) {
        super(context, items, R.drawable.destaques_dinamica_carrossel_placeholder_cupons);
    }

    @Override
    public String getImageUrl(Context context, Coupon item) {
        // An empty imageUrl makes fromBaseUrl return null, so the card shows the placeholder.
        return fromBaseUrl(context, item.imageUrl);
    }

    @Override
    public String getTitle(Coupon item) {
        return item.title;
    }
}
