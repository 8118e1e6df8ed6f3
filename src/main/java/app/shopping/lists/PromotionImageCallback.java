/*
 * Picasso callback for a promotion row. A failed load leaves the image background transparent; a
 * successful one sets it to the image background color.
 */
package app.shopping.lists;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class PromotionImageCallback implements com.squareup.picasso.Callback {
	
	public final PromotionListAdapter.PromotionViewHolder holder;
	
	public PromotionImageCallback(PromotionListAdapter.PromotionViewHolder holder) {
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
