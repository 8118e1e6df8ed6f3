/*
 * Picasso callback for a gallery photo that hides the row's progress spinner when the load ends,
 * whether it succeeded or failed.
 */
package app.shopping.lists;

import android.view.View;

public final class OfferImageCallback implements com.squareup.picasso.Callback {
	
	public final GalleryAdapter.GalleryViewHolder holder;
	
	public OfferImageCallback(GalleryAdapter.GalleryViewHolder holder) {
		this.holder = holder;
	}
	
	@Override
	public void onError(Exception e) {
		holder.progress.setVisibility(View.GONE);
	}
	
	@Override
	public void onSuccess() {
		holder.progress.setVisibility(View.GONE);
	}
}
