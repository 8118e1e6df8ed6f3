/*
 * Sets a store thumbnail's backdrop once its Picasso load finishes. Success paints the
 * fundo_imagem color, resolved with the adapter context's theme, and failure resets it to
 * transparent. The adapter is held only to reach that inherited context field.
 */
package app.shopping.lists;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class StoreThumbCallback implements com.squareup.picasso.Callback {
    public final StoreListAdapter adapter;
    public final StoreListAdapter.StoreViewHolder holder;

    public StoreThumbCallback(StoreListAdapter storeListAdapter, StoreListAdapter.StoreViewHolder storeViewHolder) {
        this.adapter = storeListAdapter;
        this.holder = storeViewHolder;
    }

    @Override
    public final void onError(Exception e) {
        this.holder.thumbnail.setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public final void onSuccess() {
        this.holder.thumbnail.setBackgroundColor(this.adapter.context.getResources().getColor(R.color.fundo_imagem, this.adapter.context.getTheme()));
    }
}
