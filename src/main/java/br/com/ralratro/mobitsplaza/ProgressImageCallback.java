/*
 * Picasso load callback for an image that has a loading spinner: the ProgressBar is set to GONE
 * however the load ends. On success the ImageView is also made visible; on failure its background
 * is set to transparent instead.
 */
package br.com.ralratro.mobitsplaza;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

public final class ProgressImageCallback implements Callback
{
    public final ProgressBar progressBar;
    public final ImageView imageView;

    public ProgressImageCallback(ProgressBar progressbar, ImageView imageview)
    {
        progressBar = progressbar;
        imageView = imageview;
    }

    @Override
    public final void onError(Exception e)
    {
        imageView.setBackgroundResource(android.R.color.transparent);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onSuccess()
    {
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }
}
