package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Listener that clears the bar's second animator reference once the animation ends.
 */
public final class BottomAppBarClearListener extends AnimatorListenerAdapter {
  public final BottomAppBar appBar;

  public BottomAppBarClearListener(BottomAppBar appBar) {
    this.appBar = appBar;
  }

  @Override
  public void onAnimationStart(Animator animator) {
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    appBar.d0 = null;
  }
}
