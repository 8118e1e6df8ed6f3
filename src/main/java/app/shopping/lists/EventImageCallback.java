/*
 * Picasso callback for an event image: success sets the fundo_imagem background, and failure keeps
 * the transparent background the adapter set before loading.
 */
package app.shopping.lists;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class EventImageCallback implements com.squareup.picasso.Callback {
    public final EventsAdapter.EventViewHolder holder;

    public EventImageCallback(EventsAdapter.EventViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onError(Exception e) {
        holder.imageView.setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public final void onSuccess() {
        holder.imageView.setBackgroundResource(R.color.fundo_imagem);
    }
}
