/*
 * List adapter over photo URL strings; each row is one photo with a progress spinner, cached in a
 * GalleryViewHolder tag. For a non-empty URL, getView shows the spinner and starts a Picasso load
 * whose OfferImageCallback hides it again. An empty or null URL instead cancels any pending load
 * for that recycled view, clears the photo and hides the spinner.
 */
package app.shopping.lists;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import config.AppConfig;

import java.util.ArrayList;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class GalleryAdapter extends SelectableBaseAdapter {
	
	public LayoutInflater inflater;
	public ArrayList<String> photoUrls;
	
	public GalleryAdapter(Context context, ArrayList<String> photoUrls) {
		
		super(context);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.photoUrls = photoUrls;
	}
	
	@Override
	public int getCount() {
		return photoUrls.size();
	}
	
	@Override
	public Object getItem(int position) {
		return photoUrls.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GalleryViewHolder holder;
		
		// Untagged recycled views are replaced by a fresh inflation.
		if (view == null || view.getTag() == null) {
			view = inflater.inflate(R.layout.galeria_fotos_oferta_celula, null);
			holder = new GalleryViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (GalleryViewHolder) view.getTag();
		}
		
		String url = (String) getItem(position);
		
		// TextUtils.isEmpty treats null and an empty string alike; both take the clearing branch.
		if (!TextUtils.isEmpty(url)) {
			// Stops any animation left on a recycled photo view before the new load starts.
			holder.photo.clearAnimation();
			holder.progress.setVisibility(View.VISIBLE);
			Picasso imageLoader = Picasso.get();
			Uri imageUri = Uri.parse(RalratroPlazaApplication.getBaseUrl() + url);
			RequestCreator req = imageLoader.load(imageUri);
			// A transparent placeholder covers the previous row's photo until the new one arrives.
			req.placeholder(android.R.color.transparent);
			req.into(holder.photo, new OfferImageCallback(holder));
		} else {
			// Cancelling matters for recycled rows: a load still running for an earlier URL would
			// otherwise land in this view after it was cleared.
			Picasso.get().cancelRequest(holder.photo);
			holder.photo.setImageDrawable(null);
			holder.progress.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	public final class GalleryViewHolder {
		
		public ImageView photo;
		public ProgressBar progress;
		
		public GalleryViewHolder(View view) {
			
			photo = (ImageView) view.findViewById(R.id.oferta_galeria_foto);
			progress = (ProgressBar) view.findViewById(R.id.oferta_galeria_foto_progress);
		}
	}
}
