/*
 * Animator listener bound to one BottomAppBar. When the watched animation ends it sets the bar's
 * c0 field to null; it does nothing when the animation starts.
 */
package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

/** Listener that clears the bar's animator reference once the animation ends. */
public final class BottomAppBarAnimListener extends AnimatorListenerAdapter {
  public final BottomAppBar appBar;

  public BottomAppBarAnimListener(BottomAppBar appBar) {
    this.appBar = appBar;
  }

  @Override
  public void onAnimationStart(Animator animation) {
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    appBar.c0 = null;
  }
}
