/*
 * Hides a progress bar when a Picasso image load ends, so the spinner is removed whether the load
 * succeeds or fails.
 */
package app.parking.ui;

import android.view.View;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

public final class ProgressBarHider implements Callback {

    public final ProgressBar progressBar;


    public ProgressBarHider(final ProgressBar progressBar) {
        this.progressBar = progressBar;
    }


    @Override
    public final void onSuccess() {
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onError(Exception e) {
        this.progressBar.setVisibility(View.GONE);
    }

}
