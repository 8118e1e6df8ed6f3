/*
 * Feeds a sectioned store list: each SectionGroup's name is a header and its Store2 items are
 * rows. getChildView reuses a tagged holder, sets the name, picks the thumbnail backdrop from the
 * favorite flag and loads the thumbnail through Picasso with a StoreThumbCallback. It then shows
 * or hides a tag row with showcase and promotion icons, and two optional badges. The holder
 * resolves both badge ids by resource name at runtime and null-checks them when binding, so a cell
 * layout may leave them out. No row is highlighted; every row gets the transparent background.
 */
package app.shopping.lists;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import app.model2.Store2;
import app.navigation.SectionGroup;

import java.util.List;
import com.squareup.picasso.Picasso;

public final class StoreListAdapter extends ExpandableSectionAdapter {
    public LayoutInflater inflater;
    public List<SectionGroup> groups;

    public final class StoreViewHolder {
        public TextView name;
        public View tags;
        public ImageView showcaseImage;
        public ImageView promoImage;
        public ImageView thumbnail;
        public ImageView thumbBackground;
        public ImageView onyoBadge;
        public ImageView couponBadge;

        /**
         * Views are looked up once per inflated cell. The name view uses the platform id text1.
         */
        public StoreViewHolder(View view) {
            this.name = (TextView) view.findViewById(android.R.id.text1);
            this.tags = view.findViewById(R.id.lista_lojas_tags);
            this.showcaseImage = (ImageView) view.findViewById(R.id.lista_lojas_img_vitrine);
            this.promoImage = (ImageView) view.findViewById(R.id.lista_lojas_img_promocao);
            this.thumbnail = (ImageView) view.findViewById(R.id.lista_lojas_img_thumb);
            this.thumbBackground = (ImageView) view.findViewById(R.id.lista_lojas_bkg_thumb);
            // getIdentifier returns 0 when no id by that name exists in the app package, so this
            // badge is looked up only for a positive id and stays null otherwise.
            int identifier = StoreListAdapter.this.context.getResources().getIdentifier("lista_lojas_img_onyo", "id", StoreListAdapter.this.context.getPackageName());
            if (identifier > 0) {
                this.onyoBadge = (ImageView) view.findViewById(identifier);
            }
            this.couponBadge = (ImageView) view.findViewById(StoreListAdapter.this.context.getResources().getIdentifier("lista_lojas_img_cupom", "id", StoreListAdapter.this.context.getPackageName()));
        }
    }

    /**
     * The list is stored by reference, not copied.
     */
    public StoreListAdapter(Context context, List<SectionGroup> list) {
        super(context);
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.groups = list;
    }

    @Override
    public final Object getChild(int i, int i2) {
        return this.groups.get(i).items.get(i2);
    }

    @Override
    public final int getChildCount(int i) {
        return this.groups.get(i).items.size();
    }

    @Override
    public final View getChildView(int i, int i2, View view) {
        View view2;
        StoreViewHolder storeViewHolder;
        // view2 is either a fresh, tagged cell or the recycled view; it is what gets bound and
        // returned.
        if (view == null || view.getTag() == null) {
            view2 = this.inflater.inflate(R.layout.lista_lojas_celula, null);
            storeViewHolder = new StoreViewHolder(view2);
            view2.setTag(storeViewHolder);
        } else {
            storeViewHolder = (StoreViewHolder) view.getTag();
            view2 = view;
        }
        Store2 store2 = this.groups.get(i).items.get(i2);
        storeViewHolder.name.setText(store2.name);
        // The thumbnail background is cleared before the load, so a recycled cell drops its old
        // color until the callback runs. The favorite flag then picks one of two backdrop
        // drawables behind it.
        storeViewHolder.thumbnail.setBackgroundResource(android.R.color.transparent);
        // drawable resource ids
        if (store2.favorite) {
            storeViewHolder.thumbBackground.setImageResource(2131231400);
        } else {
            storeViewHolder.thumbBackground.setImageResource(2131231415);
        }
        Picasso imageLoader = Picasso.get();
        Uri uri = Uri.parse(RalratroPlazaApplication.getBaseUrl() + store2.thumbPath);
        // Async load: StoreThumbCallback sets the thumbnail background once the load succeeds or
        // fails.
        imageLoader.load(uri).into(storeViewHolder.thumbnail, new StoreThumbCallback(this, storeViewHolder));
        new ImageView(this.context).setImageResource(2131231610);
        // The tag row shows when any of the four conditions holds. Example: a store with only
        // hasCoupon true shows the row with the showcase and promotion icons both hidden.
        if (store2.hasShowcase || store2.hasPromotion || store2.hasCoupon || (store2.promotion != null && store2.promotion.active)) {
            storeViewHolder.tags.setVisibility(View.VISIBLE);
            if (store2.hasShowcase) {
                storeViewHolder.showcaseImage.setVisibility(View.VISIBLE);
                // Reads the same item as store2, so the favorite flag picks which of two showcase
                // backgrounds is used.
                if (this.groups.get(i).items.get(i2).favorite) {
                    storeViewHolder.showcaseImage.setBackgroundResource(2131231607);
                } else {
                    storeViewHolder.showcaseImage.setBackgroundResource(2131231611);
                }
            } else {
                storeViewHolder.showcaseImage.setVisibility(View.GONE);
            }
            if (store2.hasPromotion) {
                storeViewHolder.promoImage.setVisibility(View.VISIBLE);
            } else {
                storeViewHolder.promoImage.setVisibility(View.GONE);
            }
        } else {
            storeViewHolder.tags.setVisibility(View.GONE);
        }
        // The badge shows only when the layout has it and the store has an active promotion; when
        // the layout has it but there is no active promotion, it is hidden.
        if (!(storeViewHolder.onyoBadge == null || store2.promotion == null || !store2.promotion.active)) {
            storeViewHolder.onyoBadge.setVisibility(View.VISIBLE);
        } else if (storeViewHolder.onyoBadge != null) {
            storeViewHolder.onyoBadge.setVisibility(View.GONE);
        }
        if (storeViewHolder.couponBadge != null) {
            // The coupon badge needs both the store's hasCoupon flag and the application-level
            // isCouponEnabled switch.
            if (!store2.hasCoupon || !RalratroPlazaApplication.isCouponEnabled()) {
                storeViewHolder.couponBadge.setVisibility(View.GONE);
            } else {
                storeViewHolder.couponBadge.setVisibility(View.VISIBLE);
            }
        }
        applyTransparentBackground(view2);
        return view2;
    }

    @Override
    public final int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public final View getGroupView(int i, View view) {
        TextView textView = (TextView) view;
        if (textView == null) {
            textView = (TextView) this.inflater.inflate(R.layout.lista_secao, null);
        }
        // Headers show the group name directly; a recycled header is taken to be the lista_secao
        // TextView.
        textView.setText(this.groups.get(i).name);
        return textView;
    }

    @Override
    public final void onEmptyGroup() {
    }
}
