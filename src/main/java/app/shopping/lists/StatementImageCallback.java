/*
 * Picasso callback for an offer row. On success, the image view's background becomes the
 * fundo_imagem color, resolved through the adapter's context. On failure, the background is
 * cleared to transparent.
 */
package app.shopping.lists;

import com.squareup.picasso.Callback;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class StatementImageCallback implements Callback {

    public final OfferListAdapter adapter;
    public final OfferListAdapter.OfferViewHolder holder;

    public StatementImageCallback(OfferListAdapter adapter, OfferListAdapter.OfferViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onSuccess() {
        // Resolves the color to its value and sets that directly, instead of passing the resource
        // id.
        holder.image.setBackgroundColor(adapter.context.getResources().getColor(R.color.fundo_imagem));
    }

    @Override
    public final void onError(Exception e) {
        holder.image.setBackgroundResource(android.R.color.transparent);
    }
}
