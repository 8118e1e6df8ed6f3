/*
 * RecyclerView adapter for featured coupon cards. The holder records the card's left and right
 * margins as they come from the layout. onBindViewHolder gives the first and last cards a 10 dp
 * outer margin, sets the store and title, and loads the image with Picasso. It also wires a card
 * click that is passed to the context when the context implements OnCouponClickListener. The
 * density passed in converts that 10 dp into pixels.
 */
package app.shopping.lists;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.Coupon;

import java.util.List;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class FeaturedCouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	public List<Coupon> coupons;
	public Context context;
	public float density;
	
	/**
	 * Null when the context does not implement the interface; clicks are then ignored.
	 */
	public OnCouponClickListener listener;
	
	public FeaturedCouponAdapter(Context context, List<Coupon> coupons, float density) {
		
		this.coupons = coupons;
		this.context = context;
		this.density = density;
		
		// A failing cast throws ClassCastException rather than yielding null, so catching it is
		// how a non-listener context is detected.
		try {
			listener = (OnCouponClickListener) context;
		} catch (ClassCastException e) {
			// the context does not listen for coupon clicks
		}
	}
	
	@Override
	public int getItemCount() {
		return coupons.size();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		
		// Only holders of this adapter's own type are bound; any other holder is left untouched.
		if (holder instanceof FeaturedCouponViewHolder) {
			
			FeaturedCouponViewHolder couponViewHolder = (FeaturedCouponViewHolder) holder;
			final Coupon coupon = coupons.get(position);
			
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) couponViewHolder.cellLayout.getLayoutParams();
			
			// The first card gets 10 dp rounded to pixels, e.g. density 2.75 gives (int)(27.5 +
			// 0.5) = 28. Other cards get back the holder's saved default, which recycled holders
			// need because they may have been first earlier.
			if (position == 0) {
				params.leftMargin = (int)(10 * density + 0.5f);
			} else {
				params.leftMargin = couponViewHolder.defaultLeftMargin;
			}
			
			// Same rule for the last card's right margin; with one coupon, position 0 is both
			// first and last and gets both edge margins.
			if (position == coupons.size() - 1) {
				params.rightMargin = (int)(10 * density + 0.5f);
			} else {
				params.rightMargin = couponViewHolder.defaultRightMargin;
			}
			
			// Setting the params again requests a new layout so the changed margins take effect.
			couponViewHolder.cellLayout.setLayoutParams(params);
			
			// This adapter takes the base URL from the base_url string resource, not from
			// RalratroPlazaApplication.getBaseUrl() as the list adapters do.
			String baseUrl = context.getResources().getString(R.string.base_url);
			String imageUrl = coupon.imageUrl;
			// The coupon is final so the anonymous listener can capture it; the listener field is
			// read at click time.
			couponViewHolder.cellLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (listener != null) {
						listener.onCouponClick(coupon);
					}
				}
			});
			
			if (coupon.store != null) {
				couponViewHolder.store.setText(coupon.store.name);
				couponViewHolder.store.setVisibility(View.VISIBLE);
			} else {
				couponViewHolder.store.setVisibility(View.GONE);
			}
			
			couponViewHolder.title.setText(coupon.title);
			// The combined string goes to Picasso directly, with no Uri.parse step.
			RequestCreator imageRequest = Picasso.get().load(baseUrl + imageUrl);
			imageRequest.fit();
			imageRequest.centerCrop();
			imageRequest.into(couponViewHolder.image, new FeaturedCouponImageCallback(couponViewHolder));
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		View couponView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lista_cupons_destaques_celula, parent, false);
		return new FeaturedCouponViewHolder(couponView);
	}
	
	public final class FeaturedCouponViewHolder extends RecyclerView.ViewHolder {
		
		public LinearLayout cellLayout;
		public ImageView image;
		public TextView title;
		public TextView store;
		public RelativeLayout imageLayout;
		/**
		 * Read once from the inflated layout, before any bind changes the margins, so these keep
		 * the layout's own values for restoring.
		 */
		private int defaultLeftMargin;
		private int defaultRightMargin;
		
		public FeaturedCouponViewHolder(View couponView) {
			
			super(couponView);
			
			cellLayout = (LinearLayout) couponView.findViewById(R.id.cell_layout);
			ViewGroup.MarginLayoutParams initialParams = (ViewGroup.MarginLayoutParams) cellLayout.getLayoutParams();
			defaultLeftMargin = initialParams.leftMargin;
			defaultRightMargin = initialParams.rightMargin;
			image = (ImageView) couponView.findViewById(R.id.imagem);
			ImageView imageBackground = (ImageView) couponView.findViewById(R.id.imagem_fundo);
			title = (TextView) couponView.findViewById(R.id.titulo);
			store = (TextView) couponView.findViewById(R.id.loja);
			imageLayout = (RelativeLayout) couponView.findViewById(R.id.imagem_layout);
			
			// Titles are capped at two lines, with an ellipsis at the end when the text overflows.
			title.setLines(2);
			title.setEllipsize(TextUtils.TruncateAt.END);
			
			imageLayout.setClipToOutline(true);
		}
	}
	
	public interface OnCouponClickListener {
		public void onCouponClick(Coupon coupon);
	}
}
