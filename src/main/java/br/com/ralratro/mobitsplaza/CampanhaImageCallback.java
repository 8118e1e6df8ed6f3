package br.com.ralratro.mobitsplaza;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import zd.e_2;

/**
 * Switches one campaign page between its image and its placeholder. After either callback exactly
 * one of the two is visible.
 */
public final class CampanhaImageCallback implements e_2 {
	public final ImageView imageView;
	public final LinearLayout placeholder;

	public CampanhaImageCallback(ImageView imageView, LinearLayout placeholder) {
		this.imageView = imageView;
		this.placeholder = placeholder;
	}

	@Override
	public final void a() {
		this.imageView.setVisibility(View.GONE);
		this.placeholder.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onSuccess() {
		this.imageView.setVisibility(View.VISIBLE);
		this.placeholder.setVisibility(View.GONE);
	}
}
