/*
 * Picasso callback for a coupon image: success gives the view the fundo_imagem background, and
 * failure keeps the transparent background set before loading.
 */
package app.shopping.lists;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class CouponImageCallback2 implements com.squareup.picasso.Callback {
    public final CouponListAdapter2.CouponViewHolder holder;

    public CouponImageCallback2(CouponListAdapter2.CouponViewHolder holder) {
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
