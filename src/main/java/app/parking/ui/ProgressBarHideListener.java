/*
 * Picasso load callback that hides the given progress bar on success and on error alike, so the
 * spinner disappears however the load ends.
 */
package app.parking.ui;

import android.view.View;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

public final class ProgressBarHideListener implements Callback {
    public final ProgressBar bar;

    public ProgressBarHideListener(ProgressBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onError(Exception e) {
        bar.setVisibility(View.GONE);
    }

    @Override
    public final void onSuccess() {
        bar.setVisibility(View.GONE);
    }
}
