/*
 * Picasso callback for one coupon cell. A failed load leaves the image background transparent. A
 * successful load shows the fade overlay only for sold-out (esgotado) coupons, hides it otherwise,
 * and sets the image background color.
 */
package app.shopping.lists;

import android.view.View;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.Coupon;

public final class CouponImageCallback implements com.squareup.picasso.Callback {
	
	public final Coupon coupon;
	public final CouponListAdapter.CouponViewHolder viewHolder;
	
	public CouponImageCallback(Coupon coupon, CouponListAdapter.CouponViewHolder viewHolder) {
		this.coupon = coupon;
		this.viewHolder = viewHolder;
	}
	
	@Override
	public void onError(Exception e) {
		viewHolder.image.setBackgroundResource(android.R.color.transparent);
	}
	
	@Override
	public void onSuccess() {
		
		if (coupon.esgotado) {
			viewHolder.fadeOverlay.setVisibility(View.VISIBLE);
		} else {
			viewHolder.fadeOverlay.setVisibility(View.GONE);
		}
		
		viewHolder.image.setBackgroundResource(R.color.fundo_imagem);
	}
}
