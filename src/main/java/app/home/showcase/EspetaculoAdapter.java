/*
 * Feeds theatre shows to the shared home carousel card. The title comes from the show's name, and
 * the image is its relative imageUrl on the base URL, with the shows placeholder as fallback.
 */
package app.home.showcase;

import android.content.Context;

import app.model2.Espetaculo;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.List;

/**
 * Theatre shows carousel of the dynamic home (section "espetaculos").
 */
public final class EspetaculoAdapter extends HomeCarouselAdapter<Espetaculo> {

    public EspetaculoAdapter(Context context, List<Espetaculo> items) {
        super(context, items, R.drawable.destaques_dinamica_carrossel_placeholder_espetaculos);
    }

    @Override
    public String getImageUrl(Context context, Espetaculo item) {
        // An empty imageUrl makes fromBaseUrl return null, and the card then keeps the shows
        // placeholder.
        return fromBaseUrl(context, item.imageUrl);
    }

    @Override
    public String getTitle(Espetaculo item) {
        return item.name;
    }
}
