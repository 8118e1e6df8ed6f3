/*
 * Feeds events to the shared home carousel card. The title comes from the event's name, and the
 * image is its relative imageUrl on the base URL, with the events placeholder as fallback.
 */
package app.home.showcase;

import android.content.Context;

import app.model2.Event;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.util.List;

/**
 * Events carousel of the dynamic home (section "eventos").
 */
public final class EventoAdapter extends HomeCarouselAdapter<Event> {

    public EventoAdapter(Context context, List<Event> items) {
        super(context, items, R.drawable.destaques_dinamica_carrossel_placeholder_eventos);
    }

    @Override
    public String getImageUrl(Context context, Event item) {
        // An empty imageUrl makes fromBaseUrl return null, so the card shows the placeholder.
        return fromBaseUrl(context, item.imageUrl);
    }

    @Override
    public String getTitle(Event item) {
        return item.name;
    }
}
