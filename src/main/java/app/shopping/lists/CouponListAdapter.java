/*
 * Adapts a list of coupons to recycled list rows. Each row's child views are cached in a
 * CouponViewHolder stored as the view's tag. Each getView call binds the title, store name,
 * loyalty points and sold-out badge. It starts an async Picasso load whose CouponImageCallback
 * later sets the fade overlay and image background. The row at selectedPosition gets the selected
 * background. Count, items and positions all come from visibleCoupons, which the constructor
 * points at the same list object as coupons.
 */
package app.shopping.lists;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.model2.Coupon;
import config.AppConfig;

import java.util.List;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class CouponListAdapter extends SelectableBaseAdapter {
	
	public LayoutInflater inflater;
	public List<Coupon> coupons;
	/**
	 * Starts as the same list object as coupons, so changes made through one show in the other
	 * until this field is reassigned.
	 */
	public List<Coupon> visibleCoupons;
	public boolean hideStoreName;
	public boolean hideStoreInfo;
	
	/**
	 * Position drawn with the selected background; -1 means no row, since no position is negative.
	 */
	public int selectedPosition;
	
	public CouponListAdapter(Activity activity, List<Coupon> coupons, boolean hideStoreName, boolean hideStoreInfo) {

		super(activity);

		this.hideStoreName = hideStoreName;
		this.hideStoreInfo = hideStoreInfo;
		this.coupons = coupons;
		this.visibleCoupons = coupons;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.selectedPosition = -1;
		
		activity.getComponentName().getClassName().equals("br.com.ralratro.mobitsplaza.ListarCuponsTipoActivity");
	}
	
	@Override
	public int getCount() {
		return visibleCoupons.size();
	}
	
	@Override
	public Object getItem(int position) {
		return visibleCoupons.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids equal positions, so a row's id shifts when items before it are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		CouponViewHolder holder;
		
		// A recycled view without a holder tag is treated like no view and replaced by a freshly
		// inflated cell.
		if (view == null || view.getTag() == null) {
			
			view = inflater.inflate(R.layout.lista_cupons_celula, null);
			
			holder = new CouponViewHolder(view);
			view.setTag(holder);
			
		} else {
			holder = (CouponViewHolder) view.getTag();
		}
		
		Coupon couponCell = (Coupon) getItem(position);
		
		// Reset before the load so a recycled row does not keep the previous coupon's background
		// while the new image loads; the callback sets it again when the load ends.
		holder.image.setBackgroundResource(android.R.color.transparent);
		Picasso imageLoader = Picasso.get();
		Uri imageUri = Uri.parse(RalratroPlazaApplication.getBaseUrl() + couponCell.imageUrl);
		RequestCreator imageRequest = imageLoader.load(imageUri);
		// fit() waits until the ImageView is measured and resizes to it, and centerCrop() fills
		// it, trimming the overflow.
		imageRequest.fit();
		imageRequest.centerCrop();
		imageRequest.into(holder.image, new CouponImageCallback(couponCell, holder));
		
		holder.title.setText(couponCell.title);
		
		// The store name shows only when names are not hidden, the coupon has a store and store
		// info is not hidden. For example, hideStoreName false, a store set and hideStoreInfo true
		// leaves it gone.
		if (hideStoreName) {
			holder.store.setVisibility(View.GONE);
		} else if (couponCell.store != null && !hideStoreInfo) {
			holder.store.setText(couponCell.store.name);
			holder.store.setVisibility(View.VISIBLE);
		} else {
			holder.store.setVisibility(View.GONE);
		}
		
		if (couponCell.title != null) {
			holder.title.setText(couponCell.title);
		}
		
		if (couponCell.hasPontos()) {
			holder.points.setText(String.format(context.getString(R.string.pontos_fidelidade), couponCell.getPontos()));
			holder.points.setVisibility(View.VISIBLE);
		} else {
			holder.points.setVisibility(View.GONE);
		}
		
		// The overlay is cleared here only for coupons that are not sold out. For sold-out ones it
		// keeps its current state until a successful load makes the callback show it.
		if (couponCell.esgotado) {
			holder.soldOutImage.setVisibility(View.VISIBLE);
		} else {
			holder.soldOutImage.setVisibility(View.GONE);
			holder.fadeOverlay.setVisibility(View.GONE);
		}
		
		if (position == selectedPosition) {
			applySelectedBackground(view);
		} else {
			applyTransparentBackground(view);
		}
		
		return view;
	}
	
	/**
	 * Caches the cell's child views once at inflation so recycled rows skip the findViewById
	 * lookups.
	 */
	public final class CouponViewHolder {
		
		public ImageView image;
		public TextView title;
		public TextView store;
		public TextView points;
		public RelativeLayout imageLayout;
		public FrameLayout fadeOverlay;
		public ImageView soldOutImage;
		
		public CouponViewHolder(View view) {
			
			image = (ImageView) view.findViewById(R.id.imagem);
			title = (TextView) view.findViewById(R.id.titulo);
			store = (TextView) view.findViewById(R.id.loja);
			points = (TextView) view.findViewById(R.id.pontos);
			imageLayout = (RelativeLayout) view.findViewById(R.id.imagem_layout);
			fadeOverlay = (FrameLayout) view.findViewById(R.id.fundo_esmaecido);
			soldOutImage = (ImageView) view.findViewById(R.id.imagem_esgotado);
			
			// Clips the image layout's children to its view outline, so the image follows that
			// outline's shape.
			imageLayout.setClipToOutline(true);
		}
	}
}
