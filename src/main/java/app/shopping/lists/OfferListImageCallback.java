package app.shopping.lists;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

/**
 * Offer list image load callback. onSuccess paints the themed image backdrop colour behind the
 * loaded image; a failed load leaves the background transparent.
 */
public final class OfferListImageCallback implements com.squareup.picasso.Callback {

	public final OfferListAdapter adapter;
	public final OfferListAdapter.OfferViewHolder holder;

	public OfferListImageCallback(OfferListAdapter adapter, OfferListAdapter.OfferViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onError(Exception e) {
		holder.image.setBackgroundResource(android.R.color.transparent);
	}

	@Override
	public void onSuccess() {
		holder.image.setBackgroundResource(R.color.fundo_imagem);
	}
}
