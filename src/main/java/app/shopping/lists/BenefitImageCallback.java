/*
 * Picasso callback for a benefit row. When the image loads, the row's image view gets the
 * fundo_imagem background. When loading fails, the background is cleared to transparent.
 */
package app.shopping.lists;

import com.squareup.picasso.Callback;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

public final class BenefitImageCallback implements Callback {

    public final BenefitsAdapter.ViewHolder holder;

    public BenefitImageCallback(BenefitsAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onSuccess() {
        holder.image.setBackgroundResource(R.color.fundo_imagem);
    }

    @Override
    public final void onError(Exception e) {
        holder.image.setBackgroundResource(android.R.color.transparent);
    }
}
