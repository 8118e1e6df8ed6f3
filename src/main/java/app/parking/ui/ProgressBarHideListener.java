package app.parking.ui;

import android.view.View;
import android.widget.ProgressBar;

import app.image.ImageCallback;

/**
 * Hides the progress bar when the image load ends, whether it worked or not.
 */
public final class ProgressBarHideListener implements ImageCallback {
    public final ProgressBar bar;

    public ProgressBarHideListener(ProgressBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onFailure() {
        // GONE also removes the bar's space from the layout.
        bar.setVisibility(View.GONE);
    }

    @Override
    public final void onSuccess() {
        bar.setVisibility(View.GONE);
    }
}
