/*
 * Picasso callback that makes its ImageView visible once a load succeeds; a failed load leaves the
 * view's visibility unchanged.
 */
package br.com.ralratro.mobitsplaza;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

public final class PosterLoadCallback implements Callback {
    public final ImageView imageView;

    public PosterLoadCallback(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void onSuccess() {
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onError(Exception e) {

    }
}
