/*
 * Picasso load callback for a single image: when the load succeeds it makes the ImageView visible;
 * when it fails it sets the background to transparent and leaves visibility unchanged.
 */
package br.com.ralratro.mobitsplaza;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

public final class ImageOnlyCallback implements Callback
{
    public final ImageView imageView;

    public ImageOnlyCallback(ImageView imageview)
    {
        imageView = imageview;
    }

    @Override
    public final void onError(Exception e)
    {
        imageView.setBackgroundResource(android.R.color.transparent);
    }

    @Override
    public final void onSuccess()
    {
        imageView.setVisibility(View.VISIBLE);
    }
}
