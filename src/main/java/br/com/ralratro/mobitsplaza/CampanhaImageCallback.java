/*
 * Picasso callback for one campaign pager page: a successful load shows the image view and hides
 * the placeholder layout, and a failed load does the reverse, so exactly one of the two stays
 * visible afterwards.
 */
package br.com.ralratro.mobitsplaza;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Callback;

public final class CampanhaImageCallback implements Callback {
	public final ImageView imageView;
	public final LinearLayout placeholder;

	public CampanhaImageCallback(ImageView imageView, LinearLayout placeholder) {
		this.imageView = imageView;
		this.placeholder = placeholder;
	}

	@Override
	public final void onError(Exception e) {
		this.imageView.setVisibility(View.GONE);
		this.placeholder.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onSuccess() {
		this.imageView.setVisibility(View.VISIBLE);
		this.placeholder.setVisibility(View.GONE);
	}
}
