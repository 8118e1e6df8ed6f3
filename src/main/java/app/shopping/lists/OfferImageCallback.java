package app.shopping.lists;

import android.view.View;

/**
 * Hides the gallery spinner whichever callback fires, so it never stays visible once loading ends.
 */
public final class OfferImageCallback implements zd.e_2 {
	
	public final GalleryAdapter.GalleryViewHolder holder;
	
	public OfferImageCallback(GalleryAdapter.GalleryViewHolder holder) {
		this.holder = holder;
	}
	
	@Override
	public void a() {
		holder.progress.setVisibility(View.GONE);
	}
	
	@Override
	public void onSuccess() {
		holder.progress.setVisibility(View.GONE);
	}
}
