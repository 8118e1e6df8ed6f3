/*
 * Feeds promotions to the shared home carousel card. The title comes from the promotion's name,
 * and the image is its relative imageUrl on the base URL, with the promos placeholder as fallback.
 */
package app.home.showcase;

import android.content.Context;

import app.model2.Promotion;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.List;

/**
 * Promotions carousel of the dynamic home (section "promos").
 */
public final class PromoAdapter extends HomeCarouselAdapter<Promotion> {

    public PromoAdapter(Context context, List<Promotion> items) {
        super(context, items, R.drawable.destaques_dinamica_carrossel_placeholder_promos);
    }

    @Override
    public String getImageUrl(Context context, Promotion item) {
        // An empty imageUrl makes fromBaseUrl return null, and the card then shows the promos
        // placeholder.
        return fromBaseUrl(context, item.imageUrl);
    }

    @Override
    public String getTitle(Promotion item) {
        return item.name;
    }
}
