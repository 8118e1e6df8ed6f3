/*
 * Picasso callback for a favorites thumbnail: success sets the fundo_imagem color, read through
 * the adapter's context, and failure keeps the transparent background set before loading.
 */
package app.shopping.lists;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class FavoriteImageCallback implements com.squareup.picasso.Callback {
    public final FavoritesAdapter adapter;
    public final FavoritesAdapter.FavoriteViewHolder holder;

    public FavoriteImageCallback(FavoritesAdapter adapter, FavoritesAdapter.FavoriteViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onError(Exception e) {
        holder.thumbnailView.setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public final void onSuccess() {
        holder.thumbnailView.setBackgroundColor(adapter.context.getResources().getColor(
                R.color.fundo_imagem));
    }
}
