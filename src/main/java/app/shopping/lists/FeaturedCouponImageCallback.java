/*
 * Picasso callback for a featured coupon card. A failed load leaves the image background
 * transparent; a successful one sets it to the image background color.
 */
package app.shopping.lists;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class FeaturedCouponImageCallback implements com.squareup.picasso.Callback {
	
	public final FeaturedCouponAdapter.FeaturedCouponViewHolder holder;
	
	public FeaturedCouponImageCallback(FeaturedCouponAdapter.FeaturedCouponViewHolder holder) {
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
