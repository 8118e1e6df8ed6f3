package app.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Listener that rebuilds a pending menu and updates the menu view once the animation ends,
 * unless the animation was cancelled.
 */
public final class MenuAnimationListener extends AnimatorListenerAdapter {
  public final BottomAppBar appBar;
  public final ActionMenuView actionMenuView;
  public final int menuIndex;
  public final boolean animate;
  public boolean cancelled;

  public MenuAnimationListener(
      BottomAppBar appBar, ActionMenuView actionMenuView, int menuIndex, boolean animate) {
    this.appBar = appBar;
    this.actionMenuView = actionMenuView;
    this.menuIndex = menuIndex;
    this.animate = animate;
  }

  @Override
  public void onAnimationCancel(Animator animator) {
    cancelled = true;
  }

  @Override
  public void onAnimationEnd(Animator animator) {
    if (!cancelled) {
      int pendingMenu = appBar.h0;
      final boolean showButtonAfterNavIconReset = pendingMenu != 0;
      if (pendingMenu != 0) {
        // Clear the pending value before rebuilding the menu from it
        appBar.h0 = 0;
        appBar.getMenu().clear();
        appBar.k(pendingMenu);
      }

      appBar.v(
          actionMenuView, menuIndex, animate, showButtonAfterNavIconReset);
    }
  }
}
