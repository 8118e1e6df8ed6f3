/*
 * Sets a coupon image's backdrop once its Picasso load finishes: success gives the image view the
 * fundo_imagem color, and failure resets it to transparent, the same state getChildView sets
 * before each load.
 */
package app.shopping.lists;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class CouponImageCallback3 implements com.squareup.picasso.Callback {
    public final CouponListAdapter3.CouponViewHolder holder;

    public CouponImageCallback3(CouponListAdapter3.CouponViewHolder couponViewHolder) {
        this.holder = couponViewHolder;
    }

    @Override
    public final void onError(Exception e) {
        this.holder.image.setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public final void onSuccess() {
        this.holder.image.setBackgroundResource(R.color.fundo_imagem);
    }
}
