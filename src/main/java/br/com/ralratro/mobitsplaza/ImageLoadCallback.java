/*
 * Picasso callback that hides the given progress bar once an image load finishes, whether it
 * succeeds or fails, so the spinner does not stay over the image.
 */
package br.com.ralratro.mobitsplaza;

import android.view.View;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

public final class ImageLoadCallback implements Callback
{
    public final ProgressBar progressBar;

    public ImageLoadCallback(ProgressBar progressImagem)
    {
        progressBar = progressImagem;
    }

    @Override
    public final void onError(Exception e)
    {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onSuccess()
    {
        progressBar.setVisibility(View.GONE);
    }
}
